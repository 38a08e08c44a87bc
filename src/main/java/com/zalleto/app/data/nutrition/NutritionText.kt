package com.zalleto.app.data.nutrition

import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Language-dependent display strings for the nutrition feature. The nutrition layer has no
 * Android context, so the caller supplies the current language and this object turns it into
 * text.
 */
object NutritionText {

    // DE/EN, anything else falls back to RU.
    private fun t(lang: String, de: String, en: String, ru: String): String =
        if (lang == "DE") de else if (lang == "EN") en else ru

    fun meal(meal: Meal, lang: String): String = when (meal) {
        Meal.BREAKFAST -> t(lang, "Frühstück", "Breakfast", "Завтрак")
        Meal.LUNCH -> t(lang, "Mittagessen", "Lunch", "Обед")
        Meal.DINNER -> t(lang, "Abendessen", "Dinner", "Ужин")
        Meal.SNACK -> t(lang, "Snacks", "Snacks", "Перекусы")
    }

    fun source(source: FoodSource, lang: String): String = when (source) {
        FoodSource.MEASURED -> t(lang, "Gemessen", "Measured", "Измерено")
        FoodSource.ESTIMATE -> t(lang, "Schätzung", "Estimate", "Оценка")
        FoodSource.PRODUCT -> t(lang, "Produkt", "Product", "Продукт")
    }

    /** A locale-formatted number with no unit ("6,3", "480"). Only values below 10 keep one
     *  decimal. */
    fun number(value: Double, lang: String): String {
        // Every language except EN, including the RU fallback, uses a decimal comma.
        val sep = if (lang == "EN") "." else ","
        // Whole numbers and values of 10 or more round to an integer, e.g. 12.5 gives "13".
        // Negative fractions also take the one-decimal path.
        return if (value < 10 && value % 1.0 != 0.0) {
            val r = (value * 10).roundToInt() / 10.0
            // Rounding can produce a whole number (4.96 becomes 5.0), which is then printed as "5"
            // rather than "5,0".
            if (r % 1.0 == 0.0) r.toInt().toString() else r.toString().replace(".", sep)
        } else {
            value.roundToInt().toString()
        }
    }

    /** Rounded kcal ("1840 kcal"). */
    fun kcal(value: Double): String = "${value.roundToInt()} kcal"

    /** A macro/nutrient total: "62 g" when every entry knows the key, "≥ 18 g" when only a partial
     *  sum, "–" when no entry has data for it. Reads from [NutritionTotals.isComplete]/`isPartial`. */
    fun total(totals: NutritionTotals, key: String, unit: String, lang: String): String = when {
        totals.isComplete(key) -> "${number(totals.get(key), lang)} $unit"
        totals.isPartial(key) -> "≥ ${number(totals.get(key), lang)} $unit"
        else -> "–"
    }

    /** A diary line's portion, rendered from the stored fields: "2 × Scoop (65 g)" or "480 g".
     *  A single portion whose label already states its amount ("250ml" on a 250 g portion) is
     *  shown as the label alone. Other labels keep their weight qualifier, and a multiplied
     *  portion shows the count + the label. */
    fun portion(entry: DiaryEntry, lang: String): String {
        val grams = "${number(entry.grams, lang)} g"
        // Exactly one portion gets no "1 × " prefix.
        val count = if (entry.portionCount == 1.0) "" else "${number(entry.portionCount, lang)} × "
        // The label states the amount when it contains the portion's gram value followed by
        // "g" or "ml". The comparison is exact, so a "240g" label on a 250 g portion keeps its
        // qualifier.
        val labelStatesAmount = entry.portionLabel != null && entry.portionCount == 1.0 &&
            statesAmount(entry.portionLabel, entry.portionGrams)
        // The amount in the label must not follow a digit or separator, so "1250g" does not match
        // a 250 g portion, while "250.0 ml" does. This case is checked first so that such a label
        // replaces the gram suffix entirely.
        return when {
            labelStatesAmount -> entry.portionLabel!!
            entry.portionLabel != null -> "$count${entry.portionLabel} ($grams)"
            // Without a label the per-portion weight is shown, e.g. 2 portions of 65 g give "2 ×
            // 65 g", not the entry total.
            entry.portionCount != 1.0 -> "$count${number(entry.portionGrams, lang)} g"
            else -> grams
        }
    }

    /** A portion option, e.g. a chip: the label alone when it states its amount, as in [portion],
     *  else "1 bowl (250 g)". */
    fun portion(portion: Portion, lang: String): String =
        if (statesAmount(portion.label, portion.grams)) portion.label
        else "${portion.label} (${number(portion.grams, lang)} g)"

    private fun statesAmount(label: String, grams: Double): Boolean =
        Regex(
            "(^|[^0-9.,])${Regex.escape(
                if (grams % 1.0 == 0.0) grams.toLong().toString()
                else grams.toString()
            )}([.,]0)? ?(g|ml)(?![A-Za-z])"
        ).containsMatchIn(label)

    /** The day picker's label: "Heute"/"Gestern"/"Morgen" for today ±1, else e.g. "Mo, 13.07.". */
    fun day(date: LocalDate, today: LocalDate, lang: String): String = when (date) {
        today -> t(lang, "Heute", "Today", "Сегодня")
        today.minusDays(1) -> t(lang, "Gestern", "Yesterday", "Вчера")
        today.plusDays(1) -> t(lang, "Morgen", "Tomorrow", "Завтра")
        else -> {
            val locale = when (lang) {
                "DE" -> Locale.GERMANY
                "EN" -> Locale.UK
                else -> Locale("ru", "RU")
            }
            val weekday =
                date.dayOfWeek.getDisplayName(TextStyle.SHORT, locale).replaceFirstChar {
                    it.titlecase(locale)
                }
            "$weekday, %02d.%02d.".format(date.dayOfMonth, date.monthValue)
        }
    }
}
