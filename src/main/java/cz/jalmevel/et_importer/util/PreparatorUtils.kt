package cz.jalmevel.et_importer.util

import cz.jalmevel.et_kutils.appContext
import org.w3c.dom.Element
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory

/** Files the import stored under filesDir/content, and the GPX tracks among them. */
object PreparatorUtils {
    /** The stored file for a path relative to the content dir, null when there is none. */
    fun getLocalFileFromPath(path: String?): File? =
        path?.let { File(appContext.filesDir, "content/$it") }?.takeIf { it.isFile }

    fun getGpxFile(path: String?): GpxFile? = getLocalFileFromPath(path)?.let { file ->
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
        GpxFile(doc.documentElement.children("trk").map { trk ->
            Trek(trk.children("trkseg").map { seg ->
                TrekSegment(seg.children("trkpt").map {
                    TrekPoint(it.getAttribute("lat").toDoubleOrNull(), it.getAttribute("lon").toDoubleOrNull())
                })
            })
        })
    }

    /** The stored file for a value when there is one, else the value itself (a url). */
    fun getImageToLoadByGlide(value: String?): Any? = value?.let { getLocalFileFromPath(it) ?: it }

    private fun Element.children(tag: String): List<Element> =
        getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
}

class GpxFile(val treks: List<Trek>?)
class Trek(val trekSegments: List<TrekSegment>?)
class TrekSegment(val trekPoints: List<TrekPoint>?)
class TrekPoint(val latitude: Double?, val longitude: Double?)
