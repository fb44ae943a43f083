package cz.jalmevel.cityguide.fragment

/** The detail's base: the same widget-list screen as SectionWidgetFragment. */
abstract class BaseDynamicWidgetFragmentV2 : SectionWidgetFragment()
