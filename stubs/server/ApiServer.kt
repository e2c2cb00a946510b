// Stand-in for the app's API server (network/API.kt's audioguide.example:8080), which can't be had
// here. It listens on 127.0.0.1:8080 (stubs/hosts points audioguide.example there) and answers the
// six GETs of ApiService from data.json beside this file, by the query's values, in the envelope
// that BaseResponse reads; it also serves the pictures and audio files in files/.
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder

object ApiServer {
    private val dir = File("stubs/server")
    private val data: JsonObject = Gson().fromJson(File(dir, "data.json").readText(), JsonObject::class.java)
    private var server: HttpServer? = null

    /** Starts the server once; a server already listening on the port is left to answer. */
    @Synchronized
    fun start() {
        if (server != null) return
        server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0).apply {
                createContext("/") { exchange ->
                    try {
                        handle(exchange)
                    } finally {
                        exchange.close()
                    }
                }
                start()
            }
        } catch (e: BindException) {
            null
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        if (path.startsWith("files/")) {
            val file = File(dir, path)
            if (!file.isFile) return exchange.sendResponseHeaders(404, -1)
            exchange.sendResponseHeaders(200, file.length())
            exchange.responseBody.use { file.inputStream().copyTo(it) }
            return
        }
        val language = query["language"] ?: ""
        val answer: JsonElement = when (path) {
            "getLanguageList" -> data.getAsJsonArray("languages")
            "getList" -> entries(query["dantoc"], language, false, "id", "title", "thumb")
            "GetSlideShow" -> entries(query["dantoc"], language, true, "id", "title", "thumb")
            "getByid" -> entries(null, language, false, *DETAIL) { it["id"].asString == query["id"] }
            // A link that matches no entry answers an empty list.
            "getQrCode" -> entries(null, language, false, *DETAIL) { it["qr"].asString == query["link"] }
            "GetQrGuide" -> JsonArray().apply {
                data.getAsJsonObject("qrGuide").get(language)?.let { add(it) }
            }
            else -> return exchange.sendResponseHeaders(404, -1)
        }
        val body = JsonObject().apply {
            addProperty("err", 0)
            add("data", answer)
        }.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private val DETAIL = arrayOf("id", "title", "thumb", "content", "description", "audio")

    /**
     * The entries that have a text in the language (and, where given, the dantoc, the slideshow
     * flag and the filter), each with the named fields, the text's fields in that language.
     */
    private fun entries(
        dantoc: String?, language: String, slideshow: Boolean, vararg fields: String,
        filter: (JsonObject) -> Boolean = { true }
    ) = JsonArray().apply {
        for (entry in data.getAsJsonArray("entries").map { it.asJsonObject }) {
            val text = entry.getAsJsonObject("texts").getAsJsonObject(language) ?: continue
            if (dantoc != null && entry["dantoc"].asString != dantoc) continue
            if (slideshow && !entry["slideshow"].asBoolean) continue
            if (!filter(entry)) continue
            add(JsonObject().apply { fields.forEach { add(it, text[it] ?: entry[it]) } })
        }
    }
}
