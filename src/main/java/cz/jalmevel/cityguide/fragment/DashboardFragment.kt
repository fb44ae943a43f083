package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.ScrollView
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.colorInt
import cz.jalmevel.cityguide.db
import cz.jalmevel.et_kutils.getDp

/** Home screen: the guide's sections as tiles in c.dashboard.columns columns. */
class DashboardFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val grid = GridLayout(context).apply { columnCount = c.dashboard.columns }
        db.sectionDao().loadBriefByType(1).observe(viewLifecycleOwner, Observer { sections ->
            grid.removeAllViews()
            sections.forEach { section ->
                grid.addView(Button(context).apply {
                    text = section.title
                    setBackgroundColor(section.colorInt())
                    setTextColor(android.graphics.Color.WHITE)
                    setOnClickListener { navigator?.navigate(section) }
                }, GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)).apply {
                    width = 0
                    height = getDp(96)
                    setMargins(getDp(4), getDp(4), getDp(4), getDp(4))
                })
            }
        })
        return ScrollView(context).apply { addView(grid) }
    }
}
