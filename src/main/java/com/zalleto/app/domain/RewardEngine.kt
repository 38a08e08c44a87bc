/*
 * Updates an AchievementState after a session, returning a copy with added XP, badges and count,
 * and builds share text from the state.
 */
package com.zalleto.app.domain

object RewardEngine {
    fun awardSession(
        state: AchievementState,
        taiChi: Boolean,
        recoveryDay: Boolean = false,
    ): AchievementState {
        // A recovery day takes precedence, so a recovery tai chi session earns 15, not 20.
        val xpEarned = when {
            recoveryDay -> 15
            taiChi -> 20
            else -> 25
        }
        // Badges are held in a set, so a repeated badge is not duplicated.
        val earnedBadges = state.badges.toMutableSet().apply {
            if (state.completedSessions == 0) add(Badge.FIRST_SESSION)
            if (taiChi) add(Badge.FIRST_TAI_CHI)
            if (recoveryDay) add(Badge.RECOVERY_DAY)
        }
        return state.copy(
            xp = state.xp + xpEarned,
            badges = earnedBadges,
            completedSessions = state.completedSessions + 1,
        )
    }

    fun shareCardText(state: AchievementState, displayName: String): String =
        "$displayName reached ${state.rank.title} in 3AFit · ${state.completedSessions} sessions completed. #3AFit"
}
