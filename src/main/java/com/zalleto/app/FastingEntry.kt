/*
 * Records one fast by its start and end times and its target hours.
 */
package com.zalleto.app

internal data class FastingEntry(
    val startedAt: Long,
    val endedAt: Long,
    val targetHours: Int,
) {
    /**
     * Clamped at zero so an end before the start gives 0, not a negative value, e.g. start 5000
     * and end 3000 give 0.
     */
    val durationMs: Long get() = (endedAt - startedAt).coerceAtLeast(0L)
}
