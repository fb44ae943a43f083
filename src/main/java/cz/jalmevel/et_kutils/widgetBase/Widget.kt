package cz.jalmevel.et_kutils.widgetBase

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cz.jalmevel.et_kutils.Defaults

/** One row of a widget list: a view built in code, placed with this padding (as margins), size and click listener. */
abstract class Widget {
    var paddingTopPx: Int = Defaults.paddingTop
    var paddingBottomPx: Int = Defaults.paddingBottom
    var paddingLeftPx: Int = Defaults.paddingLeft
    var paddingRightPx: Int = Defaults.paddingRight
    var heightPx: Int? = null
    var widthPx: Int? = null
    var onClickListener: View.OnClickListener? = null

    abstract fun createView(parent: ViewGroup): View

    fun buildView(parent: ViewGroup): View = createView(parent).apply {
        layoutParams = LinearLayout.LayoutParams(widthPx ?: ViewGroup.LayoutParams.MATCH_PARENT, heightPx ?: ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(paddingLeftPx, paddingTopPx, paddingRightPx, paddingBottomPx)
        }
        onClickListener?.let { setOnClickListener(it) }
    }
}
