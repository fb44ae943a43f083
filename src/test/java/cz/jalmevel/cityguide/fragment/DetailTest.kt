/*
 * Robolectric tests of the item detail screen, built from the replacement server's sample items.
 * They check that every content block appears and that taps on dates, contacts, attachments,
 * sharing, rating, the gallery and the call-to-action start the right intents or screens. They
 * also check that plain-text links dial and mail, and how navigateToDetail handles an edited item,
 * a bare guid and an unknown guid.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.db
import cz.jalmevel.cityguide.findText
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.launch
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.texts
import cz.jalmevel.cityguide.viewsOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    private fun MainActivity.screen() = texts(findViewById(R.id.container))
    private fun MainActivity.tap(text: String) {
        // The row's parent is tapped when it has a click listener, since a row may listen on its
        // container rather than on the text; otherwise the text view itself is tapped.
        findText(findViewById(R.id.container), text)!!.let { (it.parent as? android.view.View)?.takeIf { p -> p.hasOnClickListeners() } ?: it }.performClick()
        // The condition never holds, so this runs the main looper for a full second to let the tap
        // settle.
        idleUntil(1) { false }
    }
    /**
     * The text is the assertion message, naming what never appeared.
     */
    private fun MainActivity.waitFor(text: String) = assertTrue(text, idleUntil { screen().any { it.contains(text) } })

    @Test
    fun itemWithEveryBlockAndItsTaps() {
        val activity = launch("cityguide://link?guid=101")
        activity.waitFor("Body zájmu")
        val screen = activity.screen()
        listOf("Hrad Strakonice", "Zámek 1, Strakonice", "Program akcí", "Zobrazit na mapě", "Historie", "Úřední hodiny",
            "Zobrazit online detail", "Pivovar Dudák", "Přílohy", "Průvodce (PDF)", "Ceník vstupného", "Kontaktní informace",
            "Pokladna", "Kontakty", "Komentáře", "Hodnocení", "ohodnotit"
        ).forEach { assertTrue(it, screen.any { s -> s.contains(it) }) }
        assertTrue(screen.any { it.contains("Jana Nováková") })
        assertTrue(screen.any { it.contains("Opravené schody") })

        // The date row is picked by its time range, since its full text is not fixed here.
        val date = screen.first { it.contains("18–20 hod.") }
        activity.tap(date)
        // A date row starts an ACTION_INSERT intent titled with the item's name.
        app.nextStartedActivity.let { assertEquals(Intent.ACTION_INSERT, it.action); assertEquals("Hrad Strakonice", it.getStringExtra("title")) }
        activity.tap("Pokladna")
        assertEquals("tel:+420383700111", app.nextStartedActivity.dataString)
        activity.tap("Průvodce (PDF)")
        // The attachment opens with its MIME type set, here PDF.
        assertEquals("application/pdf", app.nextStartedActivity.type)

        // Share: the menu item sends the title with a deeplink.
        val menu = shadowOf(activity).optionsMenu
        val share = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Sdílet" }
        shadowOf(activity).clickMenuItem(share.itemId)
        idleUntil { app.peekNextStartedActivity() != null }
        // Sharing goes through a chooser, so the actual send intent sits in EXTRA_INTENT.
        val sent = app.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("cityguide://link?guid=101"))

        // Rating: the stars and the comment go to the rating service and come back in the comments.
        val root = activity.findViewById<android.view.View>(R.id.container)
        // single() also asserts that there is exactly one rating bar and, below, one comment
        // field.
        viewsOf(root, RatingBar::class.java).single().rating = 4f
        viewsOf(root, EditText::class.java).single().setText("Krásná vyhlídka")
        activity.tap("ohodnotit")
        // The new comment shows the rating as four stars before its text.
        activity.waitFor("★★★★ Krásná vyhlídka")

        // The hero image opens the gallery; Back returns to the detail.
        viewsOf(root, ImageView::class.java).first().performClick()
        activity.waitFor("1 / 2")
        activity.onBackPressed()
        activity.waitFor("Program akcí")

        // The call-to-action opens its link.
        activity.tap("Program akcí")
        // The call-to-action leads to a screen showing the linked content.
        activity.waitFor("Letní koncert na nádvoří")
    }

    @Test
    fun plainTextLinksDial() {
        val activity = launch("cityguide://link?guid=102")
        activity.waitFor("Vstupenky")
        // Each link span of this text is then fired directly, in order, instead of tapping a
        // position in the text.
        val text = findText(activity.findViewById(R.id.container), activity.screen().first { it.startsWith("Vstupenky") }) as TextView
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).forEach { it.onClick(text) }
        // All started intents are drained into a set, so their order does not matter.
        val opened = generateSequence { app.nextStartedActivity }.map { it.dataString }.toSet()
        assertTrue(opened.toString(), opened.containsAll(listOf("tel:+420383700111", "mailto:info@hrad.example")))
    }

    @Test
    fun byGuidMissingGuidAndUnknownContactType() {
        val activity = launch()
        // A contact of an unknown type is left out; the rest of the item shows.
        val item = db.itemDao().loadByGuidOrUrl(103, null)!!
        // The contact is added only to this in-memory item, which is then shown directly.
        item.contacts += Contact().apply { type = 4; value = "strakonice.pivo" }
        activity.navigator.navigateToDetail(item)
        activity.waitFor("Pivovarská restaurace")
        // The known phone contact still shows, while the unknown-type value does not.
        assertTrue(activity.screen().contains("+420383700200") && !activity.screen().contains("strakonice.pivo"))
        // Navigation by guid alone loads the item itself.
        activity.navigator.navigateToDetail(guid = 104L, sectionColor = 0)
        activity.waitFor("Expozice dudáctví")
        // An unknown guid shows a toast and leaves the previous detail on screen.
        activity.navigator.navigateToDetail(guid = 9999L, sectionColor = 0)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Požadovaný obsah bohužel není k dispozici." })
        assertTrue(idleUntil { activity.screen().any { it.contains("Expozice dudáctví") } })
    }
}
