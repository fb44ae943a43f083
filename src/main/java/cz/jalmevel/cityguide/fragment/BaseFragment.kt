/*
 * Base for the app's screens. When attached to an activity it styles the toolbar, status bar and
 * bottom navigation, and it tints any progress bar with the section colour. The Menu captured in
 * onCreateOptionsMenu must exist before the createMenuItem helpers can add items; until then they
 * return null. Selected option items are routed to etMenu by id, and subclasses change the styling
 * by overriding the section colour, title and hasOptionsMenu.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TOOLBAR_DONT_SHOW_BACK
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.EtMenu

abstract class BaseFragment : Fragment() {

    /**
     * The first read of etMenu also enables the options menu, even when hasOptionsMenu is false.
     */
    val etMenu: EtMenu by lazy {
        setHasOptionsMenu(true)
        EtMenu()
    }
    /**
     * The ViewModel is scoped to this fragment, so it is not shared with the activity or with
     * sibling fragments.
     */
    val viewModel: CityguideViewModel by lazy {
        ViewModelProviders.of(this).get(CityguideViewModel::class.java)
    }

    /**
     * Subclasses override this to intercept back presses; the base version always returns true.
     */
    open fun onBackPressed(): Boolean {
        return true
    }

    /**
     * While this is null, prepareNavigation leaves the status bar colour unchanged.
     */
    open var sectionColorDark: Int? = null
    open var sectionColor: Int = etColor(R.color.defaultSectionColor)
    open var sectionTitle = appContext.getString(R.string.app_name)
    /**
     * This is set in onCreateOptionsMenu and stays null before that, so the item-creating helpers
     * return null until then.
     */
    protected var menu: Menu? = null
    open val hasOptionsMenu = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(hasOptionsMenu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Layouts without a progressBar view skip tinting. SRC_IN keeps the spinner's shape but
        // paints it in the section colour.
        view.findViewById<ProgressBar>(R.id.progressBar)?.apply {
            indeterminateDrawable?.setColorFilter(this@BaseFragment.sectionColor, android.graphics.PorterDuff.Mode.SRC_IN)
        }
    }

    fun createMenuItem(title: String, drawable: Drawable, onClick: () -> Unit): MenuItem? {
        return menu?.let {
            etMenu.createMenuItem(it, title, drawable, onClick)
        }
    }

    fun createBadgedMenuItem(title: String, drawableRes: Int, onClick: () -> Unit): MenuItem? {
        if (menu == null) return null
        // The badge text starts empty, and the whole layout acts as the click target in place of
        // the menu item's own callback.
        val badgeLayout = layoutInflater.inflate(R.layout.badge_action_item, null).apply {
            findViewById<ImageView>(R.id.baseIcon).setImageResource(drawableRes)
            findViewById<TextView>(R.id.badgeTextView)?.text = ""
            setOnClickListener { onClick() }
        }
        // Clicks are handled by the action view itself
        return etMenu.createMenuItem(menu!!, title, drawableRes, {}, actionView = badgeLayout)
    }

    fun createBadgedMenuItem(title: String, drawable: Drawable, onClick: () -> Unit): MenuItem? {
        if (menu == null) return null
        val badgeLayout = layoutInflater.inflate(R.layout.badge_action_item, null).apply {
            findViewById<ImageView>(R.id.baseIcon).setImageDrawable(drawable)
            findViewById<TextView>(R.id.badgeTextView)?.text = ""
            setOnClickListener { onClick() }
        }
        // Clicks are handled by the action view itself
        return etMenu.createMenuItem(menu!!, title, drawable, {}, actionView = badgeLayout)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is kept so that later createMenuItem and createBadgedMenuItem calls can add
        // items to it.
        this.menu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    fun clearMenu() {
        menu?.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(hasOptionsMenu) {
            // etMenu runs the handler it registered for this item id.
            etMenu.onItemClicked(item.itemId)
        }
        return super.onContextItemSelected(item)
    }


    open fun prepareNavigation(activity: FragmentActivity) {
        // Toolbar type 1 gets the small coloured toolbar. Any other type gets the big toolbar, and
        // type 3 shows it with no placeholder image.
        if(c.toolbarType == 1) {
            (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        } else {
            (activity as? MainActivity)?.let {
                val placeholder = if(c.toolbarType == 3) null else R.drawable.bigtoolbar_image
                it.showBigToolbar(title = sectionTitle, showBack = true, size = c.toolbarSize, placeholder = placeholder, animate = true)
            }
        }

        // The statusBarColor property is available only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sectionColorDark != null) {
            activity.window.statusBarColor = sectionColorDark!!
        }

        (activity as? MainActivity)?.handleBottomNavigation(true)
        (activity as? MainActivity)?.hideStatusBar(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? AppCompatActivity)?.let { activity ->
            prepareNavigation(activity)
            activity.supportActionBar?.let { toolbar ->
                if (c.showToolbarLogo) {
                    toolbar.setLogo(R.drawable.icon_home)
                }
                // Only an argument set explicitly to true hides the back arrow; missing arguments
                // keep it. When the arrow is hidden, the home area shows only if the logo is
                // enabled.
                if (arguments?.getBoolean(TOOLBAR_DONT_SHOW_BACK) == true) {
                    toolbar.setDisplayHomeAsUpEnabled(false)
                    toolbar.setDisplayShowHomeEnabled(c.showToolbarLogo)
                } else {
                    toolbar.setDisplayHomeAsUpEnabled(true)
                    toolbar.setDisplayShowHomeEnabled(true)
                }
            }
        }
    }


    /**
     * This is null whenever the fragment is not attached to a MainActivity.
     */
    val navigator: NavigationController?
        get() = (activity as? MainActivity)?.navigator

}
