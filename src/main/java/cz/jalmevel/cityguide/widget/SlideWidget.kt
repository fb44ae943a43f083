/*
 * Builds a horizontally scrolling row with one image view per item. Each image is sized at 3:2
 * from the widget's height and clipped to a rounded rectangle. spaceBetwenImagesPx is read while
 * the view is built, so it must be set before createView runs. cornerRadiusPx is read each time an
 * outline is computed.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import cz.jalmevel.et_kutils.widgetBase.Widget

/** A horizontal strip of rounded images (stored path, else url), each with its click listener. */
class SlideWidget(private val items: List<SliderItem>) : Widget() {
    var cornerRadiusPx = 0f
    var spaceBetwenImagesPx = 0

    class SliderItem(
        val title: String,
        val link: String,
        val icon: String?,
        val image: String?,
        val path: String?,
        val onClickListener: View.OnClickListener?
    )

    override fun createView(parent: ViewGroup): View = HorizontalScrollView(parent.context).apply {
        val row = LinearLayout(context)
        /**
         * When heightPx is unset the height is 0, so every image gets a 0×0 layout size and
         * nothing is visible. With heightPx 200, each image is 300×200.
         */
        val height = heightPx ?: 0
        items.forEachIndexed { i, item ->
            row.addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The outline is computed from the view's current size, so the rounding follows
                // the size that layout gives. clipToOutline below makes the corners actually clip
                // the drawn image.
                outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, cornerRadiusPx)
                }
                clipToOutline = true
                setOnClickListener(item.onClickListener)
                // A stored path takes precedence over the image url.
                loadImage(this, item.path ?: item.image)
            }, LinearLayout.LayoutParams(height * 3 / 2, height).apply { if (i > 0) leftMargin = spaceBetwenImagesPx })
        }
        addView(row)
    }
}
