/*
 * Shared helpers built around the global appContext: colour and dp conversions, intent builders
 * with a safe start, custom tab launching, a debuggable flag and a registry of menu handlers. Most
 * of these functions read appContext, a lateinit property, so calling them before it is assigned
 * throws UninitializedPropertyAccessException. IntentUtils.startSafe is the common exit for
 * intents: it adds NEW_TASK for non-activity contexts and returns false when no activity handles
 * the intent.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.CalendarContract
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import timber.log.Timber

/** The application context, set by the Application. */
lateinit var appContext: Context

fun etColor(res: Int): Int = appContext.getETColor(res)
fun getETColor(context: Context, res: Int): Int = context.getETColor(res)
/**
 * This extension and the top-level getETColor(Context, Int) would both compile to the same static
 * signature, so JvmName keeps them apart.
 */
@JvmName("getETColorOf")
fun Context.getETColor(res: Int): Int = ContextCompat.getColor(this, res)
fun EtColorRes(res: Int): Int = etColor(res)

/**
 * At density 2.0, 8 dp becomes 16 px.
 */
fun getDp(dp: Float): Float = dp * appContext.resources.displayMetrics.density
/**
 * The result is truncated. At density 1.5, 3 dp gives 4.5 px, which becomes 4.
 */
fun getDp(dp: Int): Int = getDp(dp.toFloat()).toInt()
/**
 * Without a distinct JVM name this would clash with getDp(Float) above.
 */
@JvmName("getDpOf")
fun Float.getDp(): Float = getDp(this)

/** The block's result when both values are non-null, else null. */
fun <A, B, R> lets(a: A?, b: B?, block: (A, B) -> R): R? = if (a != null && b != null) block(a, b) else null

/**
 * null, empty and whitespace-only strings all become null.
 */
fun String?.notBlank(): String? = this?.takeIf { it.isNotBlank() }

/**
 * The wrapper removes itself before forwarding, so the observer sees only the first value
 * delivered. observeForever is not tied to a lifecycle, so the wrapper stays registered until a
 * value arrives.
 */
fun <T> LiveData<T>.observeOnce(observer: Observer<T>) {
    observeForever(object : Observer<T> {
        override fun onChanged(value: T) {
            removeObserver(this)
            observer.onChanged(value)
        }
    })
}

fun <T> LiveData<T>.observeOnce(block: (T) -> Unit) = observeOnce(Observer<T> { block(it) })

fun navigateFromHeretoB(activity: Activity, lat: Double, lng: Double, title: String) {
    // The title is URI-encoded so spaces or parentheses in it cannot break the geo query.
    IntentUtils.startSafe(activity, Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=$lat,$lng(${Uri.encode(title)})")))
}

object IntentUtils {
    fun startSafe(context: Context, intent: Intent?): Boolean {
        if (intent == null) return false
        return try {
            // Starting an activity from a context that is not an activity requires NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
            false
        }
    }

    fun browseURL(url: String, newTask: Boolean): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        if (newTask) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun callPhoneNumber(number: String): Intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))

    fun sendEmail(address: String): Intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))

    fun addToCalendar(title: String, start: java.util.Date, end: java.util.Date?, text: String, place: String): Intent =
        Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI).apply {
            putExtra(CalendarContract.Events.TITLE, title)
            putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.time)
            // The end time is optional, and its extra is omitted when it is null.
            end?.let { putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it.time) }
            putExtra(CalendarContract.Events.DESCRIPTION, text)
            putExtra(CalendarContract.Events.EVENT_LOCATION, place)
        }
}

object ChromeTabUtils {
    fun launch(url: String, color: Int?) {
        val builder = CustomTabsIntent.Builder()
        color?.let { builder.setToolbarColor(it) }
        val tab = builder.build()
        // NEW_TASK is added because the tab is launched from appContext rather than from an
        // activity.
        tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        tab.launchUrl(appContext, Uri.parse(url))
    }
}

object DevPrefs {
    /**
     * True when the app is built debuggable. Infix and binds tighter than !=, so the comparison is
     * (flags and FLAG) != 0.
     */
    fun isDevOrDebug(): Boolean = appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

object ColorsUtils {
    /**
     * Scales each colour channel down and keeps alpha. For example, percent 20 gives f 0.8, so a
     * red of 200 becomes 160.
     */
    fun darken(color: Int, percent: Int): Int {
        val f = 1f - percent / 100f
        return Color.argb(Color.alpha(color), (Color.red(color) * f).toInt(), (Color.green(color) * f).toInt(), (Color.blue(color) * f).toInt())
    }
}

object Defaults {
    /**
     * These getters recompute on each access, so density is read from appContext every time.
     */
    val paddingTop: Int get() = getDp(8)
    val paddingBottom: Int get() = getDp(8)
    val paddingLeft: Int get() = getDp(16)
    val paddingRight: Int get() = getDp(16)
}

object NetworkUtils {
    /**
     * False when there is no active network.
     */
    fun isOnline(): Boolean =
        (appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

/** Menu items with their click handlers, looked up by item id. */
class EtMenu {
    /**
     * Keys are the item ids generated in createMenuItem.
     */
    private val handlers = HashMap<Int, () -> Unit>()

    fun createMenuItem(menu: Menu, title: String, drawable: Drawable?, onClick: () -> Unit, actionView: View? = null): MenuItem =
        menu.add(Menu.NONE, View.generateViewId(), Menu.NONE, title).apply {
            icon = drawable
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            actionView?.let { setActionView(it) }
            handlers[itemId] = onClick
        }

    fun createMenuItem(menu: Menu, title: String, drawableRes: Int, onClick: () -> Unit, actionView: View? = null): MenuItem =
        createMenuItem(menu, title, ContextCompat.getDrawable(appContext, drawableRes), onClick, actionView)

    /**
     * Ids with no registered handler are ignored.
     */
    fun onItemClicked(itemId: Int) {
        handlers[itemId]?.invoke()
    }
}
