package cz.jalmevel.cityguide.fragment

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.preference.PreferenceManager
import android.widget.EditText
import com.onesignal.OneSignal
import cz.jalmevel.beaconscan.BeaconScanUtils
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TestServer
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.clickDialog
import cz.jalmevel.cityguide.config.SettingsCategories
import cz.jalmevel.cityguide.db
import cz.jalmevel.cityguide.findText
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.launch
import cz.jalmevel.cityguide.texts
import cz.jalmevel.cityguide.viewsOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Read when the test instance is created, before any test changes it.
     */
    private val defaults = c.settingsCategories

    @After
    fun restore() {
        c.settingsCategories = defaults
    }

    /**
     * Waits until the screen shows rows before returning the activity.
     */
    private fun settings(): MainActivity = launch("cityguide://settings").also { a ->
        assertTrue(idleUntil { a.screen().isNotEmpty() })
    }
    private fun MainActivity.screen() = texts(findViewById(R.id.container))
    private fun MainActivity.tap(text: String) {
        // Rows are matched by prefix and the first such text wins, so titles with extra text still
        // match.
        findText(findViewById(R.id.container), screen().first { it.startsWith(text) })!!.performClick()
        idleUntil(1) { false }
    }

    @Test
    fun rowsFollowTheCategoriesAndDebugRowsOnlyInDev() {
        // linkedMapOf keeps insertion order, and the rows follow it.
        c.settingsCategories = SettingsCategories(linkedMapOf("cleandb" to null, "aplikace" to null, "debug" to null))
        // Without a debuggable app, the debug category adds only its update row.
        assertEquals(listOf("Vymazat DB", "Aplikace", "Aktualizovat"), settings().screen())

        // Marking the application debuggable brings in the debug rows at the next launch.
        RuntimeEnvironment.getApplication().applicationInfo.flags += ApplicationInfo.FLAG_DEBUGGABLE
        val activity = settings()
        assertTrue(activity.screen().containsAll(listOf("Debug", "Vymazat data aplikace", "Importovat XML", "Aktualizovat z testu")))
        activity.tap("Aktualizovat z testu")
        // Item 201 appearing shows that the update from the test url ran.
        assertTrue(idleUntil { db.itemDao().loadByGuidOrUrl(201, null) != null })
        activity.tap("Prohlédnout ikony")
        assertTrue(activity.screen().containsAll(listOf("share", "navigate", "phone")))
    }

    @Test
    fun switchesSetTagsSubscriptionAndBeacons() {
        val activity = settings()
        activity.tap("Kultura")
        // Each tap on a topic switch flips its OneSignal tag between 1 and 0.
        assertEquals("1", OneSignal.tags["kultura"])
        activity.tap("Kultura")
        assertEquals("0", OneSignal.tags["kultura"])

        activity.tap("Povolit notifikace")
        // The default here is true, so reading false shows that the preference was written.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("cz.jalmevel.OPT_OUT_NOTIFICATIONS", true))
        assertFalse(OneSignal.subscribed)

        // Granting location first lets the beacon switch proceed without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.tap("Upozornění v okolí")
        // A dialog may or may not follow, and it is confirmed only when shown.
        if (ShadowDialog.getLatestDialog()?.isShowing == true) clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(BeaconScanUtils.getBeaconScanEnabled(activity))
    }

    @Test
    fun versionRowEditsTheSourceAndUpdatesFromIt() {
        val activity = settings()
        activity.tap("Verze")
        val url = "${TestServer.server.baseUrl}/data/test/database.xml"
        // The url goes into the dialog's only EditText.
        viewsOf(ShadowDialog.getLatestDialog().window!!.decorView, EditText::class.java).single().setText(url)
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(idleUntil { db.itemDao().loadByGuidOrUrl(201, null) != null })
        assertEquals(url, c.preparatorUrl)
        // The new url is both set in c and saved under preparatorUrl in the default preferences.
        assertEquals(url, PreferenceManager.getDefaultSharedPreferences(activity).getString("preparatorUrl", null))
    }

    @Test
    fun cleanDbEmptiesAndAFailedUpdateSaysSo() {
        val activity = settings()
        activity.tap("Vymazat DB")
        // Clearing the database removes the sample items.
        assertTrue(idleUntil { db.itemDao().loadByGuidOrUrl(101, null) == null })
        activity.tap("Aktualizovat")
        assertTrue(idleUntil { db.itemDao().loadByGuidOrUrl(101, null) != null })
        // A url the replacement server does not serve makes the next update fail; the next launch
        // points c back at the server.
        c.preparatorUrl = "${TestServer.server.baseUrl}/data/missing.xml"
        activity.tap("Aktualizovat")
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Aktualizace selhala") == true })
    }
}
