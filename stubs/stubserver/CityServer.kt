// Stand-in for the city's preparator, rating and defects servers: serves stubs/data on 127.0.0.1.
package stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * GET /data/<file> (database.xml, test/database.xml and the files they name),
 * GET /services/rating?guid=G and POST /services/rating (form guid, rating, comment),
 * GET /zavady/my_defects?client=X (defects.json).
 */
class CityServer(private val dataDir: File = File("stubs/data"), port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val ratings = mutableMapOf<String, MutableList<Map<String, Any>>>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/data/") { ex ->
            val file = File(dataDir, ex.requestURI.path.removePrefix("/data/"))
            val type = if (file.name.endsWith(".xml")) "text/xml; charset=utf-8" else "application/octet-stream"
            if (file.isFile) ex.send(200, file.readBytes(), type) else ex.send(404, "Not found".toByteArray(), "text/plain")
        }
        server.createContext("/services/rating") { ex ->
            val params = if (ex.requestMethod == "POST") form(ex.requestBody.readBytes().decodeToString())
            else form(ex.requestURI.rawQuery)
            val guid = params["guid"] ?: ""
            val list = synchronized(ratings) {
                ratings.getOrPut(guid) { mutableListOf() }.also { list ->
                    params["rating"]?.toIntOrNull()?.let {
                        list.add(mapOf("author" to "Anonym", "text" to (params["comment"] ?: ""), "rating" to it))
                    }
                }.toList()
            }
            val average = list.map { (it["rating"] as Int).toDouble() }.average().takeUnless { it.isNaN() } ?: 0.0
            val json = mapOf("guid" to guid, "average" to average, "count" to list.size, "comments" to list)
            ex.send(200, Gson().toJson(json).toByteArray())
        }
        server.createContext("/zavady/my_defects") { ex ->
            ex.send(200, File(dataDir, "defects.json").readBytes())
        }
    }

    fun start(): CityServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun HttpExchange.send(code: Int, body: ByteArray, type: String = "application/json; charset=utf-8") {
        responseHeaders.add("Content-Type", type)
        sendResponseHeaders(code, body.size.toLong())
        responseBody.use { it.write(body) }
    }
}

/** Runs the server until killed; args: [port] (default 8080), [data dir]. */
fun main(args: Array<String>) {
    val server = CityServer(File(args.getOrNull(1) ?: "stubs/data"), args.getOrNull(0)?.toInt() ?: 8080).start()
    println("CityServer: ${server.baseUrl}/data/database.xml")
}
