package cz.jalmevel.cityguide

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): launches MainActivity with -Durl as its VIEW intent against -Dserver (else the
 * in-process replacement server) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun start() {
        val url = System.getProperty("url")?.ifBlank { null }
        val server = System.getProperty("server")?.ifBlank { null }
        // The host's clock (which "dnes" reads) starts in 1970: set it to now, as a device's is.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val activity = launch(url, server)
        println("Toolbar: ${activity.supportActionBar?.title}")
        val screen = texts(activity.findViewById(R.id.container))
        println("Screen: " + screen.joinToString(" | ").replace("\n", " "))
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("Dialog: " + texts(it.window!!.decorView).joinToString(" | "))
        }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        generateSequence { app.nextStartedActivity }.forEach { println("Intent: $it ${it.extras?.keySet()}") }
        // The sample's sections, when the start serves its own sample.
        if (url == null && server == null) assertTrue(screen.toString(), screen.containsAll(listOf("Památky", "Akce")))
    }

    @Test
    fun sectionListOpensItsItems() {
        val activity = launch()
        val container = activity.findViewById<android.view.View>(R.id.container)
        findText(container, "Památky")!!.performClick()
        assertTrue(idleUntil { texts(container).containsAll(listOf("Hrad Strakonice", "Muzeum středního Pootaví", "Informační centrum")) })
        assertEquals("Památky", activity.supportActionBar?.title)
        findText(container, "Hrad Strakonice")!!.let { (it.parent as android.view.View).performClick() }
        assertTrue(idleUntil { texts(container).contains("Úřední hodiny") })
        // Back returns to the list.
        activity.onBackPressed()
        assertTrue(idleUntil { texts(container).contains("Informační centrum") })
    }
}
