package com.zalleto.app.domain

/** Alles, woran sich ein Wert festmachen lässt. */
data class AchievementState(
    val xp: Int = 0,
    val badges: Set<Badge> = emptySet(),
    val completedSessions: Int = 0,
    val activeWeeks: Int = 0,
) {
    /** Der höchste Rang, dessen Mindest-XP erreicht ist. */
    val rank: Rank get() = Rank.entries.last { xp >= it.minXp }
}
