package com.zalleto.app.data

/** Whether Health Connect can be read on this device, and how much of it the user shared. */
enum class HealthConnectState { UNAVAILABLE, NEEDS_UPDATE, NOT_CONNECTED, PARTIAL, CONNECTED }
