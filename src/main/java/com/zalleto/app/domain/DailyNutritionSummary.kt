/*
 * Groups one date's nutrients, water in millilitres, and counts of all and unconfirmed meals.
 */
package com.zalleto.app.domain

import java.time.LocalDate

data class DailyNutritionSummary(
    val date: LocalDate,
    val nutrients: NutrientVector,
    val waterMl: Int,
    val mealCount: Int,
    val unconfirmedMealCount: Int,
)
