/*
 * Reasons a LevelDecision can carry, from a first test to a complaint hold.
 */
package com.zalleto.shared.training

enum class LevelReason {
    FIRST_TEST,
    IMPROVED,
    STEADY,
    DECLINED,
    PAIN_OR_STOP,
    NEEDS_REGULAR_TRAINING,
    HELD_BY_COMPLAINT,
}
