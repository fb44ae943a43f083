// The item detail's view model: the item by guid and its POIs by url, from Room.
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.db
import cz.jalmevel.cityguide.model.ItemFull

class CityguideViewModel : ViewModel() {
    val itemGuid = MutableLiveData<Long>()
    val itemEager: LiveData<ItemFull?> = Transformations.switchMap(itemGuid) { db.itemDao().loadFullByGuid(it) }

    val itemPoisUrls = MutableLiveData<List<String>>()
    val itemPois: LiveData<List<ItemFull>> = Transformations.switchMap(itemPoisUrls) { db.itemDao().loadFullsByUrls(it) }
}
