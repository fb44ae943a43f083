/*
 * An Item row together with its dates, contacts and attributes. Room fills these through relations
 * that match each child's itemGuid to the item's guid.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.preparator.Item

/** An item with its dates, contacts and attributes (Room relations). */
class ItemFull : Item() {
    @Relation(parentColumn = "guid", entityColumn = "itemGuid")
    var dates: List<Date> = emptyList()
    @Relation(parentColumn = "guid", entityColumn = "itemGuid")
    var contacts: List<Contact> = emptyList()
    @Relation(parentColumn = "guid", entityColumn = "itemGuid")
    var attributes: List<Attribute> = emptyList()
}
