package com.telrilio.english.module.calender

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The month grid of the word check-in calendar: day 1 sits in its weekday column, Sunday first. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CalenderHelperTest {
    @Test
    fun monthStartsInItsWeekdayColumn() {
        // March 2024 begins on a Friday.
        val grid = CalenderHelper.makeCalenderData(CalendarDay(2024, 3, 1), null)
        assertNull(grid.get(4))
        assertEquals(CalendarDay(2024, 3, 1), grid.get(5))
        assertEquals(CalendarDay(2024, 3, 31), grid.get(35))
        assertEquals(31, grid.size())
    }
}
