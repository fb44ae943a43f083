/*
 * Checks the Czech texts that CityguideDateUtils.getFormattedDate builds for event dates, and
 * DateUtils' day comparisons around a year change. The first test builds its dates relative to now
 * with at(), so expectations such as "dnes" and "zítra" follow the day the tests run. The second
 * test uses fixed dates parsed by day().
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.et_kutils.DateUtils
import cz.jalmevel.et_kutils.addXdays
import cz.jalmevel.et_kutils.isSameDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DateTest {
    // The tests run in CET (surefire's argLine), the zone the formats use.
    @Before
    fun now() {
        // The host's clock (which "dnes" reads) starts in 1970: set it to now.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /**
     * Takes today's date moved by days, with the time set to hour:minute:00; milliseconds stay as
     * Calendar.getInstance() gave them. For example, at(1, 18, 30) is tomorrow at 18:30.
     */
    private fun at(days: Int, hour: Int, minute: Int): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0)
    }.time

    private fun format(start: Date?, end: Date? = null) = CityguideDateUtils.getFormattedDate(
        cz.jalmevel.cityguide.preparator.Date().apply { startDate = start; endDate = end })

    private fun day(s: String) = SimpleDateFormat("d.M.yyyy HH:mm").parse(s)

    @Test
    fun eventDateRules() {
        assertEquals("dnes 18–20 hod.", format(at(0, 18, 0), at(0, 20, 0)))
        assertEquals("zítra 18:30–20:00", format(at(1, 18, 30), at(1, 20, 0)))
        // A start at 00:00 drops the start time and keeps only "do"; in the next line, an end at
        // 23:59 drops the end time and keeps "od".
        assertEquals("dnes do 18:30", format(at(0, 0, 0), at(0, 18, 30)))
        assertEquals("dnes od 10:00", format(at(0, 10, 0), at(0, 23, 59)))
        assertEquals("dnes 10 hod.", format(at(0, 10, 0), at(0, 10, 0)))
        // All day: no time, the day text keeps its space.
        assertEquals("dnes ", format(at(0, 0, 0), at(0, 23, 59)))
        // A later day is named by its date, not "zítra".
        val week = format(at(7, 10, 15))
        assertTrue(week, !week.startsWith("zítra") && week.endsWith(" 10:15"))
        val end = at(9, 12, 0)
        assertTrue(format(at(7, 10, 0), end).endsWith("10–12 hod., trvá do " + SimpleDateFormat("dd.MM").format(end)))
        assertEquals("Neznámé datum", format(null))
        assertEquals("Neznámé datum", CityguideDateUtils.getFormattedDate(listOf()))
    }

    @Test
    fun dayComparisonsAcrossAYearEnd() {
        val eve = day("31.12.2025 22:00")
        val newYear = day("1.1.2026 08:00")
        // newYear is the calendar day after eve; the expected results for offsets 1 and 2 fix how
        // isDayAfter counts its offset.
        assertFalse(DateUtils.isDayAfter(eve, 1, newYear))
        assertTrue(DateUtils.isDayAfter(eve, 2, newYear))
        assertTrue(DateUtils.isDayBefore(eve, 0, newYear))
        assertFalse(DateUtils.isDayBefore(newYear, 0, eve))
        assertTrue(eve.addXdays(1).isSameDay(newYear))
        // The same day and month a year apart is not the same day, so the year takes part in the
        // comparison.
        assertFalse(DateUtils.isSameDay(day("1.1.2025 08:00"), newYear))
        assertTrue(DateUtils.isSameDayOrAfter(newYear, eve))
        assertFalse(DateUtils.isSameDayOrAfter(null, eve))
        assertTrue(DateUtils.isStartOrEndOfDay(day("1.1.2026 23:59")))
    }
}
