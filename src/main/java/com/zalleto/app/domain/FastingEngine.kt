/*
 * Screens a fasting safety profile into an eligibility outcome, creates a planned overnight
 * session of 8 to 12 hours, and marks a planned or active session completed, returning new session
 * values rather than changing its inputs.
 */
package com.zalleto.app.domain

import java.time.Instant

/** Optional fasting scheduler with conservative eligibility screening. */
object FastingEngine {
    /**
     * The first matching branch wins, so NOT_SUPPORTED reasons outrank clinician review, and ages
     * 18 and 75 both count as supported.
     */
    fun eligibility(profile: FastingSafetyProfile): FastingEligibility = when {
        profile.ageYears !in 18..75 -> FastingEligibility.NOT_SUPPORTED
        profile.pregnantOrBreastfeeding -> FastingEligibility.NOT_SUPPORTED
        profile.historyOfEatingDisorder -> FastingEligibility.NOT_SUPPORTED
        profile.underweightOrUnintentionalWeightLoss -> FastingEligibility.NOT_SUPPORTED
        profile.diabetesOrGlucoseMedication -> FastingEligibility.NEEDS_CLINICIAN_REVIEW
        profile.chronicConditionOrMedicationConcern -> FastingEligibility.NEEDS_CLINICIAN_REVIEW
        else -> FastingEligibility.ELIGIBLE_FOR_OPTIONAL_SCHEDULING
    }

    fun createOvernightPlan(
        profileId: String,
        start: Instant,
        targetHours: Int = 12,
    ): FastingSession {
        require(targetHours in 8..12) { "Initial self-guided plan must be 8–12 hours" }
        // plannedEnd adds targetHours as seconds, so the default of 12 ends 43200 seconds after
        // start.
        return FastingSession(
            id = "fast-${start.toEpochMilli()}",
            profileId = profileId,
            plannedStart = start,
            plannedEnd = start.plusSeconds(targetHours * 60L * 60L),
            status = FastingStatus.PLANNED,
            targetHours = targetHours,
        )
    }

    fun complete(session: FastingSession, at: Instant): FastingSession {
        // Only ACTIVE or PLANNED sessions can complete, and at may equal plannedStart but not come
        // before it.
        require(session.status == FastingStatus.ACTIVE || session.status == FastingStatus.PLANNED)
        require(!at.isBefore(session.plannedStart))
        return session.copy(status = FastingStatus.COMPLETED, completedAt = at)
    }
}
