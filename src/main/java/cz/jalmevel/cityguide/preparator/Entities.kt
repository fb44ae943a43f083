/*
 * Room entities that the preparator XML is read into. A response holds sections and items, and
 * each item carries its children as an ItemFull. Items are keyed by guid and point to their
 * section through sectionGuid. Dates, contacts and attributes point to their item through
 * itemGuid, which the XML adapter sets after reading.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import java.io.Serializable

/** The sections and items of a preparator response. */
class Entities {
    var sections: MutableList<Section> = mutableListOf()
    var items: MutableList<ItemFull> = mutableListOf()
}

@Entity
class Section : SectionBrief()

/** value: file name relative to the local content dir. */
class Path(var value: String? = null) : Serializable

@Entity
open class Item : Serializable {
    @PrimaryKey
    var guid: Long = 0
    var sectionGuid: Long = 0
    var title: String? = null
    var text: String? = null
    var textJson: String? = null
    var textHtml: String? = null
    var place: String? = null
    var time: String? = null
    var url: String? = null
    /**
     * Non-null and empty by default, unlike the other text fields.
     */
    var iconUrl: String = ""
    /**
     * Stored in a thumbnail_value column; a null Path leaves that column null.
     */
    @Embedded(prefix = "thumbnail_")
    var thumbnailPath: Path? = null
    var latitude: Double? = null
    var longitude: Double? = null
}

@Entity(tableName = "ItemDate")
class Date : Serializable {
    /**
     * Ids are generated, so a date has no identity of its own, and the import deletes and
     * reinserts an item's dates as a whole.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var itemGuid: Long = 0
    var startDate: java.util.Date? = null
    var endDate: java.util.Date? = null
}

/** type: 1 phone, 2 e-mail, 3 web */
@Entity
class Contact : Serializable {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var itemGuid: Long = 0
    var type: Int = 0
    var value: String? = null
    var title: String? = null
}

/** type: constant.AttributeType value */
@Entity
class Attribute : Serializable {
    @PrimaryKey
    var guid: Long = 0
    var itemGuid: Long = 0
    var type: Int = 0
    var value: String? = null
    var text: String? = null
    var url: String? = null
    @Embedded(prefix = "path_")
    var path: Path? = null
}
