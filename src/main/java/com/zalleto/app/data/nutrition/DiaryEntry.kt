/*
 * Holds one eaten food as per-100 g nutrient values plus a portion, and checks the portion and
 * name when it is built. Eaten grams and scaled nutrients are worked out again on each access. For
 * example, 250 kcal per 100 g at 60 g eaten gives 250 × 60 / 100 = 150. The companion copies a
 * food's id, name, brand, source and per-100 g values into a new entry.
 */
package com.zalleto.app.data.nutrition

import java.time.LocalDate
import java.time.LocalTime
import java.util.UUID

/**
 * The portion must be above 0 and at most this many grams.
 */
private const val MAX_PORTION_GRAMS = 5000.0
private const val MAX_PORTION_COUNT = 50.0

/** One food in the diary. */
data class DiaryEntry(
  val id: String = UUID.randomUUID().toString(),
  val date: LocalDate,
  val meal: Meal,
  val time: LocalTime? = null,
  val foodId: String,
  val name: String,
  val brand: String? = null,
  val source: FoodSource,
  val origin: EntryOrigin,
  val per100g: Map<String, Double>,
  val portionGrams: Double,
  val portionLabel: String? = null,
  val portionCount: Double = 1.0,
  val status: EntryStatus = EntryStatus.CONFIRMED,
  val createdAt: Long = System.currentTimeMillis(),
) {
  init {
    require(portionGrams > 0.0 && portionGrams <= MAX_PORTION_GRAMS) {
      "portion must be 1 g to 5 kg"
    }
    // The count is limited to above 0 and at most 50, so eaten grams stay at or below 250,000.
    require(portionCount > 0.0 && portionCount <= MAX_PORTION_COUNT) { "portion count out of range" }
    require(name.isNotBlank()) { "name missing" }
  }

  /** Grams the user actually ate: weight per portion × portion count. */
  val grams: Double get() = portionGrams * portionCount

  /** Exact stored nutrition for this eaten amount. */
  val values: Map<String, Double> get() = per100g.mapValues { (_, v) -> v * grams / 100.0 }

  companion object {

    /**
     * A given portion supplies the grams and label, and the grams argument is then ignored.
     * Without a portion, grams is used and count is forced to 1.0. For example, a 30 g portion
     * with count 2 gives eaten grams of 60. Values out of range still throw
     * IllegalArgumentException from init.
     */
    fun of(
      food: OfflineFood,
      date: LocalDate,
      meal: Meal,
      grams: Double,
      portion: Portion? = null,
      count: Double = 1.0,
      origin: EntryOrigin = EntryOrigin.SEARCH,
      status: EntryStatus = EntryStatus.CONFIRMED,
      time: LocalTime? = null,
    ): DiaryEntry = DiaryEntry(
      date = date,
      meal = meal,
      time = time,
      foodId = food.id,
      name = food.name,
      brand = food.brand,
      source = food.source,
      origin = origin,
      per100g = food.per100g,
      portionGrams = portion?.grams ?: grams,
      portionLabel = portion?.label,
      portionCount = if (portion == null) 1.0 else count,
      status = status,
    )
  }
}
