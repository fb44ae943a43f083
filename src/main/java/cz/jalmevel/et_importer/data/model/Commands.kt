/*
 * TikXml type adapter for the commands list, following the same pattern as the attribute types
 * adapter. fromXml reads each command child's type and guid into Commands.commands in document
 * order. toXml writes them back under "commands" unless another element name is given.
 */
package cz.jalmevel.et_importer.data.model

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.TypeAdapter

/** Preparator commands, carried out before the entities are stored: <command type="delete" guid="N"/>. */
class Commands {
    var commands: MutableList<Command> = mutableListOf()
}

class Command(var type: String? = null, var guid: Long = 0)

/**
 * guid is parsed with toLong, so a non-numeric value throws. A missing attribute leaves 0.
 */
private val commandProps = listOf(Command::type.xml(), Command::guid.xml(String::toLong))

class `Commands$$TypeAdapter` : TypeAdapter<Commands> {
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): Commands {
        val value = Commands()
        return reader.readInto(config, value, emptyList()) { name ->
            if (name == "command") {
                // Each command child is read and appended, which keeps document order.
                value.commands.add(reader.readInto(config, Command(), commandProps))
                true
            } else false
        }
    }

    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: Commands?, elementName: String?) {
        value ?: return
        writer.writeElement(elementName ?: "commands", value, emptyList()) {
            value.commands.forEach { writeElement("command", it, commandProps) }
        }
    }
}
