/*
 * Lists the four states a fasting session's status can take.
 */
package com.zalleto.app.domain

enum class FastingStatus { PLANNED, ACTIVE, COMPLETED, CANCELLED }
