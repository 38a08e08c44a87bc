package com.zalleto.app.domain

/**
 * Safety facts about the user that are relevant to fasting.
 */
data class FastingSafetyProfile(
    val ageYears: Int,
    val pregnantOrBreastfeeding: Boolean = false,
    val historyOfEatingDisorder: Boolean = false,
    val diabetesOrGlucoseMedication: Boolean = false,
    val underweightOrUnintentionalWeightLoss: Boolean = false,
    val chronicConditionOrMedicationConcern: Boolean = false
)
