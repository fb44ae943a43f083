/*
 * Reads and writes the preparator entities XML for TikXml by hand. Each entity has one property
 * list that maps XML values onto its Kotlin properties through the xml() helpers. fromXml walks
 * the root's children, reading each section element with sectionProps and passing each item
 * element to readItem, which gathers the nested dates, contacts and attributes and then links them
 * to the item. toXml uses the same lists, so its output has the shape that fromXml reads.
 */
package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_importer.data.model.readInto
import cz.jalmevel.et_importer.data.model.writeElement
import cz.jalmevel.et_importer.data.model.xml
import java.text.SimpleDateFormat
import java.util.TimeZone

/** ISO 8601 with offset, e.g. 2024-06-01T18:00:00+02:00. */
private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").apply { timeZone = TimeZone.getTimeZone("Europe/Prague") }

/**
 * String::toLong and String::toInt throw on malformed text, such as an empty guid.
 */
private val sectionProps = listOf(
    Section::guid.xml(String::toLong), Section::type.xml(String::toInt), Section::title.xml(),
    Section::color.xml(), Section::url.xml(), Section::iconUrl.xml()
)
/**
 * iconUrl is non-null, so it gets an explicit identity parser. thumbnailPath is read from
 * "thumbnail" into a Path and written back as its value.
 */
private val itemProps = listOf(
    Item::guid.xml(String::toLong), Item::sectionGuid.xml(String::toLong), Item::title.xml(),
    Item::place.xml(), Item::url.xml(), Item::iconUrl.xml({ it }),
    Item::thumbnailPath.xml({ Path(it) }, "thumbnail", { it?.value }),
    Item::latitude.xml(String::toDouble), Item::longitude.xml(String::toDouble)
)
private val itemTexts = listOf(Item::text.xml(), Item::textJson.xml(), Item::textHtml.xml(), Item::time.xml())
/**
 * Each parse and each format builds a new formatter. Because the text carries its offset,
 * "2024-06-01T18:00:00+02:00" is the instant 16:00 UTC, and writing renders it in Prague time.
 */
private val dateProps = listOf(
    Date::startDate.xml({ dateFormat().parse(it) }, "start", { it?.let { d -> dateFormat().format(d) } }),
    Date::endDate.xml({ dateFormat().parse(it) }, "end", { it?.let { d -> dateFormat().format(d) } })
)
/**
 * Contacts carry no id in the XML; Room generates it on insert.
 */
private val contactProps = listOf(Contact::type.xml(String::toInt), Contact::value.xml(), Contact::title.xml())
private val attributeProps = listOf(
    Attribute::guid.xml(String::toLong), Attribute::type.xml(String::toInt), Attribute::value.xml(),
    Attribute::text.xml(), Attribute::url.xml(), Attribute::path.xml({ Path(it) }, "path", { it?.value })
)

/**
 * TikXml adapter for [Entities]: <section .../> and <item ...> elements; an item holds <text>, <textJson>,
 * <textHtml>, <time> and <date start end/>, <contact type value title/>, <attribute guid type value text url path/>.
 */
class `Entities$$TypeAdapter` : TypeAdapter<Entities> {
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): Entities {
        val value = Entities()
        // The lambda returns true for a child it consumed and false for any other child name,
        // which leaves that child to readInto.
        return reader.readInto(config, value, emptyList()) { name ->
            when (name) {
                "section" -> value.sections.add(reader.readInto(config, Section(), sectionProps))
                "item" -> value.items.add(readItem(reader, config))
                else -> return@readInto false
            }
            true
        }
    }

    private fun readItem(reader: XmlReader, config: TikXmlConfig): ItemFull {
        val item = ItemFull()
        val dates = mutableListOf<Date>()
        val contacts = mutableListOf<Contact>()
        val attributes = mutableListOf<Attribute>()
        // Children go into local lists and are attached to the item only after the whole element
        // has been read.
        reader.readInto(config, item, itemProps, itemTexts) { name ->
            when (name) {
                "date" -> dates.add(reader.readInto(config, Date(), dateProps))
                "contact" -> contacts.add(reader.readInto(config, Contact(), contactProps))
                "attribute" -> attributes.add(reader.readInto(config, Attribute(), attributeProps))
                else -> return@readInto false
            }
            true
        }
        // The import's per-item deletes and Room's relations find these rows only through this
        // link, since the child elements never set itemGuid themselves.
        dates.forEach { it.itemGuid = item.guid }
        contacts.forEach { it.itemGuid = item.guid }
        attributes.forEach { it.itemGuid = item.guid }
        item.dates = dates
        item.contacts = contacts
        item.attributes = attributes
        return item
    }

    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: Entities?, elementName: String?) {
        // A null value writes nothing, not even an empty element.
        value ?: return
        // Without an element name, the root is written as "entities".
        writer.writeElement(elementName ?: "entities", value, emptyList()) {
            value.sections.forEach { writeElement("section", it, sectionProps) }
            value.items.forEach { item ->
                writeElement("item", item, itemProps, itemTexts) {
                    item.dates.forEach { writeElement("date", it, dateProps) }
                    item.contacts.forEach { writeElement("contact", it, contactProps) }
                    item.attributes.forEach { writeElement("attribute", it, attributeProps) }
                }
            }
        }
    }
}
