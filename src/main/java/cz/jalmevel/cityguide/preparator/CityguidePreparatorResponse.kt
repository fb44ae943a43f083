/*
 * Holds the three top-level parts of the preparator's XML response; each stays null until the
 * adapter below reads a matching child element.
 */
package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.AttributeDataTypesXml
import cz.jalmevel.et_importer.data.model.Commands

@Xml
class CityguidePreparatorResponse {
    @Element
    var commands: Commands? = null
    @Element
    var entities: Entities? = null
    @Element
    var attributeDataTypes: AttributeDataTypesXml? = null
}
