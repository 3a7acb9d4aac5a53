// Stand-in for the app's own server (API, analytics, web portal and campaign pages), for the
// object storage (OSS) that the app uploads covers to, and for the files that resources are
// downloaded from. None of them can be had here. It runs in-process on 127.0.0.1 with a free port
// and keeps real state: users made from the Google id token, their memberships and templates,
// orders, one-time redemption codes, uploaded objects and the analytics events it receives.
// Its catalog (products, resources, templates, campaigns) is data/catalog.json.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class StandInServer : AutoCloseable {

    class User(val uid: String, val email: String) {
        /** Memberships as the app reads them: usageType and expireAt in seconds. */
        val memberships = CopyOnWriteArrayList<JsonObject>()
        val templates = CopyOnWriteArrayList<JsonObject>()
    }

    class HttpError(val code: Int, val userMessage: String) : Exception(userMessage)

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val catalog = JsonParser.parseString(file("catalog.json").toString(Charsets.UTF_8)).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    private val usersByEmail = ConcurrentHashMap<String, User>()
    private val usersByToken = ConcurrentHashMap<String, User>()
    private val usedCodes = ConcurrentHashMap.newKeySet<String>()
    private val usedPurchaseTokens = ConcurrentHashMap.newKeySet<String>()
    private val ids = AtomicInteger(1000)
    private val uploads = ConcurrentHashMap<String, MutableMap<Int, ByteArray>>()
    private val objects = ConcurrentHashMap<String, ByteArray>()

    /** Every analytics event received, decrypted, in order. */
    val events = CopyOnWriteArrayList<JsonObject>()

    /** Every request as "METHOD /path", in order. */
    val requests = CopyOnWriteArrayList<String>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    /**
     * The storage SDK talks only to host names of its own cloud, so the bucket gets one; the tests
     * reach it through this server as their HTTP proxy (see [port]).
     */
    private val storageUrl: String get() = "http://$STORAGE_HOST/"

    /**
     * The object storage's listener. The storage SDK reads response headers by their exact names
     * ("Content-Type"), which the JDK server rewrites, so storage is answered over a plain socket.
     * Its port is the tests' HTTP proxy: requests to other hosts arrive here with the full URL.
     */
    private val storageSocket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    /** The storage listener's port, for the tests' HTTP proxy setting. */
    val port: Int get() = storageSocket.localPort

    class Reply(val code: Int, val body: ByteArray, val type: String, val headers: Map<String, String> = emptyMap())

    private fun serveStorage(socket: Socket) = socket.use {
        val input = BufferedInputStream(socket.getInputStream())
        val output = socket.getOutputStream()
        while (true) {
            val requestLine = readLine(input) ?: return
            if (requestLine.isEmpty()) continue
            val (method, target) = requestLine.split(' ')
            val headers = generateSequence { readLine(input)?.takeIf { it.isNotEmpty() } }
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            val body = ByteArray(headers["content-length"]?.toInt() ?: 0).also { DataInputStream(input).readFully(it) }
            val uri = URI(target)
            requests.add("$method ${uri.rawPath}")
            val reply = try {
                storage(method, uri.rawPath, parseQuery(uri.rawQuery), body)
            } catch (e: HttpError) {
                // The error's Code element holds the numeric HTTP status here, and the XML carries
                // no request id. OSS instead names the error in Code, such as NoSuchKey, and
                // includes a RequestId in its error body.
                Reply(e.code, "<Error><Code>${e.code}</Code><Message>${e.userMessage}</Message></Error>".toByteArray(), "application/xml")
            }
            val head = StringBuilder("HTTP/1.1 ${reply.code} OK\r\n")
                .append("Content-Type: ${reply.type}\r\nContent-Length: ${reply.body.size}\r\n")
                .append("x-oss-request-id: ${UUID.randomUUID()}\r\n")
            reply.headers.forEach { (name, value) -> head.append("$name: $value\r\n") }
            output.write(head.append("\r\n").toString().toByteArray())
            output.write(reply.body)
            output.flush()
        }
    }

    private fun readLine(input: BufferedInputStream): String? {
        val line = ByteArrayOutputStream()
        while (true) {
            val c = input.read()
            if (c == -1) return if (line.size() == 0) null else line.toString("UTF-8")
            if (c == '\n'.code) return line.toString("UTF-8").trimEnd('\r')
            line.write(c)
        }
    }

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: HttpError) {
                val error = JsonObject().apply {
                    addProperty("message", e.message)
                    addProperty("userMessage", e.userMessage)
                }
                respond(exchange, e.code, gson.toJson(error).toByteArray(), "application/json")
            } catch (e: Exception) {
                respond(exchange, 500, (e.message ?: "error").toByteArray(), "text/plain")
            }
        }
        server.start()
        Thread {
            while (!storageSocket.isClosed) {
                val socket = runCatching { storageSocket.accept() }.getOrNull() ?: break
                server.executor.execute { runCatching { serveStorage(socket) } }
            }
        }.apply { isDaemon = true }.start()
    }

    override fun close() {
        storageSocket.close()
        server.stop(0)
    }

    fun user(email: String): User? = usersByEmail[email]

    private fun file(name: String): ByteArray =
        javaClass.getResourceAsStream("/server/$name")?.use { it.readBytes() } ?: error("no server file $name")

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.use { it.readBytes() }
        requests.add("$method $path")
        val json = { element: JsonElement? -> respond(exchange, 200, gson.toJson(element).toByteArray(), "application/json") }
        val segments = path.trim('/').split('/')
        when {
            method == "POST" && path == "/accounts/me/token" -> json(login(body))
            method == "GET" && path == "/mood/users/me/privileges" -> json(privileges(caller(exchange)))
            method == "GET" && path == "/mood/official-templates" ->
                json(JsonObject().apply { add("data", templates("officialTemplates")) })
            method == "GET" && path == "/mood/preset-templates" -> json(templates("presetTemplates"))
            method == "GET" && path == "/mood/users/me/templates" -> json(userTemplates(caller(exchange), query["paging"]))
            method == "POST" && path == "/mood/templates" -> json(createTemplate(caller(exchange), body))
            method == "DELETE" && segments.size == 3 && segments[0] == "mood" && segments[1] == "templates" ->
                json(deleteTemplate(caller(exchange), segments[2]))
            method == "GET" && path == "/mood/products" -> json(products(query.getAll("ids")))
            method == "POST" && path == "/mood/orders" -> json(order(caller(exchange), body))
            method == "POST" && path == "/mood/google/subscription" -> json(subscribe(caller(exchange), body))
            method == "POST" && segments.size == 3 && segments[0] == "mood" && segments[1] == "redemption" ->
                json(redeem(caller(exchange), URLDecoder.decode(segments[2], "UTF-8")))
            method == "POST" && path == "/mood/events/launch" -> json(JsonObject())
            method == "GET" && path == "/mood/configs/campaigns" -> json(campaigns())
            method == "POST" && path == "/events" -> {
                receiveEvents(exchange, body)
                respond(exchange, 200, ByteArray(0), "text/plain")
            }
            method == "GET" && path == "/storage/oss/sts-token" -> json(stsToken(caller(exchange)))
            method == "GET" && path == "/mood/buckets" -> json(buckets())
            method == "GET" && segments[0] == "res" && segments.size == 3 -> resourceFile(exchange, segments[1], segments[2])
            method == "GET" && segments[0] == "files" && segments.size == 2 ->
                respond(exchange, 200, file("files/${segments[1]}"), contentType(segments[1]))
            method == "GET" && segments[0] == "campaigns" && segments.size == 2 ->
                respond(exchange, 200, file("files/${segments[1]}"), "text/html")
            method == "GET" && (path == "/privacy" || path == "/terms") ->
                respond(exchange, 200, "<html><body><h1>${path.trim('/')}</h1></body></html>".toByteArray(), "text/html")
            else -> throw HttpError(404, "Not found")
        }
    }

    // ---- accounts -------------------------------------------------------------------------

    /** The id token is a JWT: its payload names the Google account. */
    private fun login(body: ByteArray): JsonObject {
        val request = JsonParser.parseString(String(body)).asJsonObject
        val idToken = request["idToken"]?.asString ?: throw HttpError(400, "Missing id token")
        val payload = idToken.split('.').getOrNull(1)?.let {
            runCatching { JsonParser.parseString(String(Base64.getUrlDecoder().decode(it))).asJsonObject }.getOrNull()
        } ?: throw HttpError(400, "The Google sign-in could not be verified")
        val email = payload["email"]?.asString ?: throw HttpError(400, "The Google account has no email")
        val user = usersByEmail.computeIfAbsent(email) { User(UUID.randomUUID().toString(), email) }
        val token = UUID.randomUUID().toString()
        usersByToken[token] = user
        return JsonObject().apply {
            addProperty("status", "ok")
            addProperty("token", token)
            addProperty("uid", user.uid)
        }
    }

    private fun caller(exchange: HttpExchange): User {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Butter ")
        return token?.let { usersByToken[it] } ?: throw HttpError(401, "Please sign in again")
    }

    // ---- privileges and resources ------------------------------------------------------------

    private fun isPro(user: User) = user.memberships.any {
        it["usageType"].asString == "unlimited" &&
            (it["expireAt"].isJsonNull || it["expireAt"].asLong * 1000 > System.currentTimeMillis())
    }

    private fun privileges(user: User): JsonObject {
        val pro = isPro(user)
        return JsonObject().apply {
            add("memberships", JsonArray().apply { user.memberships.forEach { add(it) } })
            for (kind in listOf("filters", "fonts", "stickers", "backgrounds", "brushes")) {
                add(kind, JsonArray().apply { catalog[kind].asJsonArray.forEach { add(resource(kind, it.asJsonObject, pro)) } })
            }
        }
    }

    /** A catalog resource as the user sees it: free ones and all of a Pro user's are unlimited. */
    private fun resource(kind: String, entry: JsonObject, pro: Boolean): JsonObject {
        val resource = entry.deepCopy()
        val free = entry["ownership"].asString == "free"
        resource.addProperty("usageType", if (free || pro) "unlimited" else "view")
        resource.addProperty("iconUrl", "${baseUrl}files/${entry["file"]?.asString ?: "lookup.png"}")
        if (entry.has("file")) resource.addProperty("downloadUrl", "${baseUrl}res/${kind}/${entry["id"].asInt}.${extension(kind)}")
        resource.remove("file")
        return resource
    }

    private fun extension(kind: String) = when (kind) {
        "filters", "fonts" -> "zip"
        else -> "png"
    }

    /**
     * Filters and fonts come as zip archives of their file, stickers and backgrounds as the file;
     * each is sent in chunks, with no length, as a file server that compresses on the fly sends it.
     */
    private fun resourceFile(exchange: HttpExchange, kind: String, name: String) {
        val id = name.substringBefore('.').toIntOrNull() ?: throw HttpError(404, "Not found")
        val entry = catalog[kind]?.asJsonArray?.map { it.asJsonObject }?.firstOrNull { it["id"].asInt == id }
            ?: throw HttpError(404, "Not found")
        val content = file("files/${entry["file"].asString}")
        if (extension(kind) == "zip") {
            val zip = ByteArrayOutputStream()
            ZipOutputStream(zip).use {
                it.putNextEntry(ZipEntry(entry["fileName"]?.asString ?: entry["file"].asString))
                it.write(content)
                it.closeEntry()
            }
            respond(exchange, 200, zip.toByteArray(), "application/zip", chunked = true)
        } else {
            respond(exchange, 200, content, "image/png", chunked = true)
        }
    }

    // ---- templates -----------------------------------------------------------------------------

    private fun template(entry: JsonObject): JsonObject = entry.deepCopy().apply {
        addProperty("coverUrl", "${baseUrl}files/${remove("cover").asString}")
        get("elements").asJsonArray.forEach { element ->
            element.asJsonObject.let { if (!it.has("id")) it.addProperty("id", "") }
        }
    }

    private fun templates(kind: String) = JsonArray().apply {
        catalog[kind].asJsonArray.forEach { add(template(it.asJsonObject)) }
    }

    private fun userTemplates(user: User, paging: String?): JsonObject {
        val from = paging?.toIntOrNull() ?: 0
        val page = user.templates.drop(from).take(PAGE_SIZE)
        val next = (from + page.size).takeIf { it < user.templates.size }
        return JsonObject().apply {
            add("context", JsonObject().apply { addProperty("next", next?.toString()) })
            add("data", JsonArray().apply { page.forEach { add(it) } })
        }
    }

    private fun createTemplate(user: User, body: ByteArray): JsonObject {
        val template = JsonParser.parseString(String(body)).asJsonObject
        if (!template.has("coverUrl") || !template.has("elements")) throw HttpError(400, "The template is incomplete")
        template.addProperty("id", ids.incrementAndGet())
        template.addProperty("locked", false)
        user.templates.add(0, template)
        return template
    }

    private fun deleteTemplate(user: User, id: String): JsonObject {
        val removed = user.templates.removeIf { it["id"].asString == id }
        if (!removed) throw HttpError(404, "This template does not exist")
        return JsonObject()
    }

    // ---- purchases -----------------------------------------------------------------------------

    private fun products(ids: List<String>): JsonArray = JsonArray().apply {
        catalog["products"].asJsonArray.filter { ids.isEmpty() || it.asJsonObject["id"].asString in ids }.forEach { add(it) }
    }

    private fun order(user: User, body: ByteArray): JsonObject {
        val request = JsonParser.parseString(String(body)).asJsonObject
        val items = request["items"]?.asJsonArray ?: throw HttpError(400, "The order has no items")
        val payment = items.firstOrNull()?.asJsonObject?.get("payment")?.asString ?: throw HttpError(400, "The order has no items")
        val price = catalog["products"].asJsonArray.map { it.asJsonObject["price"].asJsonArray.first().asJsonObject }
            .firstOrNull { it["payment"].asString == payment } ?: throw HttpError(400, "This product is not for sale")
        val orderId = "order-${ids.incrementAndGet()}"
        return JsonObject().apply {
            add("charge", JsonObject().apply {
                addProperty("data", payment)
                addProperty("id", "charge-$orderId")
                addProperty("paymentChannel", request["paymentChannel"]?.asString)
            })
            addProperty("id", orderId)
            add("items", items)
            addProperty("meta", request["meta"]?.asString ?: "")
            add("paymentChannels", JsonArray().apply { add(request["paymentChannel"]?.asString) })
            addProperty("price", price["price"].asInt)
            addProperty("status", "created")
            addProperty("uid", user.uid)
        }
    }

    private fun subscribe(user: User, body: ByteArray): JsonObject {
        val request = JsonParser.parseString(String(body)).asJsonObject
        val product = request["productId"]?.takeIf { !it.isJsonNull }?.asString
        val token = request["token"]?.takeIf { !it.isJsonNull }?.asString
        if (product == null || token.isNullOrEmpty()) throw HttpError(400, "The purchase could not be verified")
        // A purchase is granted once, however often the app sends it again.
        if (usedPurchaseTokens.add(token)) grantMembership(user, if (product == "pro.monthly") MONTH else YEAR)
        return JsonObject()
    }

    private fun redeem(user: User, code: String): JsonObject {
        val known = catalog["redemptionCodes"].asJsonArray.any { it.asString == code }
        if (!known) throw HttpError(400, "This redemption code is not valid")
        if (!usedCodes.add(code)) throw HttpError(400, "This redemption code has been used")
        grantMembership(user, YEAR)
        return JsonObject()
    }

    private fun grantMembership(user: User, seconds: Long) {
        val membership = JsonObject().apply {
            addProperty("id", ids.incrementAndGet())
            addProperty("usageType", "unlimited")
            addProperty("expireAt", System.currentTimeMillis() / 1000 + seconds)
        }
        user.memberships.add(0, membership)
    }

    // ---- campaigns and analytics ---------------------------------------------------------------

    private fun campaigns() = JsonObject().apply {
        addProperty("type", "campaigns")
        add("campaigns", JsonObject().apply {
            add("splash", JsonArray().apply {
                catalog["splashCampaigns"].asJsonArray.forEach {
                    add(JsonObject().apply {
                        addProperty("payload", "${baseUrl}campaigns/${it.asJsonObject["page"].asString}")
                        addProperty("vendor", it.asJsonObject["vendor"].asString)
                    })
                }
            })
        })
    }

    /** The body is Blowfish over the crumbs' JSON, keyed by MD5(timestamp + the user's token). */
    private fun receiveEvents(exchange: HttpExchange, body: ByteArray) {
        val timestamp = exchange.requestHeaders.getFirst("X-Butter-Timestamp") ?: throw HttpError(400, "No timestamp")
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Butter ")
            ?.takeIf { it != "null" } ?: ""
        val key = MessageDigest.getInstance("MD5").digest((timestamp + token).toByteArray())
        val cipher = Cipher.getInstance("Blowfish").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "Blowfish")) }
        val plain = runCatching { cipher.doFinal(Base64.getDecoder().decode(String(body))) }
            .getOrElse { throw HttpError(400, "The events could not be read") }
        JsonParser.parseString(String(plain)).asJsonArray.forEach { events.add(it.asJsonObject) }
    }

    // ---- object storage ------------------------------------------------------------------------

    private fun stsToken(user: User) = JsonObject().apply {
        addProperty("accessKeyId", "stand-in-${user.uid}")
        addProperty("accessKeySecret", UUID.randomUUID().toString())
        addProperty("securityToken", UUID.randomUUID().toString())
    }

    private fun buckets() = JsonArray().apply {
        add(JsonObject().apply {
            // a host name, not an address: the storage client takes it as the bucket's own domain
            addProperty("endpoint", storageUrl)
            addProperty("name", BUCKET)
            addProperty("type", "image")
        })
    }

    /**
     * The multipart upload of the object storage, on the bucket's own domain (objects at the
     * root): initiate, upload the parts, complete; and get.
     */
    private fun storage(method: String, path: String, query: Query, body: ByteArray): Reply {
        // Nothing here checks the Authorization signature that the client computes from the
        // stsToken credentials, so any request is accepted. OSS rejects a request whose signature
        // does not match its credentials.
        val key = path.trim('/')
        val xml = { content: String -> Reply(200, content.toByteArray(), "application/xml") }
        return when {
            method == "POST" && query.has("uploads") -> {
                val uploadId = UUID.randomUUID().toString()
                uploads[uploadId] = ConcurrentHashMap()
                xml("<InitiateMultipartUploadResult><Bucket>$BUCKET</Bucket><Key>$key</Key><UploadId>$uploadId</UploadId></InitiateMultipartUploadResult>")
            }
            method == "PUT" && query.has("uploadId") -> {
                val parts = uploads[query["uploadId"]] ?: throw HttpError(404, "No such upload")
                parts[query["partNumber"]!!.toInt()] = body
                Reply(200, ByteArray(0), "text/plain", mapOf("ETag" to "\"${md5Hex(body)}\""))
            }
            method == "POST" && query.has("uploadId") -> {
                val parts = uploads.remove(query["uploadId"]) ?: throw HttpError(404, "No such upload")
                // Completion ignores the request body and joins every part uploaded under this id
                // in part-number order. OSS builds the object only from the parts and ETags listed
                // in that body, and it rejects a list that does not match what was uploaded.
                val content = parts.toSortedMap().values.fold(ByteArray(0)) { all, part -> all + part }
                objects[key] = content
                xml("<CompleteMultipartUploadResult><Location>$storageUrl$key</Location><Bucket>$BUCKET</Bucket>" +
                    "<Key>$key</Key><ETag>\"${md5Hex(content)}\"</ETag></CompleteMultipartUploadResult>")
            }
            // A GET here ignores any Range header and answers with a type guessed from the key's
            // extension. OSS honours ranges and returns the Content-Type stored with the object at
            // upload.
            method == "GET" -> Reply(200, objects[key] ?: throw HttpError(404, "No such object"), contentType(key))
            else -> throw HttpError(400, "Unsupported storage request")
        }
    }

    /** The object stored under a key, as uploaded. */
    fun storedObject(key: String): ByteArray? = objects[key]

    // ---- plumbing ------------------------------------------------------------------------------

    class Query(private val values: Map<String, List<String>>) {
        operator fun get(name: String) = values[name]?.firstOrNull()
        fun getAll(name: String) = values[name] ?: emptyList()
        fun has(name: String) = values.containsKey(name)
    }

    private fun parseQuery(raw: String?): Query = Query(
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.groupBy(
            { URLDecoder.decode(it.substringBefore('='), "UTF-8") },
            { URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        )
    )

    private fun md5Hex(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun contentType(name: String) = when (name.substringAfterLast('.')) {
        "png" -> "image/png"
        "html" -> "text/html"
        "ttf" -> "font/ttf"
        else -> "application/octet-stream"
    }

    private fun respond(exchange: HttpExchange, code: Int, body: ByteArray, type: String, chunked: Boolean = false) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.responseHeaders.add("x-oss-request-id", UUID.randomUUID().toString())
        exchange.sendResponseHeaders(code, if (chunked) 0 else if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        const val BUCKET = "pribetro-images"
        const val PAGE_SIZE = 4
        const val STORAGE_HOST = "oss-stand-in.aliyuncs.com"
        private const val MONTH = 30L * 24 * 3600
        private const val YEAR = 365L * 24 * 3600

        /** An id token for the Google account [email], in the form that login reads. */
        fun idToken(email: String): String {
            val encoder = Base64.getUrlEncoder().withoutPadding()
            return listOf("""{"alg":"none"}""", """{"email":"$email","sub":"1"}""", "sig")
                .joinToString(".") { encoder.encodeToString(it.toByteArray()) }
        }
    }
}
