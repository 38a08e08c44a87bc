/*
 * Immutable activity snapshot; sharedAt defaults to the time of construction.
 */
package com.zalleto.app.domain

import java.time.Instant

data class SharedActivity(
    val userId: String,
    val displayName: String,
    val sessionsCompleted: Int = 0,
    val activeMinutes: Int = 0,
    val earnedBadges: Set<Badge> = emptySet(),
    val sharedAt: Instant = Instant.now()
) {
    /**
     * Negative counts throw IllegalArgumentException; zero is allowed.
     */
    init { require(sessionsCompleted >= 0); require(activeMinutes >= 0) }
}
