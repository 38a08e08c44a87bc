package com.zalleto.shared.breathing

/**
 * A breathing rhythm: an ordered set of [BreathPhase]s that sum to one cycle, and how long a session
 * lasts by default.
 */
data class BreathPattern(
    val id: String,
    val phases: List<BreathPhase>,
    val defaultMinutes: Int,
) {
    /** Length of one full cycle of the rhythm, in seconds. */
    val cycleSeconds: Int get() = phases.sumOf { it.seconds }

    /** Whether the rhythm includes pauses (a hold or rest phase). */
    val hasHolds: Boolean get() = phases.any { it.kind == BreathPhaseKind.HOLD || it.kind == BreathPhaseKind.REST }
}
