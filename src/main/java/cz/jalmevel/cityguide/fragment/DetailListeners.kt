// Click listeners and observers that DetailFragment wires into its widgets and view model.
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.preparator.Path
import cz.jalmevel.cityguide.utils.CityguideDateUtils
import cz.jalmevel.cityguide.utils.RatingApi
import cz.jalmevel.cityguide.utils.absolutizeUrlIfConfigured
import cz.jalmevel.cityguide.widget.RatingCommentaryWidget
import cz.jalmevel.cityguide.widget.RatingWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.cityguide.widget.inBackground
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.EtColorRes
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.Widget
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel


typealias PhotoSelected = Triple<Long, String, String?>?

/** Shares the first item that arrives (title and deeplink), then stops observing. */
fun shareObserver(fragment: DetailFragment): Observer<ItemFull?> = object : Observer<ItemFull?> {
    override fun onChanged(item: ItemFull?) {
        item ?: return
        fragment.viewModel.itemEager.removeObserver(this)
        val link = "${c.deeplinkUrl}/?link=cityguide://link?guid=${item.guid}" +
            "&apn=${appContext.packageName}&ibi=${c.iosPackage}&ofl=${c.deeplinkFallbackUrl}"
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, item.title ?: "")
            putExtra(Intent.EXTRA_TEXT, listOfNotNull(item.title, link).joinToString("\n"))
        }
        fragment.activity?.startActivity(Intent.createChooser(send, "Sdílet"))
    }
}

/** The item loaded by guid: rendered like showData does it, or a toast and back when it is missing. */
fun itemEagerObserver(fragment: DetailFragment) = Observer<ItemFull?> { item ->
    if (item == null) {
        Toast.makeText(appContext, "Požadovaný obsah bohužel není k dispozici.", Toast.LENGTH_SHORT).show()
        fragment.activity?.onBackPressed()
        return@Observer
    }
    val poisUrls = fragment.extractAttrs(item, AttributeType.POIS).firstOrNull()?.value?.split(',')?.map { it.trim() }
    if (poisUrls.isNullOrEmpty()) {
        fragment.logic(item)
    } else {
        fragment.viewModel.itemPoisUrls.postValue(poisUrls)
        fragment.viewModel.itemPois.observe(fragment, Observer<List<ItemFull>> { pois -> fragment.logic(item, pois) })
    }
}

fun dateClickListener(date: Date, model: MyDynamicWidgetListModel, fragment: DetailFragment, item: ItemFull,
                      photoSelected: PhotoSelected, poisItems: List<ItemFull>?) = View.OnClickListener {
    val context = fragment.activity ?: return@OnClickListener
    IntentUtils.startSafe(context, CityguideDateUtils.addToCalIntent(item, date))
}

/** Called through lets(longitude, latitude, …): adds the place row whose tap shows the map. */
fun locationLambda(model: MyDynamicWidgetListModel, hasGpx: Boolean, fragment: DetailFragment, item: ItemFull,
                   photoSelected: PhotoSelected, poisItems: List<ItemFull>?): (Double, Double) -> Unit = { lng, lat ->
    val rowTitle = item.place?.trim()?.ifBlank { null } ?: "$lat, $lng"
    model.add(
        W.basicButtonWidget().apply {
            iconUrl = "assets://poi"
            tintColor = fragment.sectionColor
            textColor = EtColorRes(R.color.gray_darker)
            title = rowTitle
            onClickListener = View.OnClickListener { fragment.showMap(rowTitle, item) }
        }
    )
}

fun ctaClickListener(activity: FragmentActivity, url: String, attribute: Attribute, model: MyDynamicWidgetListModel,
                     fragment: DetailFragment, item: ItemFull, photoSelected: PhotoSelected, poisItems: List<ItemFull>?) =
    View.OnClickListener { (activity as? MainActivity)?.navigator?.openUrl(url) }

fun mapClickListener(pathAttribute: Path, model: MyDynamicWidgetListModel, fragment: DetailFragment, item: ItemFull,
                     photoSelected: PhotoSelected, poisItems: List<ItemFull>?) = View.OnClickListener {
    fragment.showMap(item.title ?: "Mapa", pathAttribute.value!!, poisItems?.let { ArrayList(it) })
}

fun onlineDetailClickListener(activity: FragmentActivity, widget: Widget, url: String, model: MyDynamicWidgetListModel,
                              fragment: DetailFragment, item: ItemFull, photoSelected: PhotoSelected, poisItems: List<ItemFull>?) =
    View.OnClickListener { ChromeTabUtils.launch(absolutizeUrlIfConfigured(url), fragment.sectionColor) }

fun poiClickListener(poi: ItemFull, model: MyDynamicWidgetListModel, fragment: DetailFragment, item: ItemFull,
                     photoSelected: PhotoSelected, poisItems: List<ItemFull>?) =
    View.OnClickListener { fragment.navigator?.navigateToDetail(poi) }

/** Sends the chosen rating and comment off the main thread, then reloads both widgets. */
fun ratingClickListener(rating: RatingWidget, commentary: RatingCommentaryWidget, attr: Attribute, model: MyDynamicWidgetListModel,
                        fragment: DetailFragment, item: ItemFull, photoSelected: PhotoSelected, poisItems: List<ItemFull>?) =
    View.OnClickListener {
        val guid = attr.value ?: return@OnClickListener
        val selected = rating.selectedRating
        val comment = rating.comment
        inBackground({ RatingApi.send(guid, selected, comment) }) { sent ->
            if (sent == null) {
                Toast.makeText(appContext, "Hodnocení se nepodařilo odeslat.", Toast.LENGTH_SHORT).show()
            } else {
                rating.refresh()
                commentary.refresh()
            }
        }
    }

/** Business cards by their text, then by their value. */
val businessCardComparator: Comparator<Attribute> = compareBy<Attribute>({ it.text }, { it.value })
