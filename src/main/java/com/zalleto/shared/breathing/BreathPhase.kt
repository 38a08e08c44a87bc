package com.zalleto.shared.breathing

/** One phase of a breathing rhythm and how long it lasts. */
data class BreathPhase(
    val kind: BreathPhaseKind,
    val seconds: Int,
)
