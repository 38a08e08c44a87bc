/*
 * Immutable community record whose constructor throws IllegalArgumentException on inconsistent
 * membership, so every built instance already meets these rules.
 */
package com.zalleto.app.domain

import java.time.Instant
import java.util.UUID

data class Community(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val type: CommunityType,
    val visibility: CommunityVisibility = CommunityVisibility.INVITE_ONLY,
    val createdBy: String,
    val members: List<CommunityMember>,
    val description: String = "",
    val createdAt: Instant = Instant.now(),
    val allowLeaderboards: Boolean = true,
    val requireGuardianConsentForMinors: Boolean = true,
) {
    init {
        require(name.isNotBlank())
        require(createdBy.isNotBlank())
        // The creator must be listed with the OWNER role; being listed only as an ordinary member
        // fails.
        require(members.any { it.userId == createdBy && it.role == CommunityRole.OWNER }) {
            "Community creator must be its owner"
        }
        // Compares userId only, so one user listed twice with different roles still fails.
        require(members.map { it.userId }.distinct().size == members.size) { "Duplicate member" }
        if (requireGuardianConsentForMinors) {
            // When the flag is false, minors without recorded consent are accepted.
            require(members.none { it.isMinor && !it.guardianConsentRecorded }) {
                "Guardian consent is required for minor members"
            }
        }
    }
}
