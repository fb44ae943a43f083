package cz.jalmevel.et_kutils

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DateUtils{
	companion object {
		private val calendar:Calendar = GregorianCalendar.getInstance()

		/**
		 * Try add [addDays] to [date].
		 * Return true if result of [addDays] is after [compareDate].
		 * Compare if year is greater, or is same year and DAY_OF_YEAR is greater
		 */
		fun isDayAfter(date:Date, addDays: Int, compareDate: Date = Date()):Boolean{
			// The compare date is read first because the one shared calendar is overwritten with
			// the target date below. Every method sets calendar.time before reading it, so nothing
			// carries over between calls.
			calendar.time = compareDate

			val compareDay  = calendar.get(Calendar.DAY_OF_YEAR)
			val compareYear = calendar.get(Calendar.YEAR)

			calendar.time = date
			// Adding DAY_OF_YEAR rolls over the year. For example, 31 December plus 1 gives day 1
			// of the next year, which the year check then sees as after.
			calendar.add(Calendar.DAY_OF_YEAR, addDays)

			val targetDay = calendar.get(Calendar.DAY_OF_YEAR)
			val targetYear = calendar.get(Calendar.YEAR)
			// Only the calendar day is compared. Time of day is ignored.
			return targetYear > compareYear || (targetYear == compareYear && targetDay > compareDay)
		}

		/**
		 * Try add [addDays] to [date].
		 * Return true if result of [addDays] is before [compareDate]
		 * Compare if year is smaller, or is same year and DAY_OF_YEAR is smaller
		 */
		fun isDayBefore(date:Date, addDays: Int, compareDate: Date = Date()):Boolean{
			calendar.time = compareDate

			val compareDay  = calendar.get(Calendar.DAY_OF_YEAR)
			val compareYear = calendar.get(Calendar.YEAR)

			calendar.time = date
			calendar.add(Calendar.DAY_OF_YEAR, addDays)

			val targetDay = calendar.get(Calendar.DAY_OF_YEAR)
			val targetYear = calendar.get(Calendar.YEAR)
			return targetYear < compareYear || (targetYear == compareYear && targetDay < compareDay)
		}

		fun isSameDayOrAfter(date:Date?, compareDate: Date = Date()):Boolean{
			// A null date is never the same day or after.
			if (date == null)
				return false

			calendar.time = date
			val day  = calendar.get(Calendar.DAY_OF_YEAR)
			val year = calendar.get(Calendar.YEAR)

			calendar.time = compareDate
			val compareDay  = calendar.get(Calendar.DAY_OF_YEAR)
			val compareYear = calendar.get(Calendar.YEAR)

			return year > compareYear || (year == compareYear && day >= compareDay)
		}

		/**
		 * Check Date is first minutte od day or last
		 *  00.00. / 23.59. of day
		 */
		fun isStartOrEndOfDay(date: Date):Boolean{
			calendar.time = date
			val hour = calendar.get(Calendar.HOUR_OF_DAY)
			val min = calendar.get(Calendar.MINUTE)

			// Only hour and minute are checked, so 23:59:30 counts as end of day.
			return (hour == 0 && min == 0) || (hour == 23 && min == 59)
		}

		fun isTommorow(date:Date):Boolean{
			return isSameDay(date, addXdays(Date(), 1))
		}

		fun isSameDay(date: Date, date2: Date):Boolean{
			return !isDayAfter(date, 0, date2) && !isDayBefore(date, 0, date2)
		}

		fun addXdays(date: Date, addDays: Int):Date{
			calendar.time = date
			calendar.add(Calendar.DAY_OF_YEAR, addDays)
			// The returned Date is a new object, so later calls do not change it.
			return calendar.time
		}
		/**
		 * Return date of start day in time 00:00
		 */
		fun getStartOfDay(date:Date):Date{
			calendar.time = date
			calendar.set(Calendar.HOUR_OF_DAY, 0)
			calendar.set(Calendar.MINUTE, 0)
			return calendar.time
		}
	}
}
