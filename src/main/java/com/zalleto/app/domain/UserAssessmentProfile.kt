/*
 * Assessment inputs for one person; only age is required, and ageBand is derived from it.
 */
package com.zalleto.app.domain

data class UserAssessmentProfile(
    val ageYears: Int,
    val sexReference: SexReference = SexReference.NOT_SPECIFIED,
    val genderIdentity: String? = null,
    val heightCm: Double? = null,
    val weightKg: Double? = null,
    val knownConditions: Set<String> = emptySet(),
    val movementLimitations: Set<String> = emptySet(),
    val riskFlags: Set<RiskFlag> = emptySet(),
    val clinicianClearanceRecorded: Boolean = false
) {
    /**
     * Ages outside 35..75 throw, so the else branch below covers exactly 65..75.
     */
    init { require(ageYears in 35..75) }

    /**
     * Recomputed on each access; e.g. 55 maps to A55_64.
     */
    val ageBand: AgeBand get() = when (ageYears) {
        in 35..44 -> AgeBand.A35_44
        in 45..54 -> AgeBand.A45_54
        in 55..64 -> AgeBand.A55_64
        else -> AgeBand.A65_75
    }
}
