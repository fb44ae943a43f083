/*
 * Reads and writes a CityguidePreparatorResponse as XML through TikXml. Reading handles the root's
 * attributes first. Each attribute is skipped, or rejected when the config asks for exceptions on
 * unread XML and the name does not start with xmlns. Each child element is then routed by its tag
 * name to a binder registered in init. The binder asks the config for the adapter of its field's
 * type and stores the result on the new instance. Writing opens the root element, emits the
 * non-null fields in a fixed order and closes it.
 */
package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import cz.jalmevel.et_importer.data.model.AttributeDataTypesXml
import cz.jalmevel.et_importer.data.model.Commands
import java.io.IOException

/**
 * TikXml type adapter for [CityguidePreparatorResponse]; TikXml finds it by its class name.
 */
class `CityguidePreparatorResponse$$TypeAdapter` : TypeAdapter<CityguidePreparatorResponse?> {
    /**
     * Keyed by the child's tag name and filled once in init; fromXml only reads it, so every tag
     * it should map must be registered there.
     */
    private val childElementBinders: MutableMap<String, ChildElementBinder<CityguidePreparatorResponse?>?> =
            HashMap()

    init {
        childElementBinders["entities"] = object : ChildElementBinder<CityguidePreparatorResponse?> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: CityguidePreparatorResponse?) {
                // If the config has no Entities adapter, the ?. call yields null and the field is
                // set to null; value is never null here because fromXml passes its fresh instance.
                value?.entities = config.getTypeAdapter<Entities>(Entities::class.java)?.fromXml(reader, config)
            }
        }
        childElementBinders["attributeDataTypes"] =
                object : ChildElementBinder<CityguidePreparatorResponse?> {
                    @Throws(IOException::class)
                    override fun fromXml(
                            reader: XmlReader,
                            config: TikXmlConfig,
                            value: CityguidePreparatorResponse?
                    ) {
                        // Same pattern as entities: the AttributeDataTypesXml adapter reads the
                        // element's content, and the loop in fromXml closes the element
                        // afterwards.
                        value?.attributeDataTypes =
                                config.getTypeAdapter<AttributeDataTypesXml>(AttributeDataTypesXml::class.java)
                                        ?.fromXml(reader, config)
                    }
                }
        childElementBinders["commands"] = object : ChildElementBinder<CityguidePreparatorResponse?> {
            @Throws(IOException::class)
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: CityguidePreparatorResponse?) {
                value?.commands = config.getTypeAdapter<Commands>(Commands::class.java)?.fromXml(reader, config)
            }
        }
    }

    /**
     * Never returns null; input with no matching children yields an instance whose three fields
     * all stay null.
     */
    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): CityguidePreparatorResponse? {
        val instance = CityguidePreparatorResponse()
        // Attributes must be drained before child elements can be read. Example: xmlns:foo is
        // always skipped, while id="1" throws when exceptionOnUnreadXml is on and is skipped when
        // it is off.
        while (reader.hasAttribute()) {
            val attributeName = reader.nextAttributeName()
            // Attributes are not mapped. Skip all!
            if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
                throw IOException(
                        "Could not map the xml attribute with the name '" + attributeName + "' at path "
                                + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? "
                                + "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                )
            }
            reader.skipAttributeValue()
        }
        // Runs until the root has no child element and no text left; only the final branch leaves
        // the loop, apart from the exceptions.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val childElementName = reader.nextElementName()
                // The lookup is exact and case-sensitive, so <Entities> does not reach the
                // entities binder and is treated as unknown.
                val childElementBinder = childElementBinders[childElementName]
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, config, instance)
                    // The binder reads only the child's content, so the child is closed here
                    // before the next sibling is examined.
                    reader.endElement()
                } else {
                    if (config.exceptionOnUnreadXml()) {
                        throw IOException(
                                "Could not map the xml element with the tag name <" + childElementName + "> at path '"
                                        + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? "
                                        + "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                        )
                    } else {
                        // With exceptions off, an unknown tag is skipped together with its content
                        // and parsing continues with the next sibling.
                        reader.skipRemainingElement()
                    }
                }
            } else if (reader.hasTextContent()) {
                // Text directly inside the root maps to no field, so it is handled like an unknown
                // element: an error or a skip.
                if (config.exceptionOnUnreadXml()) {
                    throw IOException(
                            "Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? "
                                    + "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build()."
                    )
                } else {
                    reader.skipTextContent()
                }
            } else {
                // Reached once nothing readable remains; the instance holds whatever the binders
                // set.
                return instance
            }
        }
    }

    @Throws(IOException::class)
    override fun toXml(
            writer: XmlWriter, config: TikXmlConfig, value: CityguidePreparatorResponse?,
            elementName: String?
    ) {
        // A null value produces no output at all, not even an empty element.
        if (value == null) {
            return
        }
        // Without an explicit name, the root is written as cityguidePreparatorResponse.
        if (elementName == null) {
            writer.beginElement("cityguidePreparatorResponse")
        } else {
            writer.beginElement(elementName)
        }
        // Write properties
        if (value.entities != null) {
            // Children are written as entities, attributeDataTypes, commands, which differs from
            // the field order in the class; if the config lacks an adapter, that child is left
            // out.
            config.getTypeAdapter<Entities>(Entities::class.java)
                    ?.toXml(writer, config, value.entities, "entities")
        }
        if (value.attributeDataTypes != null) {
            config.getTypeAdapter<AttributeDataTypesXml>(AttributeDataTypesXml::class.java)
                    ?.toXml(writer, config, value.attributeDataTypes, "attributeDataTypes")
        }
        if (value.commands != null) {
            config.getTypeAdapter<Commands>(Commands::class.java)
                    ?.toXml(writer, config, value.commands, "commands")
        }
        // Closes the root opened above, which every non-null value reaches.
        writer.endElement()
    }
}
