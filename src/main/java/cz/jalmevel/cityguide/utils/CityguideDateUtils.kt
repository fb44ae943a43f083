/*
 * Turns event dates into Czech display strings and builds add-to-calendar intents. The companion
 * holds lazily built SimpleDateFormat instances fixed to CET and one shared calendar that
 * getTimeString overwrites before every read, so all callers share that mutable state. For a
 * preparator Date, getFormattedDate joins three parts: a day label ("dnes", "zítra" or the weekday
 * and date), a time range from getTimeString, and an end-date suffix when the event spans more
 * than one day.
 */
package cz.jalmevel.cityguide.utils

import android.content.Intent
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.DateUtils
import cz.jalmevel.et_kutils.IntentUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class CityguideDateUtils {
    companion object {
        internal val localeCz = Locale("cs", "CZ")
        /**
         * Shared scratch calendar: getTimeString sets its time before each field read, so nothing
         * it holds outlives one call.
         */
        private val calendar = GregorianCalendar.getInstance()
        private val fDEFAULT by lazy {
            val format = SimpleDateFormat("HH:mm E dd.MMMM yyyy", localeCz)
            format.timeZone = TimeZone.getTimeZone("CET")
            format
        }
        private val fDATE by lazy {
            val format = SimpleDateFormat("E dd.MMMM", localeCz)
            format.timeZone = TimeZone.getTimeZone("CET")
            format
        }
        private val fDATE_NUMBERS by lazy {
            val format = SimpleDateFormat("dd.MM", localeCz)
            format.timeZone = TimeZone.getTimeZone("CET")
            format
        }
        private val fTIME_ONLY_H by lazy {
            val format = SimpleDateFormat("HH", localeCz)
            format.timeZone = TimeZone.getTimeZone("CET")
            format
        }
        private val fTIME by lazy {
            val format = SimpleDateFormat("HH:mm", localeCz)
            format.timeZone = TimeZone.getTimeZone("CET")
            format
        }

        fun getFormattedDateInterval(start: Date?, end: Date?): String {
            return getFormattedDate(start) + " - " + getFormattedDate(end)
        }

        fun getFormattedDate(date: cz.jalmevel.cityguide.preparator.Date?): String {
            // A missing date and a date without a start both read "Neznámé datum".
            if (date?.startDate == null) return "Neznámé datum"
            val day = getNameForNamedDay(date.startDate!!) ?: fDATE.format(date.startDate!!)
            val timeString: String = getTimeString(date.startDate!!, date.endDate)
            val endDateSuffix = if (date.endDate != null && !DateUtils.isSameDay(date.startDate!!, date.endDate!!)) {
                ", trvá do " + fDATE_NUMBERS.format(date.endDate)
            } else {
                ""
            }
            // A space is added only when the label lacks one, e.g. "dnes" with "10–12 hod." gives
            // "dnes 10–12 hod."; an empty time string leaves a trailing space.
            return ((if (day.last() != ' ') "$day " else day) + timeString).plus(endDateSuffix)
        }

        fun getFormattedDate(date: Date?): String {
            if (date != null) {
                return fDEFAULT.format(date)
            } else {
                return ""
            }
        }

        fun getFormattedDate(dates: List<cz.jalmevel.cityguide.preparator.Date>): String {
            // Only the first date is shown; any later dates are ignored.
            if (dates.isEmpty()) return "Neznámé datum"
            return getFormattedDate(dates.first())
        }

        private fun getTimeString(date: Date, date2: Date? = null): String {
            val startMinute: Int
            val startHour: Int
            val formatter: SimpleDateFormat
            var dateString1 = ""
            var dateString2 = ""
            var suffix = ""
            var hyphen = ""
            var separator = ""
            var from = ""
            var to = ""
            // With no end, only the start's HH:mm is printed.
            if (date2 == null) {
                calendar.time = date
                return fTIME.format(date)
            }
            calendar.time = date
            startMinute = calendar.get(Calendar.MINUTE)
            startHour = calendar.get(Calendar.HOUR_OF_DAY)
            calendar.time = date2
            // When both times fall on whole hours, the hour-only format and the " hod." suffix are
            // used, e.g. 10:00 and 12:00 give "10–12 hod.".
            val onTheHour = startMinute == 0 && calendar.get(Calendar.MINUTE) == 0
            formatter = if (onTheHour) {
                suffix = " hod."
                fTIME_ONLY_H
            } else {
                fTIME
            }

            // When start and end have the same clock time, the time is printed once, e.g. "18:30".
            val equalIntervals: Boolean = startMinute == calendar.get(Calendar.MINUTE) && startHour == calendar.get(Calendar.HOUR_OF_DAY)

            // When both ends are day boundaries, no time is shown at all, so the event reads as
            // all-day.
            if (DateUtils.isStartOrEndOfDay(date) && DateUtils.isStartOrEndOfDay(date2)) return ""
            calendar.time = date
            if (equalIntervals) {
                dateString1 = formatter.format(date)
            } else {
                // an interval starting at a day boundary reads "until <end>", one ending there reads "from <start>"
                if (DateUtils.isStartOrEndOfDay(date)) {
                    to = "do "
                } else {
                    dateString1 = formatter.format(date)
                    hyphen = "–"
                }
                calendar.time = date2
                // The dash is copied into separator only when both times are printed. A 00:00
                // start with a 14:30 end gives "do 14:30", and an 18:30 start with an end at the
                // day boundary gives "od 18:30".
                if (DateUtils.isStartOrEndOfDay(date2)) {
                    from = "od "
                } else {
                    dateString2 = formatter.format(date2)
                    separator = hyphen
                }
            }

            return to + from + dateString1 + separator + dateString2 + suffix
        }

        private fun getNameForNamedDay(date: Date): String? {
            // Returns null for any other day, so the caller falls back to the weekday and date
            // format.
            return when {
                android.text.format.DateUtils.isToday(date.time) -> "dnes"
                DateUtils.isTommorow(date) -> "zítra"
                else -> null
            }
        }

        fun addToCalIntent(item: ItemFull, date: cz.jalmevel.cityguide.preparator.Date): Intent? {
            // Without a start no intent is made; a missing title becomes "Událost", and missing
            // text or place become empty.
            return when {
                date.startDate == null -> null
                else -> IntentUtils.addToCalendar(item.title ?: "Událost", date.startDate!!, date.endDate, item.text ?: "", item.place ?: "")
            }
        }
    }
}
