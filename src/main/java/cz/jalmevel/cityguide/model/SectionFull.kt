package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Item

/** A section with its items (Room relation). */
class SectionFull : SectionBrief() {
    @Relation(parentColumn = "guid", entityColumn = "sectionGuid", entity = Item::class)
    var items: List<ItemFull>? = null
}
