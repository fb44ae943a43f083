// Debug screen listing every icon of the icon set with its name.
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.et_kutils.getDp

class DebugIconFragment : BaseFragment() {

    override var sectionTitle: String = "Ikony"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        for (name in Icon.names()) {
            val row = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(getDp(16), getDp(4), getDp(16), getDp(4))
            }
            row.addView(ImageView(context).apply { setImageDrawable(Icon("assets://$name").drawable) },
                LinearLayout.LayoutParams(getDp(40), getDp(40)))
            row.addView(TextView(context).apply {
                text = name
                setPadding(getDp(16), 0, 0, 0)
            })
            list.addView(row)
        }
        return ScrollView(context).apply { addView(list) }
    }
}
