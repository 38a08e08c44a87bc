/*
 * Holds one epoch day's health readings, with null marking any reading absent.
 */
package com.zalleto.app.domain

data class HealthDay(
    val epochDay: Long,
    val steps: Long? = null,
    val sleepMinutes: Int? = null,
    val hrvMs: Double? = null,
    val restingBpm: Int? = null,
    val exerciseMinutes: Int? = null,
)
