/*
 * Unit tests for AssessmentEngine.classify, which turns a profile and functional test results into
 * a level, a confidence and per-dimension capacities. They also cover TrainingAdaptation, which
 * decides a level change between two test snapshots and encodes complaints and test history as
 * text. Every classify case uses the one profile built with 60 and varies only the inputs under
 * test.
 */
package com.zalleto.app.assessment

import com.zalleto.app.domain.AssessmentEngine
import com.zalleto.app.domain.FunctionalTestResults
import com.zalleto.app.domain.RiskFlag
import com.zalleto.app.domain.UserAssessmentProfile
import com.zalleto.shared.training.BodyArea
import com.zalleto.shared.training.Complaint
import com.zalleto.shared.training.LevelDecision
import com.zalleto.shared.training.LevelReason
import com.zalleto.shared.training.TestSnapshot
import com.zalleto.shared.training.TrainingAdaptation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AssessmentRulesTest {
    private val person = UserAssessmentProfile(60)

    @Test
    fun safetyGateStopsScoringButHighExertionAloneDoesNot() {
        // Results strong enough that dropping to the lowest level can only come from the safety
        // inputs.
        val strong = FunctionalTestResults(chairStand30s = 20, wallPushUps = 20, tandemStandSeconds = 30.0, stepTest2MinSteps = 120)
        // A chest pain flag, a stopped test and pain of 4 must each force Supported Foundation
        // with every capacity at 1.
        listOf(
            AssessmentEngine.classify(person.copy(riskFlags = setOf(RiskFlag.CHEST_PAIN)), strong),
            AssessmentEngine.classify(person, strong.copy(testStopped = true)),
            AssessmentEngine.classify(person, strong.copy(painDuringTest0to10 = 4)),
        ).forEach {
            assertEquals("Supported Foundation", it.level)
            assertEquals(listOf(1, 1, 1, 1), listOf(it.strengthCapacity, it.balanceCapacity, it.aerobicCapacity, it.mobilityCapacity))
        }
        // Exertion 8 with pain 3 keeps the Progress level and adds just one restriction, so
        // neither passes the safety gate.
        val tired = AssessmentEngine.classify(person, strong.copy(perceivedExertion0to10 = 8, painDuringTest0to10 = 3))
        assertEquals("Progress", tired.level)
        assertEquals(1, tired.restrictions.size)
    }

    @Test
    fun levelFromTheTestedDimensionsOnly() {
        fun level(tests: FunctionalTestResults, limits: Set<String> = emptySet()) =
            AssessmentEngine.classify(person.copy(movementLimitations = limits), tests)
        // A single tested dimension still yields a level, but it is marked provisional with low
        // confidence.
        val one = level(FunctionalTestResults(chairStand30s = 20))
        assertEquals("Foundation — provisional" to "Low", one.level to one.confidence)
        // Three very low scores give Foundation.
        assertEquals("Foundation", level(FunctionalTestResults(chairStand30s = 4, wallPushUps = 3, tandemStandSeconds = 4.0)).level)
        // chair 7 (2) and push-ups 10 (3) truncate to 2; tandem 7.5 s and 50 steps score 2
        val build = level(FunctionalTestResults(chairStand30s = 7, wallPushUps = 10, tandemStandSeconds = 7.5, stepTest2MinSteps = 50))
        assertEquals(listOf("Build", "Moderate"), listOf(build.level, build.confidence))
        assertEquals(2, build.strengthCapacity)
        // no step test: the missing aerobic score must not pull the mean down
        val progress = level(FunctionalTestResults(chairStand30s = 14, wallPushUps = 15, tandemStandSeconds = 20.0), setOf("KNEE"))
        assertEquals(listOf("Progress", "Moderate"), listOf(progress.level, progress.confidence))
        // The knee limitation sets mobility to 1 without lowering the overall level.
        assertEquals(1, progress.mobilityCapacity)
    }

    @Test
    fun levelDecisionReasons() {
        // The baseline for comparisons. The helper defaults to level 2, eight sessions, no
        // complaints and this baseline as the previous snapshot, and always passes 3 as the last
        // argument.
        val before = TestSnapshot(0, 10, 10, 10.0)
        fun decide(latest: TestSnapshot, level: Int = 2, sessions: Int = 8, complaints: List<Complaint> = emptyList(), previous: TestSnapshot? = before) =
            TrainingAdaptation.decideLevel(level, previous, latest, sessions, complaints, 3)
        val better = TestSnapshot(28, 12, 10, 10.0)
        // Pain 4 gives PAIN_OR_STOP and lowers the level by one, but never below 0, so level 0
        // stays 0.
        assertEquals(LevelDecision(0, LevelReason.PAIN_OR_STOP), decide(better.copy(pain0to10 = 4), level = 0))
        // A stop does the same even without a previous snapshot, so level 2 becomes 1.
        assertEquals(LevelDecision(1, LevelReason.PAIN_OR_STOP), decide(better.copy(stopped = true), previous = null))
        // With no previous snapshot, a clean test counts as FIRST_TEST and raises 2 to 3.
        assertEquals(LevelDecision(3, LevelReason.FIRST_TEST), decide(better, previous = null))
        // The third value falls from 10 to 7, which counts as DECLINED even though the second
        // value rose, so level 2 becomes 1.
        assertEquals(LevelDecision(1, LevelReason.DECLINED), decide(TestSnapshot(28, 15, 7, 10.0)))
        // A null third value, a second value up by one and a fourth value down from 10 to 8 keep
        // the level as STEADY.
        assertEquals(LevelDecision(2, LevelReason.STEADY), decide(TestSnapshot(28, 11, null, 8.0)))
        // A complaint of severity 7 holds the level despite improvement.
        assertEquals(LevelDecision(2, LevelReason.HELD_BY_COMPLAINT), decide(better, complaints = listOf(Complaint(BodyArea.HIP, 7))))
        // Severity 6 does not hold it, but seven sessions are too few, so the reason is the
        // training count.
        assertEquals(LevelDecision(2, LevelReason.NEEDS_REGULAR_TRAINING), decide(better, sessions = 7, complaints = listOf(Complaint(BodyArea.HIP, 6))))
        assertEquals(LevelDecision(3, LevelReason.IMPROVED), decide(better))
        // At level 4, improvement still reports IMPROVED but the level stays 4.
        assertEquals(LevelDecision(4, LevelReason.IMPROVED), decide(better, level = 4))
    }

    @Test
    fun complaintsAndHistorySurviveEncoding() {
        // A note containing colons, a semicolon and a percent sign checks that it survives the
        // colon and semicolon separators of the encoded form.
        val complaints = listOf(Complaint(BodyArea.KNEE, 8, "links; beim Treppensteigen: 50 %"), Complaint(BodyArea.NECK, 1))
        assertEquals(complaints, TrainingAdaptation.decodeComplaints(TrainingAdaptation.encodeComplaints(complaints)))
        // unknown areas and severities outside 1..10 are dropped, not thrown
        assertEquals(listOf(Complaint(BodyArea.HIP, 5)), TrainingAdaptation.decodeComplaints("FOOT:5:;HIP:5:;KNEE:11:x;"))
        // Decoding null gives an empty list rather than throwing.
        assertTrue(TrainingAdaptation.decodeComplaints(null).isEmpty())

        // 31 snapshots, newest first, with pain on every even entry and stopped only at 5, so
        // every field varies.
        val history = (30 downTo 0).map { TestSnapshot(it.toLong(), it, null, it / 2.0, if (it % 2 == 0) 3 else null, it == 5) }
        val decoded = TrainingAdaptation.decodeHistory(TrainingAdaptation.encodeHistory(history))
        // Only the first 24 in list order come back, here 30 down to 7, so encoded history keeps
        // at most 24 entries.
        assertEquals(history.take(24), decoded)
    }
}
