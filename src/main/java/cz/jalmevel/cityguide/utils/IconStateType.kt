// Icon urls whose icon changes state once its item has been opened.
package cz.jalmevel.cityguide.utils

object IconStateType {
    /** True for an icon url carrying the "openable" marker, e.g. "assets://pin?state=openable". */
    fun openable(iconUrl: String?): Boolean = iconUrl?.contains("openable", ignoreCase = true) == true
}
