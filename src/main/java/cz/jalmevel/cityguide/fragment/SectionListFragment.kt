/*
 * Lists the items of the section passed in the arguments as buttons tinted with the section
 * colour, and a tap opens that item's detail. onCreate sets the title and colour before showData
 * runs. On every change to the section's items, the Room LiveData observer rebuilds the whole
 * widget model and then hides the loading indicator.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.colorInt
import cz.jalmevel.cityguide.db
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel

/** A section's items ("BUNDLE_KEY_SECTION"); a tap opens the item's detail. */
class SectionListFragment : SectionWidgetFragment() {

    private val section by lazy { arguments?.getSerializable("BUNDLE_KEY_SECTION") as SectionBrief }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null section title keeps the title that is already set.
        sectionTitle = section.title ?: sectionTitle
        sectionColor = section.colorInt()
    }

    override fun showData() {
        db.itemDao().loadFullsBySection(section.guid).observe(viewLifecycleOwner, Observer { items ->
            val model = MyDynamicWidgetListModel()
            items.forEach { item ->
                model.add(W.basicButtonWidget().apply {
                    title = item.title ?: ""
                    iconUrl = item.iconUrl
                    tintColor = sectionColor
                    onClickListener = View.OnClickListener { navigator?.navigateToDetail(item, sectionColor) }
                })
            }
            w.adapter?.updateData(model)
            w.hideLoading()
        })
    }
}
