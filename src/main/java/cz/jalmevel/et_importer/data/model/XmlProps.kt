package cz.jalmevel.et_importer.data.model

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import java.io.IOException
import kotlin.reflect.KMutableProperty1

/** Helpers of the hand-written TikXml adapters: a property read from and written to an attribute or a text child. */
class XmlProp<T>(val name: String, val get: (T) -> String?, val set: (T, String) -> Unit)

fun <T, V> KMutableProperty1<T, V>.xml(
    parse: (String) -> V, name: String = this.name, format: (V) -> String? = { it?.toString() }
) = XmlProp<T>(name, { format(get(it)) }, { o, v -> set(o, parse(v)) })

fun <T> KMutableProperty1<T, String?>.xml(name: String = this.name) = xml({ it }, name)

// TikXml 0.8.13 neither decodes entities when reading nor escapes when writing: done here.
private val entity = Regex("&(lt|gt|amp|quot|apos|#x[0-9a-fA-F]+|#[0-9]+);")

private fun unescapeXml(s: String): String = s.replace(entity) {
    when (val e = it.groupValues[1]) {
        "lt" -> "<"
        "gt" -> ">"
        "amp" -> "&"
        "quot" -> "\""
        "apos" -> "'"
        else -> String(Character.toChars(if (e[1] == 'x') e.substring(2).toInt(16) else e.substring(1).toInt()))
    }
}

private fun escapeXml(s: String): String =
    s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

private fun unread(what: String, reader: XmlReader): Nothing = throw IOException(
    "Could not map the xml $what at path '${reader.path}' to java class. "
            + "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
)

/**
 * Reads the attributes and children of the element just begun into [obj]: [attrs] from attributes,
 * [texts] from text-only children, other children through [child] (true when it read them).
 * Anything else throws with exceptionOnUnreadXml on and is skipped with it off.
 */
fun <T> XmlReader.readInto(
    config: TikXmlConfig, obj: T, attrs: List<XmlProp<T>>, texts: List<XmlProp<T>> = emptyList(),
    child: (String) -> Boolean = { false }
): T {
    val strict = config.exceptionOnUnreadXml()
    while (hasAttribute()) {
        val name = nextAttributeName()
        val value = nextAttributeValue()
        val prop = attrs.firstOrNull { it.name == name }
        if (prop != null) prop.set(obj, unescapeXml(value))
        else if (strict && !name.startsWith("xmlns")) unread("attribute '$name'", this)
    }
    while (true) {
        if (hasElement()) {
            beginElement()
            val name = nextElementName()
            val prop = texts.firstOrNull { it.name == name }
            if (prop != null) {
                var text = ""
                readText(config) { text += it }
                prop.set(obj, unescapeXml(text))
                endElement()
            } else if (child(name)) {
                endElement()
            } else if (strict) {
                unread("element <$name>", this)
            } else {
                skipRemainingElement()
            }
        } else if (hasTextContent()) {
            if (strict) unread("text content", this) else skipTextContent()
        } else {
            return obj
        }
    }
}

/** Reads the text of the element just begun. */
private fun XmlReader.readText(config: TikXmlConfig, onText: (String) -> Unit) {
    while (hasAttribute()) {
        val name = nextAttributeName()
        skipAttributeValue()
        if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) unread("attribute '$name'", this)
    }
    while (true) {
        if (hasTextContent()) onText(nextTextContent())
        else if (hasElement()) {
            if (config.exceptionOnUnreadXml()) unread("element", this)
            beginElement(); nextElementName(); skipRemainingElement()
        } else return
    }
}

/** Writes [obj] as element [name]: [attrs] as attributes, [texts] as text children, then [children]. */
fun <T> XmlWriter.writeElement(
    name: String, obj: T, attrs: List<XmlProp<T>>, texts: List<XmlProp<T>> = emptyList(),
    children: XmlWriter.() -> Unit = {}
) {
    beginElement(name)
    attrs.forEach { p -> p.get(obj)?.let { attribute(p.name, escapeXml(it)) } }
    texts.forEach { p -> p.get(obj)?.let { beginElement(p.name).textContent(escapeXml(it)).endElement() } }
    children()
    endElement()
}
