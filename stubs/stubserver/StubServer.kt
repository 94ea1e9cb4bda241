/*
 * Stand-in for the e-library REST server, which cannot be had here: serves the app's API on 127.0.0.1 from a seed
 * data file (system property stub.data, default stubs/seed.json), pages lists, keeps what is posted in memory, checks
 * the bearer token and the password, and answers errors as HTTP 422 {"error": "..."}. Tests and the start command
 * run it in-process.
 */
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object StubServer {
    const val PORT = 8765
    const val PAGE_SIZE = 5

    /** Every request's path with its query, and its headers, in arrival order. */
    val received = CopyOnWriteArrayList<Pair<String, Headers>>()
    private val tokens = mutableMapOf<String, JsonObject>()
    private lateinit var data: JsonObject
    private var server: HttpServer? = null

    /** The calls a guest may make; every other one is the signed-in user's. */
    private val PUBLIC = setOf("POST login", "GET slides", "GET resources/featured", "GET resources/latest",
        "GET resources/{id}", "GET news", "GET news/{id}", "GET filters/{name}", "GET articles")

    class ApiError(message: String) : Exception(message)

    /** Starts serving once per process; each call starts over from the seed data. */
    @Synchronized
    fun start() {
        data = JsonParser.parseString(File(System.getProperty("stub.data", "stubs/seed.json")).readText()).asJsonObject
        tokens.clear()
        received.clear()
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
                createContext("/") { handle(it) }
                start()
            }
        }
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        received.add(exchange.requestURI.toString() to exchange.requestHeaders)
        val (code, body) = try {
            200 to route(exchange)
        } catch (e: ApiError) {
            422 to JsonObject().apply { addProperty("error", e.message) }
        }
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JsonElement {
        val segments = exchange.requestURI.path.trim('/').split('/')
        val id = segments.firstNotNullOfOrNull { it.toIntOrNull() }
        val route = exchange.requestMethod + " " + segments.joinToString("/") { if (it.toIntOrNull() != null) "{id}" else it }
            .replace(Regex("filters/.+"), "filters/{name}")
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val page = query["page"]?.toIntOrNull() ?: 1
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        // A token that is sent must be valid; the user's own calls need one.
        val user = exchange.requestHeaders.getFirst("Authorization")?.let {
            tokens[it.removePrefix("Bearer ")] ?: throw ApiError("Invalid token.")
        }
        val me = user ?: JsonObject().takeIf { route in PUBLIC } ?: throw ApiError("Unauthenticated.")
        val resources = list("resources")
        return when (route) {
            "POST login" -> {
                val found = list("users").firstOrNull {
                    it.str("username") == body.str("username") && it.str("password") == body.str("password")
                } ?: throw ApiError("These credentials do not match our records.")
                val token = UUID.randomUUID().toString()
                tokens[token] = found
                JsonObject().apply { addProperty("token", token) }
            }
            "GET slides" -> page(list("slides"), 1, Int.MAX_VALUE)
            "GET resources/featured" -> page(resources.filter { it.int("approved") == 1 && it.int("featured") == 1 }, 1, Int.MAX_VALUE)
            "GET resources/latest" -> page(resources.filter { it.int("approved") == 1 }.sortedByDescending { it.str("created_at") }, page)
            "GET resources/pending" -> page(resources.filter { it.int("approved") == 0 }, 1, Int.MAX_VALUE)
            "GET resources/{id}" -> wrap(item(resources, id))
            "POST resources" -> add("resources", body, "title", me).apply {
                addProperty("author", me.str("name"))
                addProperty("user_id", me.int("id"))
                addProperty("approved", 0)
            }
            "PUT resources/{id}/approve" -> item(resources, id).apply { addProperty("approved", 1) }
            "GET news" -> {
                val news = list("news").sortedBy { it.str(query["sort"] ?: "id") }
                page(if (query["direction"] == "desc") news.reversed() else news, page)
            }
            "GET news/{id}" -> wrap(item(list("news"), id))
            "GET me" -> wrap(public(me))
            "PUT me" -> {
                body.entrySet().filter { it.key == "name" || it.key == "mobile_no" }.forEach { me.add(it.key, it.value) }
                wrap(public(me))
            }
            "POST me/password" -> {
                if (me.str("password") != body.str("old_password")) throw ApiError("The old password is incorrect.")
                if (body.str("new_password").isNullOrBlank()) throw ApiError("The new password is required.")
                me.addProperty("password", body.str("new_password"))
                JsonObject()
            }
            "GET me/uploads" -> page(resources.filter { it.int("user_id") == me.int("id") }.sortedByDescending { it.str("created_at") }, page)
            "GET me/favourites" -> {
                val favourites = me.getAsJsonArray("favourites").map { it.asInt }
                page(resources.filter { it.int("id") in favourites }, page)
            }
            "GET filters/{name}" ->
                page(data.getAsJsonObject("filters").getAsJsonArray(segments[1])?.map { it.asJsonObject }
                    ?: throw ApiError("Unknown filter."), 1, Int.MAX_VALUE)
            "GET users" -> page(list("users").map { public(it) }, page)
            "PUT users/{id}" -> public(item(list("users"), id).apply { add("approved", body.get("approved")) })
            "GET articles" -> page(list("articles").sortedByDescending { it.int("id") }, page)
            "POST articles" -> add("articles", body, "title", me)
            else -> throw ApiError("Not found.")
        }
    }

    private fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }

    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.int(key: String) = str(key)?.toIntOrNull()

    private fun wrap(element: JsonElement) = JsonObject().apply { add("data", element) }

    private fun item(items: List<JsonObject>, id: Int?) = items.firstOrNull { it.int("id") == id } ?: throw ApiError("Not found.")

    /** A user without what only the server may see. */
    private fun public(user: JsonObject) = user.deepCopy().apply {
        remove("password")
        remove("favourites")
    }

    private fun page(items: List<JsonObject>, page: Int, size: Int = PAGE_SIZE) = wrap(JsonArray().apply {
        items.drop(((page - 1).toLong() * size).coerceAtMost(items.size.toLong()).toInt()).take(size).forEach { add(it) }
    }).apply { add("meta", JsonObject().apply { addProperty("current_page", page) }) }

    /** Adds a posted item whose [required] field must not be blank, numbered after the last one. */
    private fun add(name: String, body: JsonObject, required: String, me: JsonObject): JsonObject {
        if (body.str(required).isNullOrBlank()) throw ApiError("The $required field is required.")
        val items = data.getAsJsonArray(name)
        return body.deepCopy().apply {
            addProperty("id", (items.maxOfOrNull { it.asJsonObject.int("id") ?: 0 } ?: 0) + 1)
            addProperty("created_at", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date()))
            addProperty("created_by", me.str("name"))
            items.add(this)
        }
    }
}
