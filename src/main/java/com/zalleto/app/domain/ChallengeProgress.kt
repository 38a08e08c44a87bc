/*
 * One user's challenge units, rejecting blank user IDs and negative counts.
 */
package com.zalleto.app.domain

data class ChallengeProgress(val userId: String, val completedUnits: Int) { init { require(userId.isNotBlank() && completedUnits >= 0) } }
