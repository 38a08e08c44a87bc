/*
 * Checks that WeeklyPlanCalendar turns a day index 0..6 of a Monday-based week into an eight-digit
 * year-month-day key for the week around a given calendar. It also checks how Calendar weekday
 * constants map onto that index. The helper builds calendars in UTC at noon, so the results do not
 * depend on the machine's zone.
 */
package com.zalleto.app.domain

import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class WeeklyPlanCalendarTest {
    /**
     * The month is given 1-based and shifted because Calendar months start at 0. clear() first
     * drops the current seconds and milliseconds, so two calls with the same arguments compare
     * equal, which the check that the argument is unchanged relies on.
     */
    private fun day(y: Int, m: Int, d: Int) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { clear(); set(y, m - 1, d, 12, 0) }

    @Test
    fun weekDaysGetKeysOfTheirMondayBasedWeek() {
        val friday = day(2025, 1, 31)
        assertEquals(listOf("20250127", "20250128", "20250129", "20250130", "20250131", "20250201", "20250202"),
            (0..6).map { WeeklyPlanCalendar.dateKeyForDayIndex(it, friday) })
        // dateKeyForDayIndex must not move the calendar it is handed.
        assertEquals(day(2025, 1, 31), friday)
    }

    @Test
    fun sundayClosesTheWeekAcrossAYearEnd() {
        // Sunday (1) maps to 6 and Monday (2) to 0, so Sunday closes the week. A Sunday early in
        // January therefore has its index-0 Monday in the year before.
        assertEquals(listOf(6, 0, 1, 2, 3, 4, 5), (Calendar.SUNDAY..Calendar.SATURDAY).map(WeeklyPlanCalendar::mondayBasedIndex))
        assertEquals("20241230", WeeklyPlanCalendar.dateKeyForDayIndex(0, day(2025, 1, 5)))
        // An index outside 0..6, or a weekday value outside the Calendar range, is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { WeeklyPlanCalendar.dateKeyForDayIndex(7, day(2025, 1, 5)) }
        assertThrows(IllegalArgumentException::class.java) { WeeklyPlanCalendar.mondayBasedIndex(0) }
    }
}
