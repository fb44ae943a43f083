package cz.jalmevel.cityguide.preparator

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tickaroo.tikxml.TikXml
import cz.jalmevel.cityguide.db
import cz.jalmevel.et_kutils.appContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.Buffer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Content update: the preparator XML from a url into Room, and the files it names to filesDir/content. */
class CityguidePreparatorRepository {
    companion object {
        private const val KEY_URL = "updateContentUrl"
        private val prefs get() = appContext.getSharedPreferences("preparator", Context.MODE_PRIVATE)
        private val urlLiveData = MutableLiveData<String>(prefs.getString(KEY_URL, null))
    }

    /** The url the content was last updated from. */
    val updateContentUrlLiveData: LiveData<String> = urlLiveData

    /** Runs [updateBlocking] in the background; [onDone] gets null or the failure, on the main thread. */
    fun update(url: String, onDone: (Throwable?) -> Unit = {}) {
        GlobalScope.launch(Dispatchers.IO) {
            val error = runCatching { updateBlocking(url) }.exceptionOrNull()
            withContext(Dispatchers.Main) { onDone(error) }
        }
    }

    fun updateBlocking(url: String) {
        val xml = Buffer().write(download(URL(url)))
        val response = TikXml.Builder().exceptionOnUnreadXml(false).build()
            .read(xml, CityguidePreparatorResponse::class.java)
        val items = response.entities?.items.orEmpty()
        // Files first, so a failed download leaves the database as it was.
        val paths = items.flatMap { item -> item.attributes.map { it.path?.value } + item.thumbnailPath?.value }
        paths.filterNotNull().filter { it.isNotBlank() }.distinct().forEach { path ->
            File(appContext.filesDir, "content/$path").apply {
                parentFile?.mkdirs()
                writeBytes(download(URL(URL(url), path)))
            }
        }
        val dao = db.importDao()
        db.runInTransaction {
            response.commands?.commands?.filter { it.type == "delete" }?.map { it.guid }?.takeIf { it.isNotEmpty() }?.let {
                dao.deleteSections(it)
                dao.deleteItems(it)
                dao.deleteDates(it)
                dao.deleteContacts(it)
                dao.deleteAttributes(it)
            }
            response.entities?.let { entities ->
                db.sectionDao().insert(entities.sections)
                db.itemDao().insert(items)
                // An item's children are replaced as a whole.
                val guids = items.map { it.guid }
                dao.deleteDates(guids)
                dao.deleteContacts(guids)
                dao.deleteAttributes(guids)
                dao.insertDates(items.flatMap { it.dates })
                dao.insertContacts(items.flatMap { it.contacts })
                dao.insertAttributes(items.flatMap { it.attributes })
            }
        }
        prefs.edit().putString(KEY_URL, url).apply()
        urlLiveData.postValue(url)
    }

    /** Empties every table in the background; [onDone] runs on the main thread. */
    fun cleanDb(onDone: () -> Unit = {}) {
        GlobalScope.launch(Dispatchers.IO) {
            db.clearAllTables()
            withContext(Dispatchers.Main) { onDone() }
        }
    }

    private fun download(url: URL): ByteArray {
        val connection = url.openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw java.io.IOException("HTTP ${connection.responseCode}: $url")
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }
}
