/*
 * Unit test of CommunityPolicy.visibleActivityForViewer, which filters one member's shared
 * activity according to who is viewing and that member's progress visibility setting.
 */
package com.zalleto.app.account

import com.zalleto.app.domain.Badge
import com.zalleto.app.domain.CommunityMember
import com.zalleto.app.domain.CommunityPolicy
import com.zalleto.app.domain.ProgressVisibility
import com.zalleto.app.domain.SharedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CommunityRulesTest {
    /**
     * Non-zero sessions and minutes plus one badge make it visible which fields the filter
     * empties.
     */
    private val activity = SharedActivity("u1", "Anna", sessionsCompleted = 5, activeMinutes = 90, earnedBadges = setOf(Badge.FIRST_SESSION))
    private fun member(visibility: ProgressVisibility) = CommunityMember("u1", "Anna", progressVisibility = visibility)

    @Test
    fun othersSeeOnlyWhatTheMemberShares() {
        // With ACHIEVEMENTS_ONLY, another viewer keeps the badges but gets 0 sessions and 0
        // minutes.
        val achievements = CommunityPolicy.visibleActivityForViewer("u2", member(ProgressVisibility.ACHIEVEMENTS_ONLY), activity)!!
        assertEquals(listOf(0, 0, setOf(Badge.FIRST_SESSION)), listOf(achievements.sessionsCompleted, achievements.activeMinutes, achievements.earnedBadges))
        // PRIVATE hides the record entirely from another viewer, returning null.
        assertNull(CommunityPolicy.visibleActivityForViewer("u2", member(ProgressVisibility.PRIVATE), activity))
        // The member viewing their own record, u1, always gets it whole, even when set to PRIVATE.
        assertEquals(activity, CommunityPolicy.visibleActivityForViewer("u1", member(ProgressVisibility.PRIVATE), activity))
        assertEquals(activity, CommunityPolicy.visibleActivityForViewer("u2", member(ProgressVisibility.TEAM_ACTIVITY), activity))
    }
}
