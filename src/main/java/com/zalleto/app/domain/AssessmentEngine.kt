/*
 * Turns a user assessment profile and functional test results into a starting profile. A safety
 * gate runs first: risk flags, a stopped test or pain of 4 or more return a fixed lowest profile.
 * Otherwise each test is banded 1 to 3 by cutoffs, and those bands set the level, confidence and
 * notes.
 */
package com.zalleto.app.domain

object AssessmentEngine {
    fun classify(profile: UserAssessmentProfile, tests: FunctionalTestResults): StartingProfile {
        val restrictions = mutableListOf<String>(); val rationale = mutableListOf<String>()
        // Missing pain counts as 0, so only a reported score of 4 or more trips the gate.
        val stopFlags = profile.riskFlags.isNotEmpty() || tests.testStopped || (tests.painDuringTest0to10 ?: 0) >= 4
        if (profile.riskFlags.isNotEmpty()) restrictions += "Pause fitness testing; obtain appropriate clinical advice before exercise progression."
        if (tests.testStopped) restrictions += "Assessment stopped; do not infer capacity from incomplete tests."
        if ((tests.painDuringTest0to10 ?: 0) >= 4) restrictions += "Pain reported during testing; exclude the provoking movement pending review."
        // High exertion adds a restriction but does not trip the gate, and it appears in either
        // returned profile.
        if ((tests.perceivedExertion0to10 ?: 0) >= 8) restrictions += "High perceived exertion; start with low-intensity sessions and longer recovery."
        if (stopFlags) return StartingProfile("Supported Foundation", 1, 1, 1, 1, "Low confidence", restrictions, listOf("Safety gate triggered; no automatic progression."))

        // Strength averages two bands and truncates. For example, chair 10 bands 3 and push-ups 6
        // band 2, so (3+2)/2.0 = 2.5 becomes 2.
        val strength = ((score(tests.chairStand30s, listOf(5, 9, 14)) + score(tests.wallPushUps, listOf(4, 9, 15))) / 2.0).toInt().coerceIn(1, 3)
        val balance = score(tests.tandemStandSeconds, listOf(5.0, 10.0, 20.0))
        val aerobic = score(tests.stepTest2MinSteps, listOf(40, 70, 100))
        val mobility = if (profile.movementLimitations.isEmpty()) 2 else 1
        val completed = listOf(tests.chairStand30s, tests.wallPushUps, tests.tandemStandSeconds, tests.stepTest2MinSteps).count { it != null }
        val level = when {
            completed < 2 -> "Foundation — provisional"
            // Only bands for tests actually done are averaged, and with two or more tests done the
            // list is never empty. For example, strength 2 and balance 3 average 2.5, giving
            // Build.
            listOfNotNull(if (tests.chairStand30s != null || tests.wallPushUps != null) strength else null, if (tests.tandemStandSeconds != null) balance else null, if (tests.stepTest2MinSteps != null) aerobic else null).average() < 1.8 -> "Foundation"
            listOfNotNull(if (tests.chairStand30s != null || tests.wallPushUps != null) strength else null, if (tests.tandemStandSeconds != null) balance else null, if (tests.stepTest2MinSteps != null) aerobic else null).average() < 2.7 -> "Build"
            else -> "Progress"
        }
        rationale += "Age band ${profile.ageBand} is context only; test results drive the start profile."
        rationale += "Completed $completed of 4 core observations; repeat incomplete tests later."
        if (tests.tandemStandSeconds == null) rationale += "Balance test missing; keep balance work supported."
        if (tests.stepTest2MinSteps == null) rationale += "Aerobic test missing; use talk-test intensity until assessed."
        return StartingProfile(level, strength.coerceIn(1, 3), balance.coerceIn(1, 3), aerobic.coerceIn(1, 3), mobility, if (completed >= 3) "Moderate" else "Low", restrictions, rationale)
    }
    /**
     * A missing value bands as 1, and Int input is widened so both overloads share one rule.
     */
    private fun score(value: Int?, cutoffs: List<Int>) = value?.let { score(it.toDouble(), cutoffs.map(Int::toDouble)) } ?: 1
    /**
     * Below the first cutoff scores 1, below the second scores 2, otherwise 3. For example, tandem
     * 7.5 seconds scores 2.
     */
    private fun score(value: Double?, cutoffs: List<Double>) = when { value == null -> 1; value < cutoffs[0] -> 1; value < cutoffs[1] -> 2; else -> 3 }
}
