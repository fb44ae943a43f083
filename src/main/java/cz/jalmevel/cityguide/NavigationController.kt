package cz.jalmevel.cityguide

import android.graphics.Color
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.fragment.DebugIconFragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragment
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.etColor

/** The section's colour, or the default one. */
fun SectionBrief.colorInt(): Int =
    try { Color.parseColor(color) } catch (e: Exception) { etColor(R.color.defaultSectionColor) }

/** Shows screens in the activity's container; callable from any thread. */
class NavigationController(val activity: MainActivity) {

    fun show(fragment: Fragment?, addToBackStack: Boolean = true) {
        if (fragment == null) return
        activity.runOnUiThread {
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .apply { if (addToBackStack) addToBackStack(null) }
                .commitAllowingStateLoss()
        }
    }

    /** Opens a url the way SchemeHandler lays out: leave dialog, specials, else a route. */
    fun openUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        val parsed = try {
            SchemeHandler.parseUrl(url)
        } catch (e: Exception) {
            null
        }
        if (parsed == null) {
            Toast.makeText(activity, "Odkaz nelze otevřít.", Toast.LENGTH_SHORT).show()
            return
        }
        if (SchemeHandler.shouldShowLeaveDialog(parsed)) {
            AlertDialog.Builder(activity)
                .setMessage("Chystáte se opustit aplikaci. Pokračovat?")
                .setPositiveButton("Ano") { _, _ -> dispatch(parsed) }
                .setNegativeButton("Ne", null)
                .show()
        } else {
            dispatch(parsed)
        }
    }

    private fun dispatch(url: ParsedUrl) {
        if (!SchemeHandler.handleSpecials(url, this))
            show(SchemeHandler.getSectionFragment(parsedUrl = url))
    }

    fun navigate(section: SectionBrief) = show(SchemeHandler.getSectionFragment(section))

    fun navigateToDetail(item: ItemFull, sectionColor: Int = etColor(R.color.defaultSectionColor)) =
        show(DetailFragment.newInstance(item = item, sectionColor = sectionColor))

    fun navigateToDetail(guid: Long, sectionColor: Int) =
        show(DetailFragment.newInstance(itemGuid = guid, sectionColor = sectionColor))

    fun navigateToSectionMapFragment(sectionItems: ArrayList<ItemFull>, title: String, color: Int, gpxUrl: String? = null) =
        show(SectionMapFragment.newInstance(items = sectionItems, sectionTitle = title, sectionColor = color, showNavig = true, path = gpxUrl))

    fun navigateToDebugIcon() = show(DebugIconFragment())
}
