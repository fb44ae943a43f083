package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.jalmevel.widget.dynamics.MyDynamicWidgetList

/** A screen whose view is the widget list `w`; showData() fills it. */
abstract class SectionWidgetFragment : BaseFragment() {
    lateinit var w: MyDynamicWidgetList

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MyDynamicWidgetList(inflater.context).also { w = it }

    // Runs after onViewCreated and prepareNavigation, so the subclass's view setup and section colour are in place.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showData()
    }

    abstract fun showData()
}
