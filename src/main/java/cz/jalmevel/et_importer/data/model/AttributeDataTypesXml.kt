/*
 * TikXml type adapter for a list of attributeDataType elements, written by hand on top of the
 * XmlProps helpers. fromXml reads a root with no attributes of its own. Each attributeDataType
 * child goes to readInto with typeProps, which maps type (parsed as Int) and name. toXml writes
 * the same shape back. Any other child either throws or is skipped, depending on
 * exceptionOnUnreadXml.
 */
package cz.jalmevel.et_importer.data.model

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.TypeAdapter

/** The attribute types the preparator declares: <attributeDataType type="1" name="SLIDER_IMAGE"/>. */
class AttributeDataTypesXml {
    var types: MutableList<AttributeDataType> = mutableListOf()
}

class AttributeDataType(var type: Int = 0, var name: String? = null)

/**
 * type is parsed with String::toInt, so a non-numeric value throws NumberFormatException. A
 * missing attribute leaves the default 0.
 */
private val typeProps = listOf(AttributeDataType::type.xml(String::toInt), AttributeDataType::name.xml())

class `AttributeDataTypesXml$$TypeAdapter` : TypeAdapter<AttributeDataTypesXml> {
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): AttributeDataTypesXml {
        val value = AttributeDataTypesXml()
        // The root takes no attributes. The lambda returns true only for the children it read, and
        // readInto then ends those elements.
        return reader.readInto(config, value, emptyList()) { name ->
            if (name == "attributeDataType") {
                value.types.add(reader.readInto(config, AttributeDataType(), typeProps))
                true
            } else false
        }
    }

    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: AttributeDataTypesXml?, elementName: String?) {
        // A null value writes nothing.
        value ?: return
        writer.writeElement(elementName ?: "attributeDataTypes", value, emptyList()) {
            value.types.forEach { writeElement("attributeDataType", it, typeProps) }
        }
    }
}
