package com.zalleto.shared.breathing

/** A breathing position within a session: phase, second within it, cycle. */
data class BreathMoment(
    val phaseIndex: Int,
    val phase: BreathPhase,
    val secondInPhase: Int,
    val secondsLeftInPhase: Int,
    val cycle: Int,
)
