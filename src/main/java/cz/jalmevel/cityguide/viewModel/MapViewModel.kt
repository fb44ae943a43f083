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

    /**
     * The map sets it on its own instance, the navigate action reads it from the activity's, so
     * every instance shares the last one set.
     */
    var filteredStaff: LiveData<List<SectionFull>>?
        get() = sharedStaff
        set(value) { sharedStaff = value }

    companion object {
        private var sharedStaff: LiveData<List<SectionFull>>? = null
    }
}
