/*
 * Converts an HTML string into a JSON array of blocks using regex matching rather than a DOM.
 * parseToString walks the BLOCK matches in order and turns the text between matches into
 * paragraphs through addParagraph. Headers become plain text, and lists keep each li's inner HTML.
 * plain strips tags through HtmlCompat for emptiness checks and header text. Because the match is
 * lazy, a nested block with the same tag ends at the first closing tag.
 */
package cz.jalmevel.et_kutils.html.parser

import androidx.core.text.HtmlCompat
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * HTML to block JSON: [{"type":"header","level":2,"text":"plain"}, {"type":"paragraph","text":"inline html"},
 * {"type":"list","ordered":false,"items":["inline html", ..]}]. Text outside h1-h6, p, ul and ol becomes paragraphs.
 */
class HTMLParser {
    fun parseToString(html: String): String {
        val blocks = JsonArray()
        var last = 0
        for (match in BLOCK.findAll(html)) {
            // Adds the text before this match as a paragraph. For example, "Hi<p>x</p>" gives
            // paragraph "Hi", then paragraph "x".
            addParagraph(blocks, html.substring(last, match.range.first))
            val tag = match.groupValues[1].lowercase()
            val inner = match.groupValues[2]
            when {
                tag.startsWith("h") -> blocks.add(JsonObject().apply {
                    addProperty("type", "header")
                    // tag[1] is the heading digit, so "h2" gives level 2.
                    addProperty("level", tag[1].digitToInt())
                    addProperty("text", plain(inner))
                })
                tag == "p" -> addParagraph(blocks, inner)
                else -> blocks.add(JsonObject().apply {
                    addProperty("type", "list")
                    addProperty("ordered", tag == "ol")
                    // Each li's contents are kept as inline HTML and trimmed.
                    add("items", JsonArray().apply { ITEM.findAll(inner).forEach { add(it.groupValues[1].trim()) } })
                })
            }
            // range.last is inclusive, so adding 1 continues right after the closing tag.
            last = match.range.last + 1
        }
        addParagraph(blocks, html.substring(last))
        return blocks.toString()
    }

    private fun addParagraph(blocks: JsonArray, html: String) {
        // Skips fragments that contain only whitespace or markup.
        if (plain(html).isEmpty()) return
        blocks.add(JsonObject().apply {
            addProperty("type", "paragraph")
            addProperty("text", html.trim())
        })
    }

    private fun plain(html: String) = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

    companion object {
        private val OPTIONS = setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
        // The \1 backreference requires the closing tag to match the opening one. \b keeps tags
        // such as <pre> from matching p. DOT_MATCHES_ALL lets content span lines.
        private val BLOCK = Regex("<(h[1-6]|p|ul|ol)\\b[^>]*>(.*?)</\\1\\s*>", OPTIONS)
        private val ITEM = Regex("<li\\b[^>]*>(.*?)</li\\s*>", OPTIONS)
    }
}
