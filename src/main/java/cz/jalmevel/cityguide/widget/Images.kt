package cz.jalmevel.cityguide.widget

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import cz.jalmevel.et_importer.util.PreparatorUtils
import timber.log.Timber
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

/** Runs work on a background thread and hands its result (null on failure) to done on the main thread. */
internal fun <T> inBackground(work: () -> T, done: (T?) -> Unit) {
    thread {
        val result = try {
            work()
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
        Handler(Looper.getMainLooper()).post { done(result) }
    }
}

/** Shows an image from a url (fetched in the background), a file:// uri, an absolute path or a stored content path. */
internal fun loadImage(view: ImageView, src: String?) {
    if (src.isNullOrBlank()) return
    if (src.startsWith("http")) {
        inBackground({ URL(src).openStream().use { BitmapFactory.decodeStream(it) } }) { it?.let(view::setImageBitmap) }
    } else {
        val file = when {
            src.startsWith("file://") -> Uri.parse(src).path?.let { File(it) }
            src.startsWith("/") -> File(src)
            else -> PreparatorUtils.getLocalFileFromPath(src)
        }
        file?.let { view.setImageBitmap(BitmapFactory.decodeFile(it.path)) }
    }
}
