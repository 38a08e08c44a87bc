/*
 * Groups a coach voice's id, gender, speech rate, pitch and system voice index.
 */
package com.zalleto.app

internal data class CoachVoiceProfile(
    val id: String,
    val gender: String,
    val rate: Float,
    val pitch: Float,
    val systemVoiceIndex: Int,
)
