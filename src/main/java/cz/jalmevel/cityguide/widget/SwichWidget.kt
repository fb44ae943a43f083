/*
 * Wraps a SwitchCompat whose state is mirrored in checked, so a view rebuilt by createView starts
 * in the last known state. The one shared listener updates checked on user toggles and forwards
 * the value to onCheckedChange. setCheckedFun detaches that listener around a programmatic change,
 * so callers are not notified of their own updates.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import cz.jalmevel.et_kutils.widgetBase.Widget

/** A titled switch; backgroundColor tints its thumb. setCheckedFun changes it without calling onCheckedChange. */
class SwichWidget : Widget() {
    var title: String? = null
    var checked = false
    var backgroundColor: Int? = null
    var onCheckedChange: ((Boolean) -> Unit)? = null
    /**
     * Holds the most recently built switch. It is null until createView runs, and in that case
     * setCheckedFun only updates checked.
     */
    private var switch: SwitchCompat? = null
    private val listener = CompoundButton.OnCheckedChangeListener { _, value ->
        checked = value
        onCheckedChange?.invoke(value)
    }

    fun setCheckedFun(value: Boolean) {
        checked = value
        switch?.apply {
            // Without removing the listener first, setting isChecked would fire onCheckedChange.
            setOnCheckedChangeListener(null)
            isChecked = value
            setOnCheckedChangeListener(listener)
        }
    }

    override fun createView(parent: ViewGroup): View = SwitchCompat(parent.context).apply {
        text = title
        isChecked = checked
        backgroundColor?.let { thumbTintList = ColorStateList.valueOf(it) }
        setOnCheckedChangeListener(listener)
        switch = this
    }
}
