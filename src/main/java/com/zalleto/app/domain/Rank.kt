/*
 * Lists ranks in ascending order of minimum XP, starting at zero, each with a display title.
 */
package com.zalleto.app.domain

enum class Rank(val title: String, val minXp: Int) {
    SEED("Seed", 0),
    EXPLORER("Explorer", 100),
    BUILDER("Builder", 300),
    GUARDIAN("Guardian", 650),
    VANGUARD("Vanguard", 1_100),
    LEGEND("Legend", 1_800),
}
