/*
 * Widget subclasses that each turn their public fields into one Android view inside createView:
 * styled text, text whose links are rewired, a rounded button-like TextView and an empty spacer.
 * Fields are read when the view is built, so set them first. Only the link spans read onLinkClick
 * and toolbarColor later, at tap time.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.Widget
import java.util.regex.Pattern

open class TextWidget : Widget() {
    var text: CharSequence? = null
    /**
     * Stored in pixels and applied with COMPLEX_UNIT_PX, so the value is not scaled again as sp.
     */
    var textSizePx: Float = getDp(16f)
    var textColorRes: Int = android.R.color.black

    override fun createView(parent: ViewGroup): View = TextView(parent.context).apply {
        text = this@TextWidget.text
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
        // textColorRes is a color resource id resolved through getETColor, not a color value.
        setTextColor(context.getETColor(textColorRes))
    }
}

/**
 * Text with clickable links: a Spanned text keeps its URLSpans (html <a href>), a plain String gets
 * its web urls, e-mails and phone numbers linked. A tap goes to onLinkClick, else to a Custom Tab.
 */
class TextWidgetWithChromeTab : TextWidget() {
    var linkColor: Int? = null
    var toolbarColor: Int? = null
    var linespacingMultiplier: Float = 1f
    var onLinkClick: ((String, View) -> Boolean)? = null

    /**
     * The base view is built first, so size and color are already set; its text is then replaced
     * by the linked version.
     */
    override fun createView(parent: ViewGroup): View = (super.createView(parent) as TextView).apply {
        // Null text becomes an empty builder, which gets no spans.
        val source = this@TextWidgetWithChromeTab.text ?: ""
        val spannable = SpannableStringBuilder(source)
        if (source !is Spanned) {
            // Web and e-mail links go first because this mask form of addLinks removes existing
            // URLSpans, so running it after the phone pass would drop the phone links.
            Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
            // Matches get the tel: scheme unless they already start with it, and the filter strips
            // spaces, so "+420 777 123 456" links to "tel:+420777123456".
            Linkify.addLinks(spannable, PHONE, "tel:", null) { match, _ -> match.group().replace(" ", "") }
        }
        // Every URLSpan, from html or from Linkify, is swapped for a LinkSpan over the same range
        // so that taps reach onLinkClick.
        for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            spannable.removeSpan(span)
            spannable.setSpan(LinkSpan(span.url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Trimming a SpannableStringBuilder returns a subsequence that keeps its spans, shifted
        // along with the text.
        text = spannable.trim()
        setLineSpacing(0f, linespacingMultiplier)
        linkColor?.let { setLinkTextColor(it) }
        // Without this movement method the spans never receive taps.
        movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        // Czech numbers: 777 123 456, +420 777123456, tel:+420777123456
        private val PHONE = Pattern.compile("(?<![\\d+])(tel:)?(\\+\\d{3} ?)?\\d{3} ?\\d{3} ?\\d{3}(?!\\d)")
    }

    /**
     * Inner, so onLinkClick and toolbarColor are read from the widget at tap time.
     */
    private inner class LinkSpan(url: String) : URLSpan(url) {
        override fun onClick(widget: View) {
            // A callback that returns true handles the tap; a missing callback, or one returning
            // false, passes the url to ChromeTabUtils.launch.
            if (onLinkClick?.invoke(url, widget) != true) ChromeTabUtils.launch(url, toolbarColor)
        }
    }
}

class RoundedButtonWidget : Widget() {
    var text: String? = null
    var fillColor: Int? = null
    var textColorRes: Int = android.R.color.black
    var strokeColorRes: Int = android.R.color.darker_gray
    var strokeWidthPx: Int = 0
    var roundRadiusPx: Float = 0f
    var typeface: Int = Typeface.NORMAL

    override fun createView(parent: ViewGroup): View = TextView(parent.context).apply {
        text = this@RoundedButtonWidget.text
        gravity = Gravity.CENTER
        // With a null family, TextView uses the default typeface in this style.
        setTypeface(null, this@RoundedButtonWidget.typeface)
        setTextColor(context.getETColor(textColorRes))
        setPadding(getDp(16), getDp(12), getDp(16), getDp(12))
        background = GradientDrawable().apply {
            cornerRadius = roundRadiusPx
            fillColor?.let { setColor(it) }
            // The border is drawn only for a positive width, and the fill is set only when
            // fillColor is given.
            if (strokeWidthPx > 0) setStroke(strokeWidthPx, context.getETColor(strokeColorRes))
        }
    }
}

class SpaceWidget : Widget() {
    init {
        // Sets the four padding fields inherited from Widget to zero.
        paddingTopPx = 0; paddingBottomPx = 0; paddingLeftPx = 0; paddingRightPx = 0
    }

    override fun createView(parent: ViewGroup): View = View(parent.context)
}
