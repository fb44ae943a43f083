package cz.jalmevel.cityguide

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.CityServer
import java.io.File

/** The replacement server, once per test JVM, and the app's urls pointed at it. */
object TestServer {
    val server: CityServer by lazy { CityServer(File("stubs/data")).start() }

    fun point(base: String = server.baseUrl) {
        c.preparatorUrl = "$base/data/database.xml"
        c.preparatorTestUrl = "$base/data/test/database.xml"
        c.importDebugUrls = listOf(c.preparatorTestUrl)
        c.clientBaseUrl = "$base/services/"
        c.ticketListUrl = "$base/zavady/my_defects"
        c.defaultRootUrl = base
    }
}

/** Runs the main looper until [done] holds (Room and downloads finish on other threads). */
fun idleUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** Starts the app as the launcher would, with [url] as its VIEW intent, after the sample import. */
fun launch(url: String? = null, base: String? = null): MainActivity {
    if (base == null) TestServer.point() else TestServer.point(base)
    val intent = Intent(Intent.ACTION_VIEW, url?.let { Uri.parse(it) }, org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java)
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    idleUntil { db.itemDao().loadByGuidOrUrl(101, null) != null }
    idleUntil(1) { false }
    return activity
}

/** The texts of the visible TextViews under [view], in order. */
fun texts(view: View?): List<String> = when {
    view == null || view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The visible view whose text is [text]. */
fun findText(view: View?, text: String): View? = when {
    view == null || view.visibility != View.VISIBLE -> null
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** Taps a button of the latest (appcompat) dialog. */
fun clickDialog(which: Int) {
    (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The views of [type] under [view], in order. */
fun <T> viewsOf(view: View, type: Class<T>): List<T> = if (type.isInstance(view)) listOf(type.cast(view)!!)
    else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { viewsOf(g.getChildAt(it), type) } } ?: emptyList()
