/*
 * Tests FastingEngine's eligibility screening, overnight plan creation and plan completion, all
 * from one fixed evening start instant. Eligibility depends only on FastingSafetyProfile. Plans
 * are values, and completing one returns a copy with a new status and completion time.
 */
package com.zalleto.app.domain

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class FastingEngineTest {
    private val start = Instant.parse("2025-03-01T20:00:00Z")

    @Test
    fun adultPlansAndCompletesAnOvernightFast() {
        // An adult of 40 with no condition flags is eligible.
        assertEquals(FastingEligibility.ELIGIBLE_FOR_OPTIONAL_SCHEDULING, FastingEngine.eligibility(FastingSafetyProfile(ageYears = 40)))
        val plan = FastingEngine.createOvernightPlan("p1", start)
        // The plan id is built from the start instant's epoch milliseconds.
        assertEquals("fast-${start.toEpochMilli()}", plan.id)
        // The default length is 12 hours, so a 20:00 start ends at 08:00 the next day.
        assertEquals(Instant.parse("2025-03-02T08:00:00Z"), plan.plannedEnd)
        assertEquals(FastingStatus.PLANNED, plan.status)
        // Completing exactly at the planned end is accepted and records that instant.
        val done = FastingEngine.complete(plan, plan.plannedEnd)
        assertEquals(FastingStatus.COMPLETED, done.status)
        assertEquals(plan.plannedEnd, done.completedAt)
    }

    @Test
    fun exclusionsComeBeforeClinicianReviewAndAgeBoundsAreInclusive() {
        fun e(p: FastingSafetyProfile) = FastingEngine.eligibility(p)
        // An exclusion outranks a review condition, so pregnancy together with glucose medication
        // is still not supported.
        assertEquals(FastingEligibility.NOT_SUPPORTED, e(FastingSafetyProfile(30, pregnantOrBreastfeeding = true, diabetesOrGlucoseMedication = true)))
        assertEquals(FastingEligibility.NOT_SUPPORTED, e(FastingSafetyProfile(30, underweightOrUnintentionalWeightLoss = true, chronicConditionOrMedicationConcern = true)))
        // A review condition alone asks for clinician review, including at the upper age bound of
        // 75.
        assertEquals(FastingEligibility.NEEDS_CLINICIAN_REVIEW, e(FastingSafetyProfile(30, diabetesOrGlucoseMedication = true)))
        assertEquals(FastingEligibility.NEEDS_CLINICIAN_REVIEW, e(FastingSafetyProfile(75, chronicConditionOrMedicationConcern = true)))
        // Supported ages run from 18 to 75 inclusive, so 17 and 76 are refused.
        assertEquals(FastingEligibility.NOT_SUPPORTED, e(FastingSafetyProfile(17)))
        assertEquals(FastingEligibility.NOT_SUPPORTED, e(FastingSafetyProfile(76)))
        assertEquals(FastingEligibility.ELIGIBLE_FOR_OPTIONAL_SCHEDULING, e(FastingSafetyProfile(18)))
    }

    @Test
    fun planLengthIsEightToTwelveHoursAndOnlyOpenFastsComplete() {
        // Lengths run from 8 to 12 hours; 7 and 13 are refused.
        assertEquals(start.plusSeconds(8 * 3600), FastingEngine.createOvernightPlan("p", start, 8).plannedEnd)
        assertThrows(IllegalArgumentException::class.java) { FastingEngine.createOvernightPlan("p", start, 7) }
        assertThrows(IllegalArgumentException::class.java) { FastingEngine.createOvernightPlan("p", start, 13) }
        val plan = FastingEngine.createOvernightPlan("p", start)
        val active = plan.copy(status = FastingStatus.ACTIVE)
        // An active fast may complete at its start instant but not a second before it.
        assertEquals(FastingStatus.COMPLETED, FastingEngine.complete(active, start).status)
        assertThrows(IllegalArgumentException::class.java) { FastingEngine.complete(active, start.minusSeconds(1)) }
        // A completed or cancelled fast cannot be completed again.
        for (closed in listOf(FastingStatus.COMPLETED, FastingStatus.CANCELLED)) {
            assertThrows(IllegalArgumentException::class.java) { FastingEngine.complete(plan.copy(status = closed), plan.plannedEnd) }
        }
    }
}
