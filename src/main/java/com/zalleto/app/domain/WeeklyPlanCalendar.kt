package com.zalleto.app.domain

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Calendar convention for weekly plans.
 *
 * Android `Calendar.DAY_OF_WEEK` uses Sunday=1..Saturday=7, while the app's
 * weekly-plan day indices use Monday=0..Sunday=6.
 */
internal object WeeklyPlanCalendar {
    /** Map Calendar.DAY_OF_WEEK (Sunday=1..Saturday=7) to Monday=0..Sunday=6. */
    fun mondayBasedIndex(calendarDayOfWeek: Int): Int {
        require(calendarDayOfWeek in Calendar.SUNDAY..Calendar.SATURDAY)
        // Shifts Sunday=1..Saturday=7 to Monday=0: Monday 2 gives 7 % 7 = 0, Sunday 1 gives 6,
        // Saturday 7 gives 5.
        return (calendarDayOfWeek + 5) % 7
    }

    /**
     * Return the `yyyyMMdd` key for [dayIndex] in the Monday-Sunday week that
     * contains [reference]. The reference calendar's time zone is used for formatting.
     */
    fun dateKeyForDayIndex(dayIndex: Int, reference: Calendar = Calendar.getInstance()): String {
        require(dayIndex in 0..6)
        // Works on a copy so the caller's calendar is not moved.
        val target = reference.clone() as Calendar
        val referenceDayIndex = mondayBasedIndex(reference.get(Calendar.DAY_OF_WEEK))
        // Example: reference Wednesday (index 2), dayIndex 0 adds -2 days, landing on Monday.
        // Month and year boundaries roll over.
        target.add(Calendar.DAY_OF_YEAR, dayIndex - referenceDayIndex)
        return SimpleDateFormat("yyyyMMdd", Locale.ROOT).apply {
            timeZone = target.timeZone
        }.format(target.time)
    }
}
