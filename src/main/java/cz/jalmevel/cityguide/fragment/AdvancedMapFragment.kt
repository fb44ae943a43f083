package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.colorInt
import cz.jalmevel.cityguide.db
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief

/** The `mapbox` route: a section's items on the section map. */
object AdvancedMapFragment {
    fun newInstance(section: SectionBrief): SectionMapFragment {
        // Read here, synchronously, so the map has its items when the style loads.
        val items = ArrayList<ItemFull>()
        db.query("SELECT guid FROM Item WHERE sectionGuid = ?", arrayOf(section.guid)).use { cursor ->
            while (cursor.moveToNext()) db.itemDao().loadByGuidOrUrl(cursor.getLong(0), null)?.let { items.add(it) }
        }
        return SectionMapFragment.newInstance(items = items, sectionTitle = section.title ?: "",
                sectionColor = section.colorInt())
    }
}

/** The `feelingMap` route: the same map of the section's items. */
object FeelingMapFragment {
    fun newInstance(section: SectionBrief) = AdvancedMapFragment.newInstance(section)
}
