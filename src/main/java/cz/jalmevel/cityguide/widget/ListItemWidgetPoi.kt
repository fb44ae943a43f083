package cz.jalmevel.cityguide.widget

import android.widget.ImageView
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.et_kutils.getDp

/** A POI row: its thumbnail (iconUrl, a stored path or url) or its icon, and its title. */
class ListItemWidgetPoi : BasicButtonWidget() {
    var icon: Icon? = null
    var titleText: String?
        get() = title
        set(value) { title = value }
    var iconTintColor: Int?
        get() = tintColor
        set(value) { tintColor = value }

    init {
        iconSize = getDp(40)
    }

    override fun showIcon(view: ImageView) {
        icon?.let { view.setImageDrawable(it.drawable) } ?: loadImage(view, iconUrl)
    }
}
