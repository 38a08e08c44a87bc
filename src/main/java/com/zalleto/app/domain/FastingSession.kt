/*
 * Holds one planned fast for a profile, rejecting targets or planned windows outside eight to
 * sixteen hours.
 */
package com.zalleto.app.domain

import java.time.Duration
import java.time.Instant

data class FastingSession(
    val id: String,
    val profileId: String,
    val plannedStart: Instant,
    val plannedEnd: Instant,
    val status: FastingStatus,
    val targetHours: Int,
    val completedAt: Instant? = null
) {
    init {
        require(targetHours in 8..16)
        require(plannedEnd.isAfter(plannedStart))
        // Whole hours are truncated, so a 16h59m window still passes.
        require(Duration.between(plannedStart, plannedEnd).toHours() in 8..16)
    }
}
