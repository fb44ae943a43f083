package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.notBlank

object TextMaker {
    /** The map bubble's text: the place, else the first date, else nothing. */
    fun subtitle(item: ItemFull): String =
            item.place.notBlank() ?: if (item.dates.isNotEmpty()) CityguideDateUtils.getFormattedDate(item.dates) else ""
}
