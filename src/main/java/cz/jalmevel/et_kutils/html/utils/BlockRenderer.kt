/*
 * Turns block JSON from HTMLParser back into widgets. A header becomes a TextWidget sized by its
 * level, and a paragraph becomes a TextWidgetWithChromeTab holding HTML spans. A list becomes one
 * such widget per item, each prefixed with a number or a bullet. Unknown block types produce
 * nothing.
 */
package cz.jalmevel.et_kutils.html.utils

import androidx.core.text.HtmlCompat
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.Widget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab

/** Block JSON (see HTMLParser) to widgets: headers as larger texts, paragraphs and list items as linked texts. */
object BlockRenderer {
    /**
     * Any RuntimeException while reading, such as malformed JSON or a missing key, yields an empty
     * list for the whole document rather than a partial one.
     */
    fun getWidgetsFromJson(json: String): List<Widget> = try {
        JsonParser.parseString(json).asJsonArray.flatMap { element ->
            val block = element.asJsonObject
            when (block.get("type").asString) {
                "header" -> listOf(TextWidget().apply {
                    text = block.get("text").asString
                    // Levels 1 to 3 map to 26, 22 and 20 dp. Any other level, for example 4 (index
                    // 3), falls back to 17 dp.
                    textSizePx = getDp(HEADER_SIZES.getOrElse(block.get("level").asInt - 1) { 17f })
                })
                "paragraph" -> listOf(linked(block.get("text").asString))
                "list" -> list(block)
                else -> emptyList()
            }
        }
    } catch (e: RuntimeException) {
        emptyList()
    }

    private val HEADER_SIZES = listOf(26f, 22f, 20f)

    private fun list(block: JsonObject): List<Widget> {
        // A missing "ordered" key counts as an unordered list.
        val ordered = block.get("ordered")?.asBoolean == true
        return block.getAsJsonArray("items").mapIndexed { i, item ->
            linked((if (ordered) "${i + 1}. " else "• ") + item.asString).apply {
                paddingTopPx = getDp(2)
                paddingBottomPx = getDp(2)
            }
        }
    }

    private fun linked(html: String) = TextWidgetWithChromeTab().apply {
        text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        linespacingMultiplier = 1.5f
    }
}
