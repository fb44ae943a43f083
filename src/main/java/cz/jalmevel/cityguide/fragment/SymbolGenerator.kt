package cz.jalmevel.cityguide.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** Draws a view (not attached anywhere) at its natural size into a bitmap, for map symbols. */
object SymbolGenerator {
    fun generate(view: View): Bitmap {
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        // a bitmap cannot be 0 px
        val width = view.measuredWidth.coerceAtLeast(1)
        val height = view.measuredHeight.coerceAtLeast(1)
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
