/*
 * Challenge definition that defaults to DRAFT status and rejects invalid fields at construction.
 */
package com.zalleto.app.domain

import java.time.Instant
import java.util.UUID

data class CommunityChallenge(
    val id: String = UUID.randomUUID().toString(),
    val communityId: String,
    val title: String,
    val description: String,
    val kind: ChallengeKind,
    val target: Int,
    val startsAt: Instant,
    val endsAt: Instant,
    val status: ChallengeStatus = ChallengeStatus.DRAFT,
    val createdBy: String,
) {
    init {
        // The end must be strictly after the start, so equal instants fail; target must be at
        // least 1.
        require(title.isNotBlank()); require(target > 0); require(endsAt.isAfter(startsAt))
        require(communityId.isNotBlank() && createdBy.isNotBlank())
    }
}
