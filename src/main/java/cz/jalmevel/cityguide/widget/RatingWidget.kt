/*
 * Two widgets over the rating service: one shows the average with a star bar and a comment field,
 * and the other lists the comments. Each builds its view in createView, keeps references to the
 * child views, and then calls refresh. refresh loads the rating on a background thread and fills
 * the view on the main thread, and it does nothing before the view exists.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import cz.jalmevel.cityguide.utils.RatingApi
import cz.jalmevel.et_kutils.widgetBase.Widget

/** The average rating of a guid, with stars to pick and a comment to type. */
class RatingWidget(val guid: String) : Widget() {
    private var summary: TextView? = null
    private var bar: RatingBar? = null
    private var input: EditText? = null

    /**
     * Returns the bar's value once the bar exists. Before that, the backing field holds a preset
     * value, which createView copies onto the bar.
     */
    var selectedRating: Int = 0
        get() = bar?.rating?.toInt() ?: field
    var comment: String = ""
        get() = input?.text?.toString() ?: field

    override fun createView(parent: ViewGroup): View = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        summary = W.label(context, "Načítám hodnocení…").also { addView(it) }
        bar = RatingBar(context).apply {
            numStars = 5
            // With whole-star steps, toInt in selectedRating drops no fraction.
            stepSize = 1f
            rating = selectedRating.toFloat()
        }
        addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        input = EditText(context).apply {
            hint = "Komentář"
            setText(comment)
        }
        addView(input)
        refresh()
    }

    fun refresh() {
        val view = summary ?: return
        // A failed load reaches this callback as null and is shown as the error text.
        inBackground({ RatingApi.load(guid) }) { rating ->
            view.text = if (rating == null) "Hodnocení nelze načíst" else "Průměr %.1f z 5 (%d hodnocení)".format(rating.average, rating.count)
        }
    }
}

/** The comments given with the ratings of a guid. */
class RatingCommentaryWidget : Widget() {
    var guid: String = ""
    private var list: LinearLayout? = null

    override fun createView(parent: ViewGroup): View = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        list = this
        refresh()
    }

    fun refresh() {
        val list = list ?: return
        inBackground({ RatingApi.load(guid) }) { rating ->
            list.removeAllViews()
            rating?.comments?.forEach { list.addView(W.commentView(list.context, it.author, "★".repeat(it.rating) + " " + it.text)) }
            // This also runs when loading failed, because rating is then null and no comments were
            // added.
            if (list.childCount == 0) list.addView(W.label(list.context, "Zatím žádné komentáře"))
        }
    }
}
