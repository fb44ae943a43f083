// Full-screen photo gallery: one photo at a time, opened at the chosen one; a tap shows the next.
package cz.jalmevel.et_gallery

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import java.io.Serializable
import java.net.URL
import kotlin.concurrent.thread

class PhotoPagerFragment : Fragment() {

    /**
     * Serializable so the list can be stored in the arguments Bundle. id is compared with
     * OPEN_GUID to pick the first photo shown.
     */
    data class Photo(var id: Long = 0, var path: String? = null, var url: String? = null) : Serializable

    companion object {
        private const val PHOTOS = "PHOTOS"
        private const val OPEN_GUID = "OPEN_GUID"

        fun newInstance(photos: ArrayList<Photo>, openGuid: Long) = PhotoPagerFragment().apply {
            arguments = Bundle().apply {
                putSerializable(PHOTOS, photos)
                putLong(OPEN_GUID, openGuid)
            }
        }
    }

    /**
     * Read from the arguments once, on first use. Missing arguments or a value of another type
     * give an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    private val photos by lazy { arguments?.getSerializable(PHOTOS) as? ArrayList<Photo> ?: arrayListOf() }
    private var index = 0
    private lateinit var image: ImageView
    private lateinit var counter: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Opens at the photo whose id equals OPEN_GUID. When no photo matches, indexOfFirst
        // returns -1, which is coerced to 0, so the first photo is shown.
        index = photos.indexOfFirst { it.id == arguments?.getLong(OPEN_GUID) }.coerceAtLeast(0)
        image = ImageView(requireContext()).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        counter = TextView(requireContext()).apply { setTextColor(Color.WHITE) }
        return FrameLayout(requireContext()).apply {
            setBackgroundColor(Color.BLACK)
            addView(image, FrameLayout.LayoutParams(-1, -1))
            addView(counter, FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
            setOnClickListener {
                // The index wraps around. With 3 photos, a tap on index 2 goes back to 0.
                if (photos.isNotEmpty()) index = (index + 1) % photos.size
                show()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        show()
    }

    private fun show() {
        // With an empty list nothing is shown and the counter stays empty.
        val photo = photos.getOrNull(index) ?: return
        counter.text = "${index + 1} / ${photos.size}"
        // Clears the previous bitmap so the old photo does not stay visible while the new one
        // loads.
        image.setImageBitmap(null)
        val path = photo.path
        val url = photo.url
        if (path != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(path).path))
        } else if (url != null) {
            // shown captures the index at request time. The post below sets the bitmap only if no
            // tap has moved on since, so a late download cannot overwrite a newer photo. A failed
            // download yields null and leaves the view blank.
            val shown = index
            thread {
                val bitmap: Bitmap? = try { URL(url).openStream().use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { null }
                image.post { if (shown == index) image.setImageBitmap(bitmap) }
            }
        }
    }
}
