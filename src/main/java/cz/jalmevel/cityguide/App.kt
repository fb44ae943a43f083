package cz.jalmevel.cityguide

import android.app.Application
import android.preference.PreferenceManager
import androidx.room.Room
import cz.jalmevel.cityguide.preparator.AppDatabase
import cz.jalmevel.et_kutils.appContext

class App : Application() {
    companion object {
        lateinit var database: AppDatabase
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        database = Room.databaseBuilder(this, AppDatabase::class.java, "cityguide.db")
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build()
        // A content source entered in the settings is kept across starts.
        PreferenceManager.getDefaultSharedPreferences(this).getString("preparatorUrl", null)?.let { c.preparatorUrl = it }
    }
}
