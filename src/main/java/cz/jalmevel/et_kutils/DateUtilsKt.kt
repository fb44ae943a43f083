/*
 * Extension functions on Date that pass the receiver to the DateUtils companion, sharing its
 * single calendar and comparing by year, then day of year.
 */
package cz.jalmevel.et_kutils

import java.util.Date

fun Date.getStartOfDay(date:Date) = DateUtils.getStartOfDay(this)
fun Date.addXdays(addDays: Int) = DateUtils.addXdays(this, addDays)
fun Date.isSameDay(compareDate: Date) = DateUtils.isSameDay(this, compareDate)

/**
 * With addDays 0 and the default compareDate, this is true only when the receiver falls on a later
 * calendar day than today.
 */
fun Date.isDateAfter(addDays: Int, compareDate: Date = Date()) = DateUtils.isDayAfter(this, addDays, compareDate)
fun Date.isDateBefore(addDays: Int, compareDate: Date = Date()) = DateUtils.isDayBefore(this, addDays, compareDate)
fun Date.isSameDayOrAfter(compareDate: Date = Date()) = DateUtils.isSameDayOrAfter(this, compareDate)

fun Date.isStartOrEndDate() = DateUtils.isStartOrEndOfDay(this)

fun Date.isTommorow() = DateUtils.isTommorow(this)
