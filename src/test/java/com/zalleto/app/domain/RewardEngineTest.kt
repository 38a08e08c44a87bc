/*
 * Tests RewardEngine's XP and badges per session, the rank thresholds and the share card text.
 */
package com.zalleto.app.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RewardEngineTest {
    @Test
    fun firstStrengthSessionEarnsXpBadgeAndShareText() {
        // A first non-tai-chi session gives 25 XP, the first-session badge and a session count of
        // 1.
        val s = RewardEngine.awardSession(AchievementState(), taiChi = false)
        assertEquals(AchievementState(xp = 25, badges = setOf(Badge.FIRST_SESSION), completedSessions = 1), s)
        val card = RewardEngine.shareCardText(s, "Ann")
        // The card begins with the display name and the Seed rank and ends with the session count.
        assertTrue(card, card.startsWith("Ann reached Seed in ") && "· 1 sessions completed." in card)
    }

    @Test
    fun xpFollowsSessionKindAndFirstSessionBadgeComesOnce() {
        // With three sessions already done, no first-session badge is added again.
        val after = AchievementState(xp = 80, completedSessions = 3, badges = setOf(Badge.FIRST_TAI_CHI))
        val tai = RewardEngine.awardSession(after, taiChi = true)
        // Tai chi adds 20, from 80 to 100, which reaches Explorer. A recovery day adds 15,
        // reaching 95, and stays Seed, so Explorer starts above 95.
        assertEquals(100, tai.xp)
        assertEquals(setOf(Badge.FIRST_TAI_CHI), tai.badges)
        assertEquals(Rank.EXPLORER, tai.rank)
        val recovery = RewardEngine.awardSession(after, taiChi = true, recoveryDay = true)
        assertEquals(95, recovery.xp)
        assertEquals(Rank.SEED, recovery.rank)
        assertEquals(setOf(Badge.FIRST_TAI_CHI, Badge.RECOVERY_DAY), recovery.badges)
        // 1800 XP reaches Legend.
        assertEquals(Rank.LEGEND, AchievementState(xp = 1_800).rank)
    }
}
