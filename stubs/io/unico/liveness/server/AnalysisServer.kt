// Local replacement of the analysis server and of the online licence server, which can't be had
// here. It answers the calls of OzForensicsAPI and OzLicenseAPI over HTTP on this machine: it
// issues tokens for the credentials that it was started with, keeps the folders and media that it
// receives and answers from them. The verdict of an analysis is a plain stand-in: SUCCESS for a
// folder that holds media, DECLINED for an empty one. Licence activation is always refused.
// Start: see the README (section Liveness).
package io.unico.liveness.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okio.buffer
import okio.source

class AnalysisServer(private val email: String, private val password: String, port: Int = 0) {
    private class Folder(val id: String, val metaData: JsonObject?) {
        val media = mutableListOf<Map<String, Any?>>()
        val analyses = mutableListOf<Map<String, Any?>>()
    }

    private class Answer(val status: Int, val body: Any?)

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    private val tokens = ConcurrentHashMap<String, String>() // access token -> its renewal token
    private val folders = ConcurrentHashMap<String, Folder>()
    private val analyses = ConcurrentHashMap<String, Map<String, Any?>>()

    /** The base URL to give OzConnection, e.g. http://localhost:8080/. */
    val url: String get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { respond(it, runCatching { route(it) }.getOrElse { e -> error(500, e.toString()) }) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange): Answer {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trim('/').split('/')
        if (path.firstOrNull() != "api") return error(404, "Not found")
        val rest = path.drop(1)
        when (rest) {
            listOf("authorize", "auth") -> return auth(exchange)
            listOf("v3", "activations") -> return Answer(400, mapOf("code" to "INVALID_LICENSE_KEY", "message" to "Licence activation is refused"))
        }
        if (rest.firstOrNull() == "v3") return error(403, "Refused")
        val token = exchange.requestHeaders.getFirst("X-Forensic-Access-Token")
        if (token == null || !tokens.containsKey(token)) return error(401, "Invalid access token")
        return when {
            rest == listOf("authorize", "refresh") -> refresh(exchange, token)
            rest == listOf("ab-testings-configs") -> Answer(200, emptyMap<String, Any>())
            rest == listOf("event_sessions") && method == "POST" -> Answer(200, emptyMap<String, Any>())
            rest == listOf("folders") && method == "POST" -> addFolder(exchange)
            rest.size == 2 && rest[0] == "analyses" -> analyses[rest[1]]?.let { Answer(200, it) } ?: error(404, "No analysis ${rest[1]}")
            rest.size >= 2 && rest[0] == "folders" -> {
                val folder = folders[rest[1]] ?: return error(404, "No folder ${rest[1]}")
                when (rest.getOrNull(2) to method) {
                    null to "GET" -> Answer(200, mapOf("folder_id" to folder.id, "meta_data" to folder.metaData))
                    null to "DELETE" -> Answer(200, mapOf("folder_id" to folders.remove(folder.id)?.id))
                    "media" to "POST" -> addMedia(exchange, folder)
                    "media" to "GET" -> Answer(200, folder.media)
                    "analyses" to "POST" -> addAnalyses(exchange, folder)
                    "analyses" to "GET" -> Answer(200, folder.analyses)
                    else -> error(405, "Method not allowed")
                }
            }
            else -> error(404, "Not found")
        }
    }

    private fun auth(exchange: HttpExchange): Answer {
        val credentials = json(exchange).getAsJsonObject("credentials")
        if (credentials?.get("email")?.asString != email || credentials.get("password")?.asString != password) {
            return error(401, "Invalid credentials")
        }
        return issueToken()
    }

    private fun refresh(exchange: HttpExchange, token: String): Answer {
        if (json(exchange).get("expire_token")?.asString != tokens[token]) return error(401, "Invalid renewal token")
        tokens.remove(token)
        return issueToken()
    }

    private fun issueToken(): Answer {
        val access = UUID.randomUUID().toString()
        val renewal = UUID.randomUUID().toString()
        tokens[access] = renewal
        return Answer(200, mapOf("access_token" to access, "expire_token" to renewal, "expire_date" to System.currentTimeMillis() / 1000 + 3600))
    }

    private fun addFolder(exchange: HttpExchange): Answer {
        val payload = parts(exchange)["payload"]?.second?.let { JsonParser.parseString(String(it)).asJsonObject }
        val folder = Folder(UUID.randomUUID().toString(), payload?.getAsJsonObject("folder:meta_data"))
        folders[folder.id] = folder
        return Answer(200, mapOf("folder_id" to folder.id))
    }

    private fun addMedia(exchange: HttpExchange, folder: Folder): Answer {
        val parts = parts(exchange)
        val payload = parts["payload"]?.second?.let { JsonParser.parseString(String(it)).asJsonObject }
        val added = parts.filterKeys { it != "payload" }.map { (name, part) ->
            val tags = payload?.getAsJsonObject("media:tags")?.getAsJsonArray(name)?.map { it.asString }
            mapOf(
                "media_id" to UUID.randomUUID().toString(), "folder_id" to folder.id,
                "original_name" to part.first, "tags" to tags, "size" to part.second.size,
            )
        }
        folder.media += added
        return Answer(200, added)
    }

    private fun addAnalyses(exchange: HttpExchange, folder: Folder): Answer {
        val added = json(exchange).getAsJsonArray("analyses").map { request ->
            mapOf(
                "analyse_id" to UUID.randomUUID().toString(), "folder_id" to folder.id,
                "type" to request.asJsonObject.get("type").asString, "state" to "FINISHED",
                "resolution_status" to if (folder.media.isEmpty()) "DECLINED" else "SUCCESS",
            ).also { analyses[it["analyse_id"] as String] = it }
        }
        folder.analyses += added
        return Answer(200, added)
    }

    private fun json(exchange: HttpExchange): JsonObject =
        JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject

    // The form's parts by field name: each with its file name, if any, and its bytes.
    private fun parts(exchange: HttpExchange): Map<String, Pair<String?, ByteArray>> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").toMediaType().parameter("boundary")
            ?: return emptyMap()
        val result = mutableMapOf<String, Pair<String?, ByteArray>>()
        MultipartReader(exchange.requestBody.source().buffer(), boundary).use { reader ->
            generateSequence { reader.nextPart() }.forEach { part ->
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: return@forEach
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                result[name] = fileName to part.body.readByteArray()
            }
        }
        return result
    }

    private fun error(status: Int, message: String) = Answer(status, mapOf("message" to message))

    private fun respond(exchange: HttpExchange, answer: Answer) {
        val bytes = gson.toJson(answer.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(answer.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

/** Starts the server: arguments port, e-mail and password of the one account. */
fun main(args: Array<String>) {
    val server = AnalysisServer(args[1], args[2], args[0].toInt()).start()
    println("Analysis server replacement at ${server.url}")
}
