/*
 * Shows a list of Widget objects as a vertical column. The model collects widgets, the adapter
 * rebuilds the column's children from it on each updateData, and the FrameLayout stacks a scroll
 * view under a loading spinner.
 */
package cz.jalmevel.widget.dynamics

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.Widget

class MyDynamicWidgetListModel {
    val widgets = ArrayList<Widget>()

    fun add(widget: Widget) {
        widgets.add(widget)
    }

    fun addAll(list: List<Widget>) {
        widgets.addAll(list)
    }
}

class MyDynamicWidgetListAdapter(private val content: LinearLayout) {
    /** Replaces the shown rows with the model's widgets. */
    fun updateData(model: MyDynamicWidgetListModel) {
        // Old rows are removed first, so each call replaces the rows rather than appending to
        // them.
        content.removeAllViews()
        // Each widget builds its view with the column as parent, in model order.
        model.widgets.forEach { content.addView(it.buildView(content)) }
    }
}

/** A scrolling column of widget views with a centred spinner (@id/progressBar) over it. */
class MyDynamicWidgetList(context: Context) : FrameLayout(context) {
    private val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val progressBar = ProgressBar(context).apply {
        id = R.id.progressBar
        visibility = GONE
    }
    val adapter: MyDynamicWidgetListAdapter? = MyDynamicWidgetListAdapter(content)

    init {
        // A ScrollView takes one child, so it holds only the column; the spinner is added after
        // it, so FrameLayout draws it on top.
        addView(ScrollView(context).apply { addView(content) })
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun showLoading() {
        progressBar.visibility = VISIBLE
    }

    fun hideLoading() {
        progressBar.visibility = GONE
    }
}
