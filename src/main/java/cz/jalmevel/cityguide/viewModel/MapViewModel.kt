package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.db
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull

/** What a section map shows: its sections (with items), the items loaded by guid, and the GPX path. */
class MapViewModel : ViewModel() {
    val itemGuids = MutableLiveData<ArrayList<Long>>()
    val itemsEager: LiveData<List<ItemFull>> = Transformations.switchMap(itemGuids) { db.itemDao().loadFullsByGuids(it) }
    val gpxPath = MutableLiveData<String>()

    var filteredSections: LiveData<List<SectionFull>>? = null
}
