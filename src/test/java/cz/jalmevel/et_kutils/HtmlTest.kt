/*
 * Runs one HTML fragment through HTMLParser into a JSON array of blocks, then through
 * BlockRenderer into text widgets, and checks both stages.
 */
package cz.jalmevel.et_kutils

import android.text.Spanned
import android.text.style.URLSpan
import com.google.gson.JsonParser
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HtmlTest {
    @Test
    fun htmlBecomesBlocksAndBlocksBecomeWidgets() {
        val json = HTMLParser().parseToString(
            "Úvod<h3>Otevírací <b>doba</b></h3><p>Viz <a href=\"/mapa\">mapu</a>.</p><ol><li>Jedna</li><li>Dvě</li></ol>")
        val blocks = JsonParser.parseString(json).asJsonArray.map { it.asJsonObject }
        // Loose text before the h3 becomes its own paragraph, and the inline bold is flattened
        // into the header text.
        assertEquals(listOf("paragraph", "header", "paragraph", "list"), blocks.map { it["type"].asString })
        assertEquals(3, blocks[1]["level"].asInt)
        assertEquals("Otevírací doba", blocks[1]["text"].asString)

        val widgets = BlockRenderer.getWidgetsFromJson(json)
        // Each ordered-list item comes out as a separate widget, numbered from 1.
        assertEquals(listOf("Úvod", "Otevírací doba", "Viz mapu.", "1. Jedna", "2. Dvě"),
            widgets.map { (it as TextWidget).text.toString() })
        // Only the block with a link gets the Chrome-tab widget, and its href is kept as a
        // URLSpan.
        assertTrue(widgets[1] !is TextWidgetWithChromeTab)
        val link = (widgets[2] as TextWidgetWithChromeTab).text as Spanned
        assertEquals("/mapa", link.getSpans(0, link.length, URLSpan::class.java).single().url)
        // Input that isn't JSON yields an empty list rather than an exception.
        assertEquals(0, BlockRenderer.getWidgetsFromJson("not json").size)
    }
}
