// App preferences: which items the user has opened.
package cz.jalmevel.cityguide.utils

import android.content.Context

import cz.jalmevel.et_kutils.appContext

object CityguidePrefs {
    private val prefs get() = appContext.getSharedPreferences("cityguide_prefs", Context.MODE_PRIVATE)

    fun itemOpened(guid: Long) {
        prefs.edit().putBoolean("opened_$guid", true).apply()
    }
}
