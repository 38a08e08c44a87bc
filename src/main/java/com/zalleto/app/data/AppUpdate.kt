package com.zalleto.app.data

/** A release offered as an app update, with its APK location and SHA-256 checksum. */
data class AppUpdate(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    val releaseNotes: String,
)
