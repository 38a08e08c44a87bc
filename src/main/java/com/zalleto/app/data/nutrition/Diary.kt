package com.zalleto.app.data.nutrition

import java.time.LocalDate
import java.time.LocalTime
import java.util.UUID

/**
 * The food diary.
 *
 * Every function returns a new [Diary] rather than mutating.
 *
 * Totals are the [NutritionTotals] summaries computed from the entries, never a
 * stored third copy of the numbers.
 */
data class Diary(val entries: List<DiaryEntry> = emptyList()) {

    /** A day's entries in the order they are shown: meal, then time, then arrival. */
    fun on(date: LocalDate): List<DiaryEntry> =
        entries
            .filter { it.date == date }
            .sortedWith(compareBy<DiaryEntry> { it.meal.ordinal }
                .thenBy { it.time ?: LocalTime.MAX }
                .thenBy { it.createdAt })

    /** A day's entries grouped by the meal they were eaten at. */
    fun byMeal(date: LocalDate): Map<Meal, List<DiaryEntry>> =
        Meal.entries.associateWith { meal -> on(date).filter { it.meal == meal } }

    /** The day's consumed nutrition. Anything awaiting review does not count. */
    fun totals(date: LocalDate): NutritionTotals =
        NutritionTotals.of(
            on(date).filter { it.status == EntryStatus.CONFIRMED },
        )

    /** The part of the day's total that one meal contributed. */
    fun totals(date: LocalDate, meal: Meal): NutritionTotals =
        NutritionTotals.of(
            on(date).filter { it.meal == meal && it.status == EntryStatus.CONFIRMED },
        )

    /** Entries waiting on the person's review — not counted in the totals. */
    fun drafts(date: LocalDate): List<DiaryEntry> =
        on(date).filter { it.status == EntryStatus.DRAFT }

    /** Adds an entry; its id must not already be in the diary. */
    fun add(entry: DiaryEntry): Diary {
        // Ids must stay unique because update, remove and confirm match by id and would otherwise
        // hit every duplicate. A repeated id throws IllegalArgumentException.
        require(entries.none { it.id == entry.id }) { "entry ${entry.id} exists" }
        return copy(entries = entries + entry)
    }

    /** Replaces an entry wholesale. */
    fun update(entry: DiaryEntry): Diary =
        copy(entries = entries.map { if (it.id == entry.id) entry else it })

    /**
     * An unknown id leaves the entries unchanged and raises no error.
     */
    fun remove(id: String): Diary =
        copy(entries = entries.filterNot { it.id == id })

    /** Promotes a draft once the person has reviewed it. */
    fun confirm(id: String): Diary =
        copy(entries = entries.map {
            // Only the status changes. Confirming an entry that is already confirmed, or an id
            // that is not present, changes nothing.
            if (it.id == id) it.copy(status = EntryStatus.CONFIRMED) else it
        })

    /**
     * Copies every confirmed entry from [from] onto [to], optionally only those of [meal].
     *
     * Copies are *new* entries (new ids, [EntryOrigin.COPIED], fresh
     * timestamps) rather than links to the originals, so editing or deleting
     * either day never reaches into the other.
     */
    fun copyDay(
        from: LocalDate,
        to: LocalDate,
        meal: Meal? = null,
        now: Long = System.currentTimeMillis(),
    ): Diary {
        // Drafts are never copied. Because on() has already sorted the day, copies get createdAt
        // values now, now+1, now+2 and so on, and keep that order on the target day.
        val copies = on(from)
            .filter { it.status == EntryStatus.CONFIRMED && (meal == null || it.meal == meal) }
            .mapIndexed { i, entry ->
                entry.copy(
                    id = UUID.randomUUID().toString(),
                    date = to,
                    origin = EntryOrigin.COPIED,
                    // Distinct arrival times keep the copies in the source order.
                    createdAt = now + i,
                )
            }
        // Copies are appended beside whatever the target day already holds. Copying a day onto
        // itself doubles its confirmed entries.
        return copy(entries = entries + copies)
    }

    /** Foods ordered by how recently they were eaten. */
    fun recent(limit: Int = 10): List<QuickPick> =
        picks()
            .sortedByDescending { it.lastEntry.createdAt }
            .take(limit)

    /**
     * Foods eaten at least twice over the trailing [days], ordered by how often
     * they were eaten, then by how recently.
     */
    fun frequent(today: LocalDate, limit: Int = 10, days: Long = 30): List<QuickPick> =
        picks(from = today.minusDays(days - 1))
            .filter { it.times >= 2 }
            .sortedWith(compareByDescending<QuickPick> { it.times }
                .thenByDescending { it.lastEntry.createdAt })
            .take(limit)

    /**
     * The start date is inclusive. frequent(today, days = 30) passes today minus 29, which covers
     * 30 days including today. The count is per confirmed entry, so eating a food twice in one day
     * counts twice.
     */
    private fun picks(from: LocalDate? = null): List<QuickPick> =
        entries
            .filter { it.status == EntryStatus.CONFIRMED && (from == null || !it.date.isBefore(from)) }
            .groupBy { it.foodId }
            .map { (foodId, entries) ->
                val last = entries.maxBy { it.createdAt }
                // Name and brand come from the most recently created entry, so the newest label
                // for a food wins.
                QuickPick(foodId, last.name, last.brand, last, entries.size)
            }

    /**
     * Builds a confirmed entry from the pick's last one in [date] / [meal], keeping
     * the amounts eaten so a one-tap repeat logs what the person actually ate.
     */
    fun again(
        pick: QuickPick,
        date: LocalDate,
        meal: Meal,
        now: Long = System.currentTimeMillis(),
    ): DiaryEntry = pick.lastEntry.copy(
        id = UUID.randomUUID().toString(),
        date = date,
        meal = meal,
        time = null,
        origin = EntryOrigin.RECENT,
        status = EntryStatus.CONFIRMED,
        createdAt = now,
    )

    /** The days with at least one confirmed entry, newest first. */
    fun loggedDays(): List<LocalDate> =
        entries
            .filter { it.status == EntryStatus.CONFIRMED }
            .map { it.date }
            .distinct()
            .sortedDescending()
}

/** Local time-of-day to its default meal: breakfast till 10:30, lunch till 14:30, dinner from 17:00 till 21:30, snack otherwise. */
fun mealFor(time: LocalTime): Meal = when {
  time.isBefore(LocalTime.of(10, 30)) -> Meal.BREAKFAST
  time.isBefore(LocalTime.of(14, 30)) -> Meal.LUNCH
  // Bounds are exclusive: 10:30 is lunch, and 14:30 to 16:59 is snack.
  time.isBefore(LocalTime.of(17, 0)) -> Meal.SNACK
  time.isBefore(LocalTime.of(21, 30)) -> Meal.DINNER
  else -> Meal.SNACK
}
