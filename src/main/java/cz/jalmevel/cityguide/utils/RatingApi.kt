/*
 * Loads and posts ratings over HTTP and maps the JSON reply into Rating and its comments with
 * Gson. Both calls block, and both end in read, which disconnects however reading ends.
 */
package cz.jalmevel.cityguide.utils

import com.google.gson.Gson
import cz.jalmevel.cityguide.c
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class RatingComment(val author: String, val text: String, val rating: Int)

class Rating(val average: Double, val count: Int, val comments: List<RatingComment>)

/** The rating service at c.clientBaseUrl: blocking calls, for a background thread. */
object RatingApi {
    fun load(guid: String): Rating = read(URL(c.clientBaseUrl + "rating?guid=" + enc(guid)).openConnection() as HttpURLConnection)

    fun send(guid: String, rating: Int, comment: String): Rating {
        val con = URL(c.clientBaseUrl + "rating").openConnection() as HttpURLConnection
        con.requestMethod = "POST"
        con.doOutput = true
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        // The body is form-encoded, and guid and comment are URL-encoded, so a space, for example,
        // becomes "+".
        con.outputStream.use { it.write("guid=${enc(guid)}&rating=$rating&comment=${enc(comment)}".toByteArray()) }
        return read(con)
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * For an error status (400 or above), inputStream throws, so the caller gets an IOException
     * instead of a Rating.
     */
    private fun read(con: HttpURLConnection): Rating = try {
        con.inputStream.reader().use { Gson().fromJson(it, Rating::class.java) }
    } finally {
        con.disconnect()
    }
}
