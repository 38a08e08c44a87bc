/*
 * Pairs a chosen level number with the LevelReason given for it.
 */
package com.zalleto.shared.training

data class LevelDecision(
    val level: Int,
    val reason: LevelReason,
)
