package cz.jalmevel.cityguide

import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.fragment.AboutFragment
import cz.jalmevel.cityguide.fragment.DashboardFragment
import cz.jalmevel.cityguide.fragment.DeeplinkDemoFragment
import cz.jalmevel.cityguide.fragment.DefectsListFragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.PinpointFragment
import cz.jalmevel.cityguide.fragment.ProfileFragment
import cz.jalmevel.cityguide.fragment.SearchListFragment
import cz.jalmevel.cityguide.fragment.SectionListFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragment
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.fragment.VideoFragment
import cz.jalmevel.cityguide.model.SectionBrief
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SchemeHandlerTest {
    /**
     * A getter, so each use reads the shadow of the current test's application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Asserts a non-null parse, so a url that fails to parse ends the test here.
     */
    private fun parse(url: String) = SchemeHandler.parseUrl(url)!!
    /**
     * The fragment in R.id.container is the screen currently shown.
     */
    private fun MainActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun parseUrlGivesNullForNothingAndThrowsForMalformed() {
        assertNull(SchemeHandler.parseUrl(null))
        assertNull(SchemeHandler.parseUrl(""))
        // A raw space in the query makes parsing throw rather than return null.
        assertThrows(Exception::class.java) { SchemeHandler.parseUrl("cityguide://link?guid=1 2") }
        val url = parse("cityguide://phone?number=123")
        assertEquals("phone", url.authority)
        assertEquals("123", url.params.getValue("number"))
    }

    @Test
    fun leaveDialogForWebLinksAndOtherApps() {
        assertTrue(SchemeHandler.shouldShowLeaveDialog(parse("https://example.org/a")))
        assertTrue(SchemeHandler.shouldShowLeaveDialog(parse("cityguide://open?androidPackage=x")))
        assertFalse(SchemeHandler.shouldShowLeaveDialog(parse("cityguide://link?guid=1")))
        assertFalse(SchemeHandler.shouldShowLeaveDialog(null))
        // c is shared configuration, so the flag is set back for later tests.
        c.useLeaveAppDialog = false
        assertFalse(SchemeHandler.shouldShowLeaveDialog(parse("https://example.org/a")))
        c.useLeaveAppDialog = true
    }

    @Test
    fun specialsDialOpenLinkAndBrowse() {
        val activity = launch("https://example.org/page")
        // The leave dialog comes first; "Ano" opens the page in a Custom Tab.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        // nextStartedActivity takes the intent off the shadow's queue, so each check reads the
        // next start in order.
        app.nextStartedActivity.let {
            assertEquals("https://example.org/page", it.dataString)
            // The session extra marks an intent built as a Custom Tab.
            assertTrue(it.hasExtra("android.support.customtabs.extra.SESSION"))
        }
        val nav = activity.navigator
        assertTrue(SchemeHandler.handleSpecials(parse("https://www.facebook.com/mesto"), nav))
        // This link is opened as a plain VIEW intent, without the Custom Tab session extra.
        app.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertFalse(it.hasExtra("android.support.customtabs.extra.SESSION")) }

        SchemeHandler.handleSpecials(parse("cityguide://phone?number=123"), nav)
        assertEquals("tel:123", app.nextStartedActivity.dataString)
        // Without a number no dial intent starts, and a toast reports it.
        SchemeHandler.handleSpecials(parse("cityguide://phone"), nav)
        assertEquals("Nelze vytočit požadované číslo", ShadowToast.getTextOfLatestToast())
        SchemeHandler.handleSpecials(parse("cityguide://open?androidPackage=com.example.none"), nav)
        // For this package the handler opens the store details url.
        assertEquals("market://details?id=com.example.none", app.nextStartedActivity.dataString)
        // An unknown authority is reported as not handled.
        assertFalse(SchemeHandler.handleSpecials(parse("cityguide://nothing"), nav))

        SchemeHandler.handleSpecials(parse("cityguide://link?guid=102"), nav)
        // Opening content finishes off the main thread, so the result is polled; a guid link shows
        // a fragment carrying the ItemFull.
        assertTrue(idleUntil { (activity.shown()?.arguments?.getSerializable(DetailFragment.ITEM_FULL) as? cz.jalmevel.cityguide.model.ItemFull)?.guid == 102L })
        SchemeHandler.handleSpecials(parse("cityguide://link?url=cityguide://section?guid=2"), nav)
        // The url parameter is routed in turn, here to section 2.
        assertTrue(idleUntil { (activity.shown()?.arguments?.getSerializable("BUNDLE_KEY_SECTION") as? SectionBrief)?.guid == 2L })
        SchemeHandler.handleSpecials(parse("cityguide://link?guid=777"), nav)
        // Guid 777 ends in the error toast instead of a screen.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Při otevírání požadovaného obsahu došlo k chybě." })
    }

    @Test
    fun routesOpenTheirScreens() {
        // The activity is launched only so that the sample data is imported; the routing below
        // calls getSectionFragment directly.
        launch()
        fun route(url: String) = SchemeHandler.getSectionFragment(parsedUrl = parse(url))
        val list = route("cityguide://section?guid=1") as SectionListFragment
        assertEquals(1L, (list.arguments!!.getSerializable("BUNDLE_KEY_SECTION") as SectionBrief).guid)
        mapOf(
            "defects" to DefectsListFragment::class, "noticeboard" to PinpointFragment::class, "search" to SearchListFragment::class,
            "demo_deeplink" to DeeplinkDemoFragment::class, "video?url=http://127.0.0.1/v.mp4" to VideoFragment::class,
            "home" to DashboardFragment::class, "about" to AboutFragment::class, "settings" to SettingsFragment::class,
            "profile" to ProfileFragment::class, "mapbox?guid=1" to SectionMapFragment::class,
            "feelingMap?guid=1" to SectionMapFragment::class, "oldsurvey?guid=1" to SectionListFragment::class,
            "unknown?guid=1" to SectionListFragment::class
        ).forEach { (path, type) -> assertEquals(path, type, route("cityguide://$path")!!::class) }
        // A route that needs a section gets none without it; an unknown authority without a section neither.
        assertNull(route("cityguide://mapbox"))
        assertNull(route("cityguide://unknown"))
        // A section whose url cannot be parsed falls back to its list.
        val section = SectionBrief().apply { guid = 3; url = "" }
        assertTrue(SchemeHandler.getSectionFragment(section) is SectionListFragment)
    }

    @Test
    fun searchAndDefectsScreensShowTheirData() {
        val activity = launch("cityguide://search")
        val container = activity.findViewById<android.view.View>(R.id.container)
        // The search field exists only once the fragment's view is created.
        assertTrue(idleUntil { activity.shown() is SearchListFragment && activity.shown()?.view != null })
        // single() also asserts that the screen has exactly one EditText.
        viewsOf(container, android.widget.EditText::class.java).single().setText("pivo")
        assertTrue(idleUntil { texts(container).contains("Pivovar Dudák") })
        // Filtering by the typed text hides items that do not match.
        assertFalse(texts(container).contains("Hrad Strakonice"))
        // openUrl navigates within the same activity, so the container then shows the defects.
        activity.navigator.openUrl("cityguide://defects")
        assertTrue(idleUntil { texts(container).any { it.startsWith("Nesvítí lampa u mostu") } })
    }
}
