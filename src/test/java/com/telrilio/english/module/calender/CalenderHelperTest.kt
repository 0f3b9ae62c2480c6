/*
 * Checks the check-in calendar's month grid built by CalenderHelper.makeCalenderData, and how
 * CalenderView handles taps and a new month, under Robolectric at SDK 35.
 */
package com.telrilio.english.module.calender

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The month grid of the word check-in calendar: day 1 sits in its weekday column, Sunday first. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CalenderHelperTest {
    @Test
    fun monthStartsInItsWeekdayColumn() {
        // March 2024 begins on a Friday.
        val grid = CalenderHelper.makeCalenderData(CalendarDay(2024, 3, 1), null)
        // With Sunday in column 0, Friday is column 5: day 1 sits at index 5, index 4 is empty,
        // and day 31 lands at 5 + 30 = 35. size() counts only the 31 filled cells, so the leading
        // empty cells are not stored.
        assertNull(grid.get(4))
        assertEquals(CalendarDay(2024, 3, 1), grid.get(5))
        assertEquals(CalendarDay(2024, 3, 31), grid.get(35))
        assertEquals(31, grid.size())
    }
}

/** The month view of the check-in calendar: taps and new months. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CalenderViewTest {
    private fun tap(view: View, action: Int) = view.onTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))

    @Test
    fun tapBeforeAnyMonthIsIgnoredAndANewMonthIsRedrawn() {
        val view = CalenderView(RuntimeEnvironment.getApplication())
        val clicked = mutableListOf<CalendarDay>()
        view.setOnDayClickListener { clicked.add(it) }
        // A down and up pair before any month is set must not reach the listener.
        tap(view, MotionEvent.ACTION_DOWN)
        tap(view, MotionEvent.ACTION_UP)
        assertEquals(emptyList<CalendarDay>(), clicked)
        // Clearing the flag first makes wasInvalidated reflect setCalendarDays alone.
        shadowOf(view).clearWasInvalidated()
        view.setCalendarDays(CalenderHelper.makeCalenderData(CalendarDay(2024, 3, 1), null))
        assertTrue(shadowOf(view).wasInvalidated())
    }
}
