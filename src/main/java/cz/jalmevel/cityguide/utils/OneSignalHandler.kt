// OneSignal tags as notification segments: a tag set to "1" is a subscribed segment.
package cz.jalmevel.cityguide.utils

import com.onesignal.OneSignal

object OneSignalHandler {
    fun getSubscribedSegments(): List<String>? = OneSignal.tags.filterValues { it == "1" }.keys.toList()

    fun sendTag(key: String, value: Int) {
        OneSignal.sendTag(key, value.toString())
    }
}
