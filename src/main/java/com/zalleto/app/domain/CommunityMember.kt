/*
 * Immutable community membership record whose constructor rejects blank user ids or display names
 * and limits minors to the MEMBER or GUARDIAN role.
 */
package com.zalleto.app.domain

import java.time.Instant

data class CommunityMember(
    val userId: String,
    val displayName: String,
    val role: CommunityRole = CommunityRole.MEMBER,
    val progressVisibility: ProgressVisibility = ProgressVisibility.ACHIEVEMENTS_ONLY,
    val joinedAt: Instant = Instant.now(),
    val isActive: Boolean = true,
    val isMinor: Boolean = false,
    val guardianConsentRecorded: Boolean = false,
) {
    init {
        require(userId.isNotBlank())
        require(displayName.isNotBlank())
        // A minor given any other role, such as COACH, fails construction with
        // IllegalArgumentException.
        if (isMinor) {
            require(role == CommunityRole.MEMBER || role == CommunityRole.GUARDIAN)
        }
    }
}
