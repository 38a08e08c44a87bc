/*
 * Unit tests for CommunityEngine: invites and joining, adding members, ranking a leaderboard and
 * computing team completion. The operations return new values and leave their inputs unchanged, so
 * a test can derive several variants from the same family community. Rejected input is expected as
 * IllegalArgumentException through the iae helper, with one IllegalStateException case.
 */
package com.zalleto.app.domain

import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class CommunityEngineTest {
    /**
     * The invite expiry is a week ahead of the real clock, so it is still in the future when the
     * test runs.
     */
    private val week = Instant.now().plus(Duration.ofDays(7))
    /**
     * The creator becomes the first member, and the padded name is expected back trimmed.
     */
    private val family = CommunityEngine.createCommunity("anna", "Anna", " Family ", CommunityType.FAMILY)
    private fun iae(block: () -> Unit) = assertThrows(IllegalArgumentException::class.java, block)

    @Test
    fun ownerInvitesAndAFriendJoins() {
        val invite = CommunityEngine.createInvite(family, "anna", week, maxUses = 2)
        // acceptInvite returns a pair: the community with the new member appended and the invite
        // with its use count raised from 0 to 1.
        val (joined, used) = CommunityEngine.acceptInvite(family, invite, CommunityMember("ben", "Ben"))
        assertEquals(listOf("anna", "ben"), joined.members.map { it.userId })
        assertEquals(1, used.uses)
        assertEquals("Family", joined.name)
    }

    @Test
    fun invitesNeedAManagerAFutureEndAndAFreeUse() {
        val withBen = CommunityEngine.addMember(family, CommunityMember("ben", "Ben"))
        // A plain member may not invite, and an expiry in the past is refused.
        iae { CommunityEngine.createInvite(withBen, "ben", week) }
        iae { CommunityEngine.createInvite(family, "anna", Instant.now().minusSeconds(1)) }
        // A user outside the community gets IllegalStateException rather than
        // IllegalArgumentException.
        assertThrows(IllegalStateException::class.java) { CommunityEngine.createInvite(family, "eve", week) }
        val invite = CommunityEngine.createInvite(family, "anna", week)
        val (_, used) = CommunityEngine.acceptInvite(family, invite, CommunityMember("cid", "Cid"))
        // One use already invalidates an invite created without maxUses, so the default allows a
        // single use.
        assertFalse(used.isValid())
        iae { CommunityEngine.acceptInvite(family, used, CommunityMember("dan", "Dan")) }
        // Accepting at exactly the expiry instant counts as expired.
        iae { CommunityEngine.acceptInvite(family, invite, CommunityMember("dan", "Dan"), now = week) }
        // A revoked invite, an invite for another community and an existing member joining again
        // are all refused.
        iae { CommunityEngine.acceptInvite(family, invite.copy(revoked = true), CommunityMember("dan", "Dan")) }
        iae { CommunityEngine.acceptInvite(family, invite.copy(communityId = "other"), CommunityMember("dan", "Dan")) }
        iae { CommunityEngine.acceptInvite(withBen, invite, CommunityMember("ben", "Ben")) }
        // A minor can only be added once guardian consent is recorded.
        iae { CommunityEngine.addMember(family, CommunityMember("kid", "Kid", isMinor = true)) }
        // family still has its single member here, since adding to withBen did not change it, so
        // the result is 2.
        assertEquals(2, CommunityEngine.addMember(family, CommunityMember("kid", "Kid", isMinor = true, guardianConsentRecorded = true)).members.size)
    }

    @Test
    fun leaderboardShowsActiveOptedInMembersByUnitsThenName() {
        // fold adds each member in turn, starting from the family community.
        val c = listOf(
            CommunityMember("ben", "Ben", progressVisibility = ProgressVisibility.TEAM_ACTIVITY),
            CommunityMember("cid", "Cid", progressVisibility = ProgressVisibility.FULL_PROFILE),
            CommunityMember("dan", "Dan", progressVisibility = ProgressVisibility.TEAM_ACTIVITY, isActive = false),
            CommunityMember("eve", "Eve", progressVisibility = ProgressVisibility.TEAM_ACTIVITY),
        ).fold(family) { acc, m -> CommunityEngine.addMember(acc, m) }
        // The creator, the inactive member and the unknown id each report 9 units, and all three
        // are left out of the ranking.
        val progress = listOf("anna" to 9, "cid" to 4, "ben" to 4, "dan" to 9, "eve" to 7, "zed" to 9).map { ChallengeProgress(it.first, it.second) }
        // Sorted by units descending and then by name. The two members tied at 4 get ranks 2 and
        // 3, not a shared rank.
        assertEquals(
            listOf(LeaderboardEntry("eve", "Eve", 7, 1), LeaderboardEntry("ben", "Ben", 4, 2), LeaderboardEntry("cid", "Cid", 4, 3)),
            CommunityEngine.leaderboard(c, progress),
        )
        // With leaderboards switched off the result is empty, and a duplicate progress entry for
        // one user is rejected.
        assertEquals(emptyList<LeaderboardEntry>(), CommunityEngine.leaderboard(c.copy(allowLeaderboards = false), progress))
        iae { CommunityEngine.leaderboard(c, progress + ChallengeProgress("ben", 1)) }
    }

    @Test
    fun teamCompletionClipsEachMemberAtTheTarget() {
        // Each member is capped at the target, so 15 counts as 10; 10 plus 5 gives 15 of 20, which
        // is 75.
        assertEquals(75, CommunityEngine.teamCompletionPercent(listOf(ChallengeProgress("a", 15), ChallengeProgress("b", 5)), 10))
        // 2 of 3 is 66.7 percent, truncated to 66.
        assertEquals(66, CommunityEngine.teamCompletionPercent(listOf(ChallengeProgress("a", 2)), 3))
        // No progress gives 0, while a target of 0 or a repeated member id is rejected.
        assertEquals(0, CommunityEngine.teamCompletionPercent(emptyList(), 3))
        iae { CommunityEngine.teamCompletionPercent(emptyList(), 0) }
        iae { CommunityEngine.teamCompletionPercent(listOf(ChallengeProgress("a", 1), ChallengeProgress("a", 2)), 3) }
    }
}
