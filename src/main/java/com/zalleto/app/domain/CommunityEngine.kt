/*
 * Domain rules for communities: creating one with its owner as the only member, adding members,
 * issuing and redeeming invites, and scoring shared challenges. State changes come back as new
 * copies and the inputs are left untouched, so callers must persist what is returned. acceptInvite
 * goes through addMember, so a redeemed invite gets the same duplicate and policy checks as a
 * direct add. Bad input fails through require (IllegalArgumentException) or error
 * (IllegalStateException).
 */
package com.zalleto.app.domain

import java.time.Instant

object CommunityEngine {
    fun createCommunity(
        ownerId: String,
        ownerName: String,
        name: String,
        type: CommunityType,
        visibility: CommunityVisibility = CommunityVisibility.INVITE_ONLY,
    ) = Community(
        name = name.trim(),
        type = type,
        visibility = visibility,
        createdBy = ownerId,
        members = listOf(CommunityMember(ownerId, ownerName, CommunityRole.OWNER)),
    )

    fun addMember(community: Community, member: CommunityMember): Community {
        // Duplicates are detected by userId alone, whatever the role or display name of the new
        // entry.
        require(community.members.none { it.userId == member.userId }) {
            "User is already a member"
        }
        require(CommunityPolicy.mayAddMember(community, member)) {
            "Guardian consent is required before adding a minor"
        }
        return community.copy(members = community.members + member)
    }

    fun createInvite(
        community: Community,
        requesterId: String,
        expiresAt: Instant,
        maxUses: Int = 1,
    ): CommunityInvite {
        val requester = community.members.firstOrNull { it.userId == requesterId }
            ?: error("Requester is not a community member")
        require(CommunityPolicy.canManageCommunity(requester.role)) {
            "Only owners/admins can create invites"
        }
        // Checked against the live clock, whereas acceptInvite takes its instant as a parameter.
        require(expiresAt.isAfter(Instant.now())) { "Invite expiry must be in the future" }
        return CommunityInvite(
            communityId = community.id,
            createdBy = requesterId,
            expiresAt = expiresAt,
            maxUses = maxUses,
        )
    }

    fun acceptInvite(
        community: Community,
        invite: CommunityInvite,
        member: CommunityMember,
        now: Instant = Instant.now(),
    ): Pair<Community, CommunityInvite> {
        require(invite.communityId == community.id) { "Invite belongs to another community" }
        require(invite.isValid(now)) { "Invite is expired, revoked or exhausted" }
        // The updated community and invite must be saved together; if addMember throws, the use
        // count is not incremented.
        return addMember(community, member) to invite.copy(uses = invite.uses + 1)
    }

    fun teamCompletionPercent(progress: List<ChallengeProgress>, targetPerMember: Int): Int {
        require(targetPerMember > 0)
        require(progress.map { it.userId }.distinct().size == progress.size) {
            "Duplicate participant progress"
        }
        // Placed after the duplicate check and before dividing, so an empty list yields 0 rather
        // than dividing by a zero total.
        if (progress.isEmpty()) return 0
        val total = progress.size * targetPerMember
        // Each participant is capped at the target: with a target of 10 and units of 15 and 3,
        // clipped is 13 of 20, giving 65.
        val clipped = progress.sumOf { it.completedUnits.coerceAtMost(targetPerMember) }
        // toInt truncates, so 2 of 3 units gives 66, not 67.
        return ((clipped.toDouble() / total) * 100).toInt().coerceIn(0, 100)
    }

    fun leaderboard(community: Community, progress: List<ChallengeProgress>): List<LeaderboardEntry> {
        if (!community.allowLeaderboards) return emptyList()
        require(progress.map { it.userId }.distinct().size == progress.size) {
            "Duplicate participant progress"
        }
        // Progress from users who are not members, or who are excluded by the policy, is dropped.
        val members = community.members.filter { CommunityPolicy.mayShowOnLeaderboard(community, it) }
            .associateBy { it.userId }
        return progress
            .filter { it.userId in members }
            .sortedWith(compareByDescending<ChallengeProgress> { it.completedUnits }
                .thenBy { members[it.userId]?.displayName ?: "" })
            .mapIndexed { index, item ->
                LeaderboardEntry(item.userId, members.getValue(item.userId).displayName,
                    item.completedUnits, index + 1)
            }
    }
}
