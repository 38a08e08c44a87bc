/*
 * Holds one user's display name, score and rank on a leaderboard.
 */
package com.zalleto.app.domain

data class LeaderboardEntry(val userId: String, val displayName: String, val score: Int, val rank: Int)
