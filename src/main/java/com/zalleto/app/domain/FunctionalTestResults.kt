package com.zalleto.app.domain

/**
 * Результати функціональних тестів.
 */
data class FunctionalTestResults(
    val chairStand30s: Int? = null,
    val wallPushUps: Int? = null,
    val tandemStandSeconds: Double? = null,
    val singleLegStandSeconds: Double? = null,
    val stepTest2MinSteps: Int? = null,
    val perceivedExertion0to10: Int? = null,
    val painDuringTest0to10: Int? = null,
    val testStopped: Boolean = false
)
