package cz.jalmevel.cityguide

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import cz.jalmevel.et_kutils.appContext
import java.io.IOException

/**
 * "assets://name?tint=RRGGBB": assets/icons/name.png, tinted with [tint] or else the url's tint.
 * Any other url, or a missing icon, gives a transparent drawable.
 */
class Icon(url: String?, tint: Int? = null) {
    val drawable: Drawable

    init {
        val uri = url?.takeIf { it.startsWith("assets://") }?.let { Uri.parse(it) }
        val bitmap = uri?.let {
            try {
                appContext.assets.open("icons/${it.host}.png").use { stream -> BitmapFactory.decodeStream(stream) }
            } catch (e: IOException) {
                null
            }
        }
        drawable = if (uri == null || bitmap == null) ColorDrawable(Color.TRANSPARENT) else BitmapDrawable(appContext.resources, bitmap).apply {
            (tint ?: uri.getQueryParameter("tint")?.let { Color.parseColor("#$it") })?.let { setColorFilter(it, PorterDuff.Mode.SRC_IN) }
        }
    }

    companion object {
        fun names(): List<String> = appContext.assets.list("icons").orEmpty().map { it.removeSuffix(".png") }.sorted()
    }
}
