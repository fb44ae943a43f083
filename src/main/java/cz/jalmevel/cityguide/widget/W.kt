/*
 * Collects factory functions that configure the app's widgets with fixed colours, sizes and
 * paddings, plus a few small widget classes. ViewWidget adapts a view-building lambda into a
 * Widget; the business card, detail comment and detail image widgets are built through it. label
 * is the shared black TextView builder used by cards, comments, the version line and button rows.
 * Sizes and colours go through getDp and etColor, so appContext must be set before any factory
 * runs.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonParser
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.notBlank
import cz.jalmevel.et_kutils.widgetBase.Widget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/** The app's widget factories. */
object W {
    fun baseTextWidget(text: String) = TextWidget().apply { this.text = text }

    /**
     * A 1 px tall gray view. The gray comes from etColor, so appContext must already be
     * initialised.
     */
    fun separatorWidget(): Widget = ViewWidget { View(it.context).apply { setBackgroundColor(etColor(R.color.gray)) } }.apply { heightPx = 1 }

    /**
     * Widget.buildView applies padding as margins, so this gives the separator a 16 dp gap above
     * it.
     */
    fun detailHeaderSeparatorWidget(): Widget = separatorWidget().apply { paddingTopPx = getDp(16) }

    fun detailHeaderWidget(text: String) = TextWidget().apply {
        this.text = text
        textSizePx = getDp(20f)
    }

    /**
     * Resolves the string resource through appContext, then delegates to the text overload.
     */
    fun detailHeaderWidget(res: Int) = detailHeaderWidget(appContext.getString(res))

    fun versionWidget(url: String) = VersionWidget(url)

    fun roundedButton(text: String, listener: View.OnClickListener) = RoundedButtonWidget().apply {
        this.text = text
        fillColor = etColor(R.color.colorPrimary)
        textColorRes = R.color.white
        // A 23 dp radius is half of the 46 dp height, which makes the ends fully round.
        roundRadiusPx = getDp(23f)
        heightPx = getDp(46)
        onClickListener = listener
    }

    /**
     * Adapts a plain lambda to the listener overload.
     */
    fun roundedButton(text: String, onClick: () -> Unit) = roundedButton(text, View.OnClickListener { onClick() })

    fun detailImageWidget(url: String, scaleType: ImageView.ScaleType): Widget = ViewWidget { parent ->
        ImageView(parent.context).apply {
            this.scaleType = scaleType
            loadImage(this, url)
        }
    }.apply {
        heightPx = getDp(220)
        // Zeroing the top, left and right margins lets the image span the full width. The bottom
        // margin keeps its default.
        paddingTopPx = 0; paddingLeftPx = 0; paddingRightPx = 0
    }

    fun basicButtonWidget() = BasicButtonWidget()

    /**
     * color sets tintColor, which BasicButtonWidget uses for both the icon and the arrow.
     */
    fun detailButtonWidget(title: String, iconUrl: String, color: Int, onClick: () -> Unit) = BasicButtonWidget().apply {
        this.title = title
        this.iconUrl = iconUrl
        tintColor = color
        textColor = etColor(R.color.gray_darker)
        onClickListener = View.OnClickListener { onClick() }
    }

    fun slideWidget(items: List<SlideWidget.SliderItem>) = SlideWidget(items)

    /** A card from a JSON object with "name", "phone" and "email"; null when the JSON is no such object. */
    fun businessCardWidget(json: String): Widget? {
        // Malformed JSON, or JSON that is not an object (for example an array), makes the function
        // return null instead of throwing.
        val card = try {
            JsonParser.parseString(json).asJsonObject
        } catch (e: Exception) {
            return null
        }
        // A key is used only when it holds a primitive with non-blank text. Nested objects, JSON
        // null and blank strings all count as absent. For example, {"name":" ","phone":"123"}
        // yields only the phone.
        fun field(key: String) = card.get(key)?.takeIf { it.isJsonPrimitive }?.asString.notBlank()
        val name = field("name")
        val phone = field("phone")
        val email = field("email")
        // With no usable field there is no card at all, rather than an empty layout.
        if (name == null && phone == null && email == null) return null
        return ViewWidget { parent ->
            val context = parent.context
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                name?.let { addView(label(context, it, Typeface.BOLD)) }
                // Tapping the phone opens the dialer through a tel: uri. startSafe returns false
                // instead of throwing when nothing handles the intent.
                phone?.let { addView(label(context, it).apply { setOnClickListener { IntentUtils.startSafe(context, IntentUtils.callPhoneNumber(phone)) } }) }
                email?.let { addView(label(context, it).apply { setOnClickListener { IntentUtils.startSafe(context, IntentUtils.sendEmail(email)) } }) }
            }
        }
    }

    fun detailCommentWidget(author: String, text: String): Widget = ViewWidget { commentView(it.context, author, text) }

    fun ratingWidget(guid: String) = RatingWidget(guid)

    /**
     * Shows the author in bold above the comment text.
     */
    internal fun commentView(context: Context, author: String, text: String) = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(label(context, author, Typeface.BOLD))
        addView(label(context, text))
    }

    /**
     * style is a Typeface style constant applied to the default family, because the typeface
     * argument is null.
     */
    internal fun label(context: Context, text: String, style: Int = Typeface.NORMAL) = TextView(context).apply {
        this.text = text
        setTypeface(null, style)
        setTextColor(Color.BLACK)
    }
}

/** A widget whose view comes from a function. */
class ViewWidget(private val build: (ViewGroup) -> View) : Widget() {
    /**
     * buildView then applies the layout params and the click listener on top of the built view.
     */
    override fun createView(parent: ViewGroup): View = build(parent)
}

/** The app version and the url the content comes from. */
class VersionWidget(private val url: String) : Widget() {
    /**
     * The inherited onClickListener property already compiles to
     * setOnClickListener(OnClickListener), so this function needs a distinct JVM name to avoid a
     * signature clash.
     */
    @JvmName("setVersionClickListener")
    fun setOnClickListener(listener: View.OnClickListener) {
        onClickListener = listener
    }

    override fun createView(parent: ViewGroup): View {
        val context = parent.context
        // versionName may be null. It is then shown as an empty string, giving "Verze " followed
        // by a newline and the url.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        return W.label(context, "Verze $version\n$url")
    }
}

/** A row: an icon, a title and (unless hideArrow) an arrow. */
open class BasicButtonWidget : Widget() {
    var iconUrl: String? = null
    var tintColor: Int? = null
    var title: String? = null
    var textColor: Int = Color.BLACK
    var hideArrow = false
    var typeFace: Int = Typeface.NORMAL
    var iconSize: Int = getDp(24)
    var iconRightMargin: Int = getDp(16)

    /**
     * Called once per createView with the freshly created icon view, before that view is added to
     * the row.
     */
    open fun showIcon(view: ImageView) {
        view.setImageDrawable(Icon(iconUrl, tintColor).drawable)
    }

    override fun createView(parent: ViewGroup): View = LinearLayout(parent.context).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(ImageView(context).also { showIcon(it) }, LinearLayout.LayoutParams(iconSize, iconSize).apply { rightMargin = iconRightMargin })
        // Width 0 with weight 1 makes the title take the remaining space, which pushes the arrow
        // to the right edge.
        addView(W.label(context, title ?: "", typeFace).apply { setTextColor(textColor) }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        if (!hideArrow) addView(W.label(context, "›").apply {
            textSize = 22f
            // The arrow uses the tint colour when one is set, else the text colour.
            setTextColor(tintColor ?: textColor)
        })
    }
}
