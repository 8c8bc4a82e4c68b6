// The backend stand-in: a small HTTP server on this machine that replaces the remote REST backend
// the app calls through its Retrofit interfaces (RestApi, ApiService, AuthApi, SubscriptionsApi,
// PagesApi): configs, content, EPG, search, pages, sign-in and tokens, users, profiles, devices,
// favourites, progress, votes, PIN, subscriptions, purchases and payments. Content comes from the
// catalogue /mockserver/catalogue.json; everything per user is kept in memory. Payments are
// recorded but never become paid. Run with -Dmockserver.log=true, it prints each request and its status.
package com.talnemex.rosing.mockserver

import app.mockserver.MockServer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.abs

/** The app's backend on this machine (see the comment at the top of the file). */
class MockServerImpl : MockServer {
    private var server: HttpServer? = null
    private val base: String = listen(backendUrl())
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val cat: JsonObject = loadCatalogue(base)
    private val t0: Long = now() / 3600 * 3600 // relative catalogue times count from this hour
    private val executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "mockserver").apply { isDaemon = true } }
    private var serving = false

    /**
     * Binds the port the setting names, now, so that requests sent before start() wait in the backlog;
     * when another process on this machine holds that port, a free one, and the setting then names it.
     */
    private fun listen(url: String): String {
        val uri = URI(url)
        val host = uri.host ?: "localhost"
        server = try {
            HttpServer.create(InetSocketAddress(host, if (uri.port > 0) uri.port else 80), 64)
        } catch (e: BindException) {
            HttpServer.create(InetSocketAddress(host, 0), 64)
        }
        val port = server!!.address.port
        return if (port == uri.port) url else URI(uri.scheme, null, host, port, uri.path, null, null).toString().also { setBackendUrl(it) }
    }

    private fun bind(): HttpServer = HttpServer.create(InetSocketAddress(URI(base).host ?: "localhost", URI(base).port), 64).also { handle(it) }

    private fun handle(s: HttpServer) {
        s.createContext("/") { ex -> serve(ex) }
        s.executor = executor
    }

    /** Serves until stop(); after a stop it binds the port again. A second start does nothing. */
    @Synchronized
    override fun start() {
        val s = server ?: bind().also { server = it }
        if (backendUrl() != base) setBackendUrl(base) // an app started again in this process reads the setting anew
        if (!serving) {
            s.start()
            serving = true
        }
    }

    @Synchronized
    override fun stop() {
        server?.stop(0)
        server = null
        serving = false
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private class Req(
        val ex: HttpExchange, val method: String, val path: String,
        val q: Map<String, String>, val form: Map<String, String>, val json: JsonObject?, var p: List<String> = emptyList()
    ) {
        fun param(k: String): String? = form[k] ?: q[k] ?: json?.get(k)?.takeIf { it.isJsonPrimitive }?.asString
        fun header(k: String): String? = ex.requestHeaders.getFirst(k)
        fun list(k: String): List<String> = param(k)?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
    }

    private class Http(val status: Int, val id: String, val title: String = id.replace('_', ' ')) : Exception(title)
    private class Bytes(val status: Int, val type: String, val data: ByteArray, val location: String? = null, val range: String? = null)
    private class Route(val method: String, val regex: Regex, val handler: (Req) -> Any?)

    private fun r(method: String, pattern: String, handler: (Req) -> Any?) =
        Route(method, Regex(pattern.replace(".", "\\.").replace(Regex("\\{[a-z_A-Z]+\\}"), "([^/]+)")), handler)

    private fun serve(ex: HttpExchange) {
        try {
            val req = parse(ex)
            val out = try {
                val route = routes.firstOrNull { (it.method == req.method || it.method == "ANY") && it.regex.matches(req.path) }
                    ?: throw Http(if (routes.any { it.regex.matches(req.path) }) 405 else 404, "not_found")
                req.p = route.regex.find(req.path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
                if (route.method == "ANY" || req.path.startsWith("/media/") || req.path.startsWith("/images/")) route.handler(req)
                else synchronized(this) { checkClient(req); route.handler(req) }
            } catch (e: Http) {
                Bytes(e.status, JSON, gson.toJson(errorBody(e)).toByteArray())
            }
            val reply = out as? Bytes ?: Bytes(if (req.method == "POST" && out is Created) 201 else 200, JSON,
                gson.toJson(if (out is Created) out.body else out ?: ok()).toByteArray())
            ex.responseHeaders.add("Content-Type", reply.type)
            reply.location?.let { ex.responseHeaders.add("Location", it) }
            reply.range?.let { ex.responseHeaders.add("Content-Range", it) }
            ex.responseHeaders.add("Cache-Control", "no-cache")
            if (java.lang.Boolean.getBoolean("mockserver.log")) println("[mockserver] ${req.method} ${ex.requestURI} ${reply.status}")
            ex.sendResponseHeaders(reply.status, if (reply.data.isEmpty()) -1 else reply.data.size.toLong())
            // -Dmockserver.mediaBytesPerSec=N (or a test's System.setProperty) sends the media file slowly, so a download can be paused.
            val rate = Integer.getInteger("mockserver.mediaBytesPerSec", 0)
            if (reply.data.isNotEmpty()) ex.responseBody.use { o ->
                if (rate <= 0 || !req.path.startsWith("/media/")) o.write(reply.data)
                else for (i in reply.data.indices step 512) { o.write(reply.data, i, minOf(512, reply.data.size - i)); o.flush(); Thread.sleep(512_000L / rate) }
            }
        } catch (e: Throwable) {
            System.err.println("[mockserver] ${ex.requestMethod} ${ex.requestURI}: $e")
            runCatching {
                val body = gson.toJson(errorBody(Http(500, "internal_error", e.toString()))).toByteArray()
                ex.sendResponseHeaders(500, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
        } finally {
            ex.close()
        }
    }

    private class Created(val body: Any)

    private fun parse(ex: HttpExchange): Req {
        val body = ex.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val json = if (type.contains("json") && body.isNotBlank()) runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() else null
        val form = if (json == null) decodeQuery(body) else emptyMap()
        return Req(ex, ex.requestMethod.uppercase(), ex.requestURI.rawPath, decodeQuery(ex.requestURI.rawQuery.orEmpty()), form, json)
    }

    private fun decodeQuery(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('='); val v = if ('=' in it) it.substringAfter('=') else ""
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun meta(offset: Int = 0, limit: Int = 0, count: Int = 0, total: Int = 0) =
        jo("pagination" to jo("offset" to offset, "limit" to limit, "count" to count, "total" to total))

    private fun ok(): JsonObject = jo("meta" to meta())
    private fun one(data: Any?): JsonObject = jo("data" to (data ?: throw Http(404, "not_found")), "meta" to meta())
    private fun errorBody(e: Http) = jo("meta" to meta(), "errors" to listOf(jo("id" to e.id, "status" to e.status, "title" to e.title)))

    /** A list reply paged with page[offset] and page[limit]; without a limit every item is sent. */
    private fun page(req: Req, items: List<Any>): JsonObject {
        val offset = (req.q["page[offset]"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val limit = req.q["page[limit]"]?.toIntOrNull()?.coerceAtLeast(0) ?: items.size
        val slice = items.drop(offset).take(limit)
        return jo("data" to slice, "meta" to meta(offset, limit, slice.size, items.size))
    }

    private fun checkClient(req: Req) {
        req.q["client_id"]?.let { id -> if (cat.objs("clients").none { it.str("client_id") == id }) throw Http(401, "invalid_client") }
        if (!req.path.startsWith("/oauth/") && req.path != "/v1/devices.json") {
            req.header("Device-Token")?.let { if (it !in devices) throw Http(401, "invalid_device_token") }
        }
    }

    // ---------------------------------------------------------------- router

    private val routes: List<Route> = listOf(
        // configs and start-up
        // A test may serve another config: the system property mockserver.config.NAME holds its JSON.
        r("GET", "/v1/client_configs/{name}") { one(System.getProperty("mockserver.config.${it.p[0]}")?.let { JsonParser.parseString(it) } ?: cat.obj("configs")?.obj(it.p[0])) },
        r("GET", "/v1/country_availability.json") { one(cat.obj("network")?.let { n -> jo("available" to n.bool("available"), "country_code" to n.str("country_code")) }) },
        r("GET", "/v1/networks") { one(cat.obj("network")?.let { n -> jo("region_uid" to n.str("region_uid"), "name" to n.str("name")) }) },
        r("POST", "/v1/find_my_remote") { user(it); ok() },
        // pages, banners, collections
        r("GET", "/v3/pages.json") { page(it, pages(it)) },
        r("GET", "/v4/pages.json") { page(it, pages(it)) },
        r("GET", "/v1/banners.json") { page(it, filtered(it, all("banner")).map { b -> view(b) }) },
        r("GET", "/v1/collections/{id}.json") { one(collectionView(find("collection", it.p[0]))) },
        r("GET", "/v1/collection_items.json") { collectionItems(it) },
        // search
        r("GET", "/v1/search/suggestions.json") { page(it, suggestions(it)) },
        r("GET", "/v1/search/top_match.json") { page(it, topMatch(it)) },
        r("GET", "/v1/search/channels.json") { page(it, search(it, "channel").map { c -> view(c) }) },
        r("GET", "/v1/search/movies.json") { page(it, search(it, "movie").map { m -> view(m) }) },
        r("GET", "/v1/search/series.json") { page(it, search(it, "series").map { s -> shortSeries(s) }) },
        r("GET", "/v1/search/radio_stations.json") { page(it, search(it, "radio_station").map { s -> view(s) }) },
        r("GET", "/v1/search/audio_shows.json") { page(it, search(it, "audio_show").map { s -> shortShow(s) }) },
        r("GET", "/v1/search/epg/program_events.json") { page(it, searchEvents(it)) },
        // content
        r("GET", "/v1/channels.json") { page(it, filtered(it, all("channel")).sortedBy { c -> c.int("position") }.map { c -> view(c) }) },
        r("GET", "/v1/channels/{id}.json") { one(view(find("channel", it.p[0]))) },
        r("GET", "/v1/movies.json") { page(it, filtered(it, all("movie")).map { m -> view(m) }) },
        r("GET", "/v1/movies/{id}.json") { one(view(find("movie", it.p[0]))) },
        r("GET", "/v1/series.json") { page(it, filtered(it, all("series")).map { s -> shortSeries(s) }) },
        r("GET", "/v1/series/{id}.json") { one(seriesDetails(find("series", it.p[0]))) },
        r("GET", "/v1/episodes.json") { page(it, filtered(it, all("episode")).map { e -> episodeWithSeries(e) }) },
        r("GET", "/v1/episodes/{id}.json") { find("episode", it.p[0]).let { e -> one(jo("id" to e.str("id"), "content_storage_time" to e.get("content_storage_time"), "series" to seriesDetails(find("series", e.str("_series")!!)))) } },
        r("GET", "/v1/audio_shows/{id}") { one(showDetails(find("audio_show", it.p[0]))) },
        r("GET", "/v1/parts/{id}") { one(view(find("part", it.p[0]))) },
        r("GET", "/v1/radio_stations.json") { page(it, filtered(it, all("radio_station")).map { s -> view(s) }) },
        r("GET", "/v1/news/{id}.json") { one(view(find("news", it.p[0]))) },
        r("GET", "/v1/user/avatars.json") { page(it, all("avatar").map { a -> avatar(a) }) },
        // EPG
        r("GET", "/v2/epg/program_events.json") { epgByDay(it) },
        r("GET", "/v2/epg/programs/{id}/program_events.json") { epgByProgram(it) },
        r("GET", "/v2/epg/program_events/{id}.json") { one(event(it.p[0])) },
        r("GET", "/v1/epg/programs/{id}.json") { one(view(find("program", it.p[0]))) },
        // competitions
        r("GET", "/v1/competitions/matches.json") { matches(it) },
        r("GET", "/v1/competitions/matches/{id}.json") { one(matchView(find("competition_match", it.p[0]), true)) },
        r("GET", "/v1/competitions/competitions/{id}.json") { one(competitionView(find("competition", it.p[0]))) },
        // FAQ, blackouts
        r("GET", "/v1/faq/platforms.json") { page(it, all("faq_platform").map { f -> view(f) }) },
        r("GET", "/v1/faq/questions.json") { page(it, filtered(it, all("faq_question")).map { f -> view(f) }) },
        r("GET", "/v1/blackouts.json") { page(it, filtered(it, all("blackout")).sortedBy { b -> b.long("_start") }.map { b -> blackoutView(b) }) },
        // streams, media, images, heartbeats
        r("GET", "/v1/{resource}/{id}/stream.json") { stream(it) },
        r("ANY", "/v1/heartbeats/{session}") { heartbeat(it) },
        r("ANY", "/v1/heartbeats/{session}/{action}") { heartbeat(it) },
        r("GET", "/media/{session}/{file}") { media(it) },
        r("GET", "/images/{type}/{key}/{size}") { image(it) },
        r("GET", "/pages/{name}") { webPage(it.p[0]) },
        r("GET", "/ads/vast.xml") { Bytes(200, "application/xml", "<VAST version=\"3.0\"/>".toByteArray()) },
        r("GET", "/oauth/authorize") { authorizePage(null) },
        r("POST", "/oauth/authorize") { authorizePage(it) },
        r("GET", "/oauth/social/{type}") { socialPage(it, false) },
        r("POST", "/oauth/social/{type}") { socialPage(it, true) },
        // accesses, votes
        r("GET", "/v1/accesses.json") { page(it, accesses(it, false)) },
        r("GET", "/v3/accesses.json") { page(it, accesses(it, true)) },
        r("GET", "/v1/{type}/{id}/votes") { one(votes(it, null)) },
        r("POST", "/v1/{type}/{id}/votes/{action}") { one(votes(it, it.p[2])) },
        r("DELETE", "/v1/{type}/{id}/votes") { votes(it, ""); ok() },
        // sign-in, registration, passwords
        r("POST", "/oauth/token") { token(it) },
        r("POST", "/v1/devices.json") { registerDevice(it) },
        r("GET", "/v1/users/username_availability") { usernameAvailability(it) },
        r("GET", "/v1/users/confirmation_status") { userByName(it).let { u -> one(jo("confirmed" to u.confirmed, "confirmation_type" to if (u.username.contains('@')) "email" else "sms")) } },
        r("POST", "/v1/users") { registerUser(it) },
        r("POST", "/v1/users/confirmations/codes") { issueCode(userByName(it), confirmCodes); Created(ok()) },
        r("POST", "/v1/users/confirmations") { confirmUser(it) },
        // The password is sent by SMS: a new one of six digits, printed like the codes.
        r("POST", "/v1/users/passwords") { userByName(it).let { u -> u.password = (100000 + Math.floorMod(UUID.randomUUID().hashCode(), 900000)).toString(); println("[mockserver] code for ${u.username}: ${u.password}") }; Created(ok()) },
        r("POST", "/v1/users/passwords/codes") { issueCode(userByName(it), resetCodes); Created(ok()) },
        r("GET", "/v1/users/passwords/codes/validity") { resetCodeValidity(it) },
        r("GET", "/v1/users/password_reset_without_confirmation_status") { userByName(it).let { u -> one(jo("allowed" to (u.id in resetVerified))) } },
        r("PUT", "/v1/users/passwords") { setPassword(it) },
        // user, profiles, devices, account, PIN
        r("GET", "/v1/msisdn") { msisdn() },
        r("GET", "/v1/user.json") { val s = session(it); one(profileView(s.user, s.profile(), s)) },
        r("GET", "/v1/account/users.json") { val s = session(it); page(it, s.user.profiles.map { p -> profileView(s.user, p, s) }) },
        r("POST", "/v1/account/users") { createProfile(it) },
        r("PATCH", "/v1/account/users/{id}") { updateProfile(it) },
        r("DELETE", "/v1/account/users/{id}") { deleteProfile(it) },
        r("GET", "/v1/user/devices.json") { val s = session(it); page(it, s.user.devices.map { d -> userDeviceView(d) }) },
        r("POST", "/v1/user/devices.json") { linkDevice(it) },
        r("DELETE", "/v1/user/devices/{id}.json") { val s = session(it); if (!s.user.devices.removeIf { d -> d["id"] == it.p[0] }) throw Http(404, "not_found"); ok() },
        r("GET", "/v1/account") { one(accountView(session(it).user)) },
        r("PATCH", "/v1/account") { updateAccount(it) },
        r("PUT", "/v1/account/password") { changePassword(it) },
        r("GET", "/v1/account/security_pin/validity") { val u = session(it).user; one(jo("valid" to (u.pin != null && u.pin == it.param("pin")))) },
        r("POST", "/v1/account/security_pin") { createPin(it) },
        r("PUT", "/v1/account/security_pin") { changePin(it, it.param("pin")) },
        r("DELETE", "/v1/account/security_pin") { changePin(it, null) },
        // favourites, progress, recommendations
        r("GET", "/v1/favorites/{type}.json") { favourites(it) },
        r("POST", "/v1/favorites/{type}/{id}") { addFavourite(it) },
        r("DELETE", "/v1/favorites/{type}/{id}") { removeFavourite(it) },
        r("GET", "/v1/user/watch_progress.json") { watchProgress(it) },
        r("DELETE", "/v1/user/watch_progress/{id}") { removeProgress(it) },
        r("GET", "/v1/user/continue_watching.json") { continueWatching(it) },
        r("GET", "/v1/user/next_episodes.json") { nextEpisodes(it) },
        r("GET", "/v1/user/recommendations") { recommendations(it) },
        // products, subscriptions, purchases
        r("GET", "/v1/subscriptions/products.json") { products(it) },
        r("GET", "/v1/subscriptions/products/{id}.json") { one(productView(find("product", it.p[0]), optionalSession(it)?.user, it.param("catalog_promo_id"))) },
        r("GET", "/v1/subscriptions/plans.json") { conflictingPlans(it) },
        r("GET", "/v1/subscriptions.json") { val u = session(it).user; page(it, u.subscriptions.map { s -> subscriptionView(s) }) },
        r("DELETE", "/v3/subscriptions/{id}") { cancelSubscription(it) },
        r("GET", "/v3/purchases/best_price.json") { page(it, bestPrices(it)) },
        r("GET", "/v3/purchases/rent_plans.json") { page(it, filtered(it, all("rent_plan")).map { p -> view(p) }) },
        r("GET", "/v3/purchases") { purchases(it) },
        r("GET", "/v1/promo_codes/{id}.json") { one(promoView(find("promo_code", it.p[0]))) },
        // payments: recorded, never paid
        r("GET", "/v1/payments/payment_methods.json") { page(it, optionalSession(it)?.user?.paymentMethods.orEmpty()) }, // a device with no user has none saved
        r("DELETE", "/v1/payments/payment_methods/{id}") { val u = session(it).user; if (!u.paymentMethods.removeIf { m -> m.str("id") == it.p[0] }) throw Http(404, "not_found"); ok() },
        r("POST", "/v1/payments/invoices.json") { createInvoice(it, false) },
        r("POST", "/v3/payments/invoices.json") { createInvoice(it, true) },
        r("POST", "/v1/payments/promo_code.json") { applyPromo(it) },
        r("POST", "/v1/payments/cash.json") { pay(it, "cash") },
        r("POST", "/v1/payments/operator.json") { pay(it, "operator") },
        r("POST", "/v1/payments/mellat_new_card") { pay(it, "mellat_new_card") },
        r("POST", "/v1/payments/new_card.json") { pay(it, "new_card") },
        r("POST", "/v1/payments/existing_card.json") { pay(it, "existing_card") },
        r("POST", "/v1/payments/external") { externalPayment(it) },
        r("GET", "/v1/payments.json") { val u = session(it).user; val ids = it.list("filter[id_in]"); page(it, u.payments.filter { p -> ids.isEmpty() || p.str("id") in ids }) },
        r("POST", "/v1/payments/android_purchases.json") { inAppPurchase(it) },
        r("GET", "/v1/payments/android_purchases/status.json") { val u = session(it).user; one(u.inApp.firstOrNull { p -> p.str("id") == it.param("id") } ?: throw Http(404, "not_found")) },
        // filter values: genres, countries, languages (last: it matches any /v1/{name}.json)
        r("GET", "/v1/{filterType}.json") { filterValues(it) }
    )

    // ---------------------------------------------------------------- catalogue

    private val index = HashMap<String, LinkedHashMap<String, JsonObject>>()

    private fun all(kind: String): List<JsonObject> = index[kind]?.values?.toList() ?: emptyList()
    private fun findOrNull(kind: String, id: String?): JsonObject? = id?.let { index[kind]?.get(it) }
    private fun find(kind: String, id: String): JsonObject = findOrNull(kind, id) ?: throw Http(404, "not_found", "No $kind $id")

    private fun put(kind: String, o: JsonObject) {
        o.addProperty("object", kind)
        index.getOrPut(kind) { LinkedHashMap() }[o.str("id")!!] = o
    }

    private fun indexCatalogue() {
        val lists = mapOf(
            "channels" to "channel", "movies" to "movie", "series" to "series", "audio_shows" to "audio_show",
            "radio_stations" to "radio_station", "news" to "news", "programs" to "program", "competitors" to "competitor",
            "competitions" to "competition", "matches" to "competition_match", "highlights" to "competition_highlight",
            "collections" to "collection", "banners" to "banner", "faq_platforms" to "faq_platform",
            "faq_questions" to "faq_question", "products" to "product", "rent_plans" to "rent_plan",
            "promo_codes" to "promo_code", "avatars" to "avatar", "genres" to "genre", "countries" to "country",
            "languages" to "language", "blackouts" to "blackout", "pages" to "page"
        )
        lists.forEach { (key, kind) -> cat.objs(key).forEach { put(kind, it) } }
        all("series").forEach { s ->
            s.objs("seasons").forEach { season ->
                season.addProperty("_series", s.str("id")); put("season", season)
                season.objs("episodes").forEach { e ->
                    e.addProperty("_series", s.str("id")); e.addProperty("_season", season.str("id")); e.addProperty("_season_number", season.int("number"))
                    put("episode", e)
                }
            }
        }
        all("audio_show").forEach { a -> a.objs("parts").forEach { p -> p.addProperty("_show", a.str("id")); put("part", p) } }
        all("product").forEach { pr -> pr.objs("plans").forEach { pl -> pl.addProperty("_product", pr.str("id")); put("plan", pl) } }
        all("competition_match").forEach { m -> m.addProperty("_start", t0 + m.long("_starts_in_hours") * 3600) }
        all("blackout").forEach { b ->
            b.addProperty("_start", t0 + b.long("_start_in_hours") * 3600)
            b.addProperty("_end", b.long("_start") + b.long("_duration_hours") * 3600)
            b.addProperty("channel_id", b.str("_channel"))
        }
        all("news").forEach { n -> n.addProperty("published_at", iso(t0 - n.long("_published_hours_ago") * 3600)) }
        all("channel").forEach { c -> c.addProperty("catchup_available", c.long("_catchup_hours") > 0) }
        fun pageTree(p: JsonObject) { p.objs("subpages").forEach { put("page", it); pageTree(it) } }
        cat.objs("pages").forEach { pageTree(it) }
        cat.objs("users").forEach { addUser(it) }
    }

    /** The DTO view of a catalogue item: its own fields, references resolved, images and stream info added. */
    private fun view(o: JsonObject): JsonObject {
        val v = JsonObject()
        o.entrySet().filter { !it.key.startsWith("_") && it.key !in setOf("seasons", "parts", "plans", "episodes") }.forEach { v.add(it.key, it.value) }
        val kind = o.str("object")
        o.get("_genres")?.let { v.add("genres", tree(o.strs("_genres").mapNotNull { findOrNull("genre", it) }.map { plain(it) })) }
        o.get("_countries")?.let { v.add("countries", tree(o.strs("_countries").mapNotNull { findOrNull("country", it) }.map { plain(it) })) }
        o.str("_language")?.let { v.add("language", findOrNull("language", it)?.let { l -> plain(l) }) }
        if (!v.has("images") && kind != null) v.add("images", tree(images(kind, o.str("id")!!)))
        when (kind) {
            "channel" -> {
                val hours = o.long("_catchup_hours")
                v.add("catchup_availability", tree(jo("available" to (hours > 0), "period" to jo("value" to hours, "unit" to "hours"))))
                v.add("live_preview", tree(image("preview", "channel", o.str("id")!!)))
                v.add("live_stream", tree(streamInfo(null)))
            }
            "movie", "episode", "part" -> if (!v.has("video_file")) v.add("video_file", tree(streamInfo(o.int("duration_sec"))))
        }
        return v
    }

    private fun plain(o: JsonObject): JsonObject = JsonObject().also { v -> o.entrySet().filter { !it.key.startsWith("_") && it.key != "object" }.forEach { v.add(it.key, it.value) } }
    private fun streamInfo(duration: Int?) = jo("drms" to emptyList<String>(), "qualities" to listOf("sd"), "protocols" to listOf("hls", "raw"), "duration_sec" to duration)

    private fun images(kind: String, id: String): List<JsonObject> = when (kind) {
        "channel" -> listOf("logo", "preview", "horizontal")
        "movie", "series" -> listOf("poster", "horizontal", "banner", "cover")
        "audio_show" -> listOf("cover", "poster")
        "radio_station" -> listOf("logo", "cover")
        "competitor" -> listOf("logo")
        "banner" -> listOf("banner")
        "page" -> listOf("icon")
        else -> listOf("preview", "horizontal")
    }.map { image(it, kind, id) }

    private fun image(type: String, kind: String, id: String): JsonObject {
        val (w, h) = if (type == "poster" || type == "cover") 400 to 600 else if (type == "logo" || type == "icon" || type == "avatar") 256 to 256 else 640 to 360
        val path = "${base}images/$type/$kind-$id"
        return jo("type" to type, "url_template" to "$path/{width}x{height}.png", "original_url" to "$path/${w}x$h.png", "original_width" to w, "original_height" to h)
    }

    private fun shortSeries(s: JsonObject) = view(s)

    private fun seriesDetails(s: JsonObject) = view(s).also { v ->
        v.add("seasons", tree(s.objs("seasons").map { season ->
            plain(season).also { sv -> sv.remove("episodes"); sv.add("episodes", tree(season.objs("episodes").map { e -> view(findOrNull("episode", e.str("id")) ?: e) })) }
        }))
    }

    private fun episodeWithSeries(e: JsonObject) = view(e).also { v ->
        val season = all("series").flatMap { it.objs("seasons") }.first { it.str("id") == e.str("_season") }
        v.add("season", plain(season).also { it.remove("episodes") })
        v.add("series", shortSeries(find("series", e.str("_series")!!)))
    }

    private fun shortShow(a: JsonObject) = view(a)
    private fun showDetails(a: JsonObject) = view(a).also { v -> v.add("parts", tree(a.objs("parts").map { view(find("part", it.str("id")!!)) })) }
    private fun avatar(a: JsonObject) = jo("id" to a.str("id"), "image" to image("avatar", "avatar", a.str("id")!!))

    /** A reference to any item as ResourceDto reads it. */
    private fun resource(o: JsonObject): JsonObject {
        val v = view(o)
        return jo("id" to o.str("id"), "type" to o.str("object"), "slug" to (o.str("slug") ?: o.str("id")), "name" to (o.str("name") ?: o.str("title")),
            "number" to o.get("number"), "images" to v.get("images"), "genres" to v.get("genres"),
            "series" to o.str("_series")?.let { findOrNull("series", it) }?.let { s -> resource(s) })
    }

    /** Kinds by the names the API uses in paths and filters (plural, singular, other spellings). */
    private fun kindOf(name: String): String = when (name.lowercase()) {
        "channels", "channel" -> "channel"
        "movies", "movie" -> "movie"
        "series" -> "series"
        "episodes", "episode" -> "episode"
        "audio_shows", "audio_show", "audioshow", "audioshows" -> "audio_show"
        "audio_show_parts", "audio_show_part", "parts", "part" -> "part"
        "radio_stations", "radio_station" -> "radio_station"
        "program_events", "program_event" -> "program_event"
        "match_highlights", "competition_highlights", "competition_highlight" -> "competition_highlight"
        "competition_matches", "competition_match", "matches" -> "competition_match"
        "trailers", "trailer" -> "trailer"
        else -> name.lowercase()
    }

    private fun item(kind: String, id: String): JsonObject? = when (kind) {
        "program_event" -> runCatching { eventSource(id) }.getOrNull()
        "trailer" -> all("movie").plus(all("series")).mapNotNull { it.obj("trailer") }.firstOrNull { it.str("id") == id }?.also { it.addProperty("object", "trailer") }
        else -> findOrNull(kind, id)
    }

    // ---------------------------------------------------------------- filters and search

    /** Applies the filter[...] query parameters that name item fields (id_in, genres_id_in, markers_include ...). */
    private fun filtered(req: Req, items: List<JsonObject>, skip: Set<String> = emptySet()): List<JsonObject> =
        req.q.entries.filter { it.key.startsWith("filter[") && it.key.endsWith("]") }.fold(items) { acc, (key, value) ->
            val f = key.removePrefix("filter[").removeSuffix("]")
            if (f in skip) acc else acc.filter { matches(it, f, value) }
        }

    private fun values(o: JsonObject, field: String): List<String>? {
        val key = when (field) {
            "genres_id", "genres" -> "_genres"; "countries_id", "countries" -> "_countries"; "language_iso2", "language" -> "_language"
            "products_id", "products" -> "_products"; "pages_id", "pages" -> "_pages"; "channel_id" -> "_channel"
            "series_id" -> "_series"; "included_add_on_products_id" -> "_add_ons"; "competition_id" -> "_competition"; else -> field
        }
        val e = o.get(key) ?: return null
        return when {
            e.isJsonArray -> e.asJsonArray.filter { it.isJsonPrimitive }.map { it.asString }
            e.isJsonPrimitive -> listOf(e.asString)
            else -> null
        }
    }

    private fun matches(o: JsonObject, f: String, value: String): Boolean {
        val wanted = value.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        return when {
            f.endsWith("_not_in") -> values(o, f.removeSuffix("_not_in")).orEmpty().none { it in wanted }
            f.endsWith("_in") -> values(o, f.removeSuffix("_in")).orEmpty().any { it in wanted }
            f.endsWith("_include") || f.endsWith("_cont") -> values(o, f.substringBeforeLast('_')).orEmpty().any { it in wanted }
            f.endsWith("_eq") -> values(o, f.removeSuffix("_eq")).orEmpty().any { it in wanted }
            f.endsWith("_true") -> (o.get(f.removeSuffix("_true"))?.asString?.toBoolean() ?: false) == value.toBoolean()
            f.startsWith("query_date_") -> o.str("release_date")?.let { d ->
                val t = time(d) ?: return true
                val b = time(value) ?: return true
                if (f.endsWith("gteq")) t >= b else t <= b
            } ?: true
            else -> true
        }
    }

    private fun hit(o: JsonObject, query: String?) =
        query.isNullOrBlank() || listOf("name", "title", "alt_description").any { o.str(it)?.contains(query.trim(), ignoreCase = true) == true }

    private fun search(req: Req, kind: String) = filtered(req, all(kind)).filter { hit(it, req.param("query")) }

    private fun suggestions(req: Req): List<JsonObject> {
        val types = req.list("filter[resource_type_in]").ifEmpty { listOf("channels", "movies", "series") }
        return types.flatMap { t -> all(kindOf(t)).filter { hit(it, req.param("query")) }.map { jo("value" to it.str("name"), "resource_type" to t) } }
    }

    private fun topMatch(req: Req): List<JsonObject> {
        val q = req.param("query").orEmpty().trim()
        val types = req.list("filter[resource_type_in]").ifEmpty { listOf("channels", "movies", "series") }
        val found = types.flatMap { t -> if (kindOf(t) == "program_event") currentEvents() else all(kindOf(t)) }.filter { hit(it, q) }
        return found.sortedBy { if (it.str("name").equals(q, true)) 0 else if (it.str("name")?.startsWith(q, true) == true) 1 else 2 }
            .map { jo("id" to it.str("id"), "name" to it.str("name"), "object" to it.str("object"), "images" to (it.get("images") ?: tree(images(it.str("object")!!, it.str("id")!!)))) }
    }

    private fun filterValues(req: Req): JsonObject {
        val kind = when (req.p[0]) { "genres" -> "genre"; "countries" -> "country"; "languages" -> "language"; else -> throw Http(404, "not_found") }
        val field = mapOf("genre" to "_genres", "country" to "_countries", "language" to "_language")[kind]!!
        val types = req.list("filter[resource_type_in]").map { kindOf(it) }
        val used = (if (types.isEmpty()) index.keys.toList() else types).flatMap { all(it) }.flatMap { values(it, field).orEmpty() }.toSet()
        return page(req, all(kind).filter { it.str("id") in used }.sortedBy { it.str("name") }.map { plain(it) })
    }

    // ---------------------------------------------------------------- pages and collections

    private fun pages(req: Req): List<JsonObject> {
        val types = req.list("filter[type_in]")
        return cat.objs("pages").filter { types.isEmpty() || it.str("type") in types }.map { pageView(it, types) }
    }

    private fun pageView(p: JsonObject, types: List<String>): JsonObject = plain(p).also { v ->
        if (!p.has("images")) v.add("images", tree(images("page", p.str("id")!!)))
        p.get("blocks")?.let { v.add("blocks", tree(p.objs("blocks").map { b -> blockView(b) })) }
        p.get("subpages")?.let { v.add("subpages", tree(p.objs("subpages").filter { types.isEmpty() || it.str("type") in types }.map { pageView(it, types) })) }
    }

    private fun blockView(b: JsonObject): JsonObject = plain(b).also { v ->
        b.str("_collection")?.let { v.add("collection", collectionView(find("collection", it))) }
        b.get("_collections")?.let { v.add("collections", tree(b.strs("_collections").map { collectionView(find("collection", it)) })) }
        b.str("_collection")?.let { find("collection", it).get("search_filters_group")?.let { g -> v.add("search_filters_group", g) } }
    }

    private fun collectionView(c: JsonObject) = plain(c)

    private fun collectionItems(req: Req): JsonObject {
        val c = find("collection", req.q["filter[collection_id_eq]"] ?: throw Http(400, "invalid_api_parameter"))
        val items = c.str("_source")?.let { src -> if (src == "current_events") currentEvents() else all(kindOf(src)) }
            ?: c.strs("_items").map { ref -> item(ref.substringBefore(':'), ref.substringAfter(':')) ?: throw Http(500, "catalogue", ref) }
        return page(req, filtered(req, items, setOf("collection_id_eq")).map { o ->
            when (o.str("object")) {
                "program_event" -> out(o)
                "competition_match" -> matchView(o, false)
                "competition_highlight" -> view(o)
                "series" -> shortSeries(o)
                else -> view(o)
            }
        })
    }

    // ---------------------------------------------------------------- EPG (laid out by UTC day, repeating each channel's schedule)

    private fun dayEvents(ch: JsonObject, day: Long): List<JsonObject> {
        val schedule = ch.strs("_schedule").mapNotNull { findOrNull("program", it) }
        if (schedule.isEmpty()) return emptyList()
        val out = ArrayList<JsonObject>()
        // the channel's matches take their own time in the schedule
        val matches = all("competition_match").filter { it.str("_channel") == ch.str("id") }.map { matchEvent(it) }.sortedBy { it.long("_start") }
        var t = day * 86400
        // Each UTC day starts the channel's program list at index day modulo its length, so
        // consecutive days rotate the order. For example, with three programs, day 19700 starts at
        // the third one, since 19700 % 3 = 2. The guide is computed here rather than taken from
        // broadcast listings.
        var i = (day % schedule.size).toInt()
        while (t < (day + 1) * 86400) {
            val match = matches.firstOrNull { it.long("_start") <= t && t < it.long("_end") }
            if (match != null) { out += match; t = match.long("_end"); continue }
            val p = schedule[i++ % schedule.size]
            val next = matches.firstOrNull { it.long("_start") > t }?.long("_start") ?: Long.MAX_VALUE
            val end = minOf(t + p.long("duration_min") * 60, (day + 1) * 86400, next)
            out += eventOf(ch, p, t, end)
            t = end
        }
        return out
    }

    private fun eventOf(ch: JsonObject, p: JsonObject, start: Long, end: Long): JsonObject {
        val id = "ev-${ch.str("id")}-$start"
        return jo("id" to id, "object" to "program_event", "slug" to id, "name" to p.str("name"), "description" to p.str("description"),
            "start_at" to iso(start), "end_at" to iso(end), "channel_id" to ch.str("id"), "program_id" to p.str("id"),
            "images" to images("program_event", p.str("id")!!), "certification_ratings" to emptyList<Any>(),
            "channel" to view(ch), "_start" to start, "_end" to end, "_channel" to ch.str("id"))
    }

    /** The event with this id: "ev-<channel>-<start>" from the schedule, or "mev-<match>" for a match. */
    private fun eventSource(id: String): JsonObject {
        if (id.startsWith("mev-")) return matchEvent(find("competition_match", id.removePrefix("mev-")))
        val start = id.substringAfterLast('-').toLongOrNull() ?: throw Http(404, "not_found")
        val ch = find("channel", id.removePrefix("ev-").substringBeforeLast('-'))
        return dayEvents(ch, Math.floorDiv(start, 86400L)).firstOrNull { it.long("_start") == start } ?: throw Http(404, "not_found")
    }

    private fun event(id: String) = out(eventSource(id))
    private fun out(e: JsonObject) = JsonObject().also { v -> e.entrySet().filter { !it.key.startsWith("_") }.forEach { v.add(it.key, it.value) } }

    private fun eventsBetween(ch: JsonObject, from: Long, to: Long): List<JsonObject> {
        val lo = maxOf(from, now() - 15 * 86400); val hi = minOf(to, now() + 15 * 86400)
        if (lo >= hi) return emptyList()
        return (Math.floorDiv(lo, 86400L)..Math.floorDiv(hi - 1, 86400L)).flatMap { dayEvents(ch, it) }.distinctBy { it.str("id") }.filter { it.long("_end") > lo && it.long("_start") < hi }
    }

    private fun currentEvents(): List<JsonObject> = all("channel").mapNotNull { ch -> eventsBetween(ch, now(), now() + 1).firstOrNull() }

    private fun epgByDay(req: Req): JsonObject {
        val ch = find("channel", req.param("channel_id") ?: throw Http(400, "invalid_api_parameter"))
        val day = req.param("pivot_date")?.let { time(it) }?.let { Math.floorDiv(it, 86400L) } ?: Math.floorDiv(now(), 86400L)
        // the app's day runs from 05:00 to 05:00 the next day
        return page(req, eventsBetween(ch, day * 86400 + 5 * 3600, (day + 1) * 86400 + 5 * 3600).map { out(it) })
    }

    private fun epgByProgram(req: Req): JsonObject {
        find("program", req.p[0])
        val channels = req.param("channel_id")?.let { listOf(find("channel", it)) } ?: all("channel")
        return page(req, channels.flatMap { eventsBetween(it, now() - 7 * 86400, now() + 7 * 86400) }.filter { it.str("program_id") == req.p[0] }.map { out(it) })
    }

    private fun searchEvents(req: Req): List<JsonObject> {
        val from = req.param("filter[start_at_gt]")?.let { time(it) } ?: (now() - 7 * 86400)
        val to = req.param("filter[end_at_lt]")?.let { time(it) } ?: (now() + 7 * 86400)
        val at = req.param("filter[live_or_catchup_availability_period_cont]")?.let { time(it) }
        return all("channel").flatMap { ch -> eventsBetween(ch, from, to).map { it to ch } }
            .filter { (e, _) -> e.long("_start") > from && e.long("_end") < to && hit(e, req.param("query")) }
            .filter { (e, ch) -> at == null || (e.long("_start") <= at && at < e.long("_end")) || (e.long("_end") <= at && at - e.long("_end") <= ch.long("_catchup_hours") * 3600) }
            .sortedBy { it.first.long("_start") }.map { out(it.first) }
    }

    // ---------------------------------------------------------------- competitions

    private fun matchEvent(m: JsonObject): JsonObject {
        val ch = find("channel", m.str("_channel")!!)
        val start = m.long("_start")
        return jo("id" to "mev-${m.str("id")}", "object" to "program_event", "slug" to m.str("slug"), "name" to m.str("title"),
            "start_at" to iso(start), "end_at" to iso(start + 7200), "channel_id" to ch.str("id"), "program_id" to "pr-match",
            "competition_id" to m.str("_competition"), "images" to images("program_event", m.str("id")!!), "channel" to view(ch),
            "_start" to start, "_end" to start + 7200, "_channel" to ch.str("id"))
    }

    private fun matchView(m: JsonObject, details: Boolean): JsonObject = view(m).also { v ->
        val start = m.long("_start")
        v.addProperty("starts_at", iso(start))
        v.add("competitors", tree(m.strs("_competitors").map { view(find("competitor", it)) }))
        // From the match's start time on, the catalogue's final score is shown at once, with 0 for
        // a missing entry. Unlike a live match, no score builds up while it is played.
        if (now() >= start) {
            val score = m.arr("_score").map { it.asInt }
            v.add("results", tree(m.strs("_competitors").mapIndexed { i, c -> jo("competitor_id" to c, "score" to (score.getOrNull(i) ?: 0)) }))
        }
        val stage = all("competition").flatMap { it.objs("stages") }.first { it.str("id") == m.str("_stage") }
        v.add("stage_unit", tree(jo("id" to stage.str("id"), "title" to stage.str("title"), "uid" to m.str("_group"))))
        v.add("program_event", out(matchEvent(m)))
        if (details) v.add("highlights", tree(all("competition_highlight").filter { it.str("match_id") == m.str("id") }.map { view(it) }))
    }

    private fun matches(req: Req): JsonObject {
        val competition = req.param("competition_id")
        return page(req, filtered(req, all("competition_match")).filter { competition == null || it.str("_competition") == competition }
            .sortedBy { it.long("_start") }.map { matchView(it, false) })
    }

    /** A competition runs from a day before its first match to a day after its last, on the channels that show them. */
    private fun competitionView(c: JsonObject): JsonObject = plain(c).also { v ->
        if (!c.has("images")) v.add("images", tree(images("competition", c.str("id")!!)))
        val own = all("competition_match").filter { it.str("_competition") == c.str("id") }
        own.minOfOrNull { it.long("_start") }?.let { v.addProperty("start_at", iso(it - 86400)) }
        own.maxOfOrNull { it.long("_start") }?.let { v.addProperty("end_at", iso(it + 86400)) }
        v.add("channel_ids", tree(own.mapNotNull { it.str("_channel") }.distinct()))
        v.add("stages", tree(c.objs("stages").map { stage ->
            val groups = stage.objs("groups").map { g ->
                jo("id" to g.str("id"), "title" to g.str("title"), "competitors" to g.strs("_competitors").map { view(find("competitor", it)) },
                    "standings" to standings(g.strs("_competitors"), all("competition_match").filter { it.str("_group") == g.str("id") }))
            }
            // a stage without groups is one table of its own competitors over the competition's matches between them
            val competitors = if (stage.has("groups")) stage.objs("groups").flatMap { it.strs("_competitors") } else stage.strs("_competitors")
            val matches = if (stage.has("groups")) all("competition_match").filter { it.str("_stage") == stage.str("id") }
                else own.filter { m -> m.strs("_competitors").all { it in competitors } }
            jo("id" to stage.str("id"), "title" to stage.str("title"), "groups" to if (stage.has("groups")) groups else null,
                "standings" to standings(competitors, matches))
        }))
    }

    /** A group table computed from the finished matches (two hours after their start). */
    private fun standings(competitors: List<String>, matches: List<JsonObject>): List<JsonObject> {
        class Row(val id: String) { var p = 0; var w = 0; var d = 0; var l = 0; var gf = 0; var ga = 0; val pts get() = w * 3 + d }
        val rows = competitors.associateWith { Row(it) }
        matches.filter { it.long("_start") + 7200 <= now() && it.arr("_score").size == 2 }.forEach { m ->
            val (a, b) = m.strs("_competitors"); val (sa, sb) = m.arr("_score").map { it.asInt }
            listOf(Triple(a, sa, sb), Triple(b, sb, sa)).forEach { (id, f, g) ->
                rows[id]?.apply { p++; gf += f; ga += g; if (f > g) w++ else if (f == g) d++ else l++ }
            }
        }
        return rows.values.sortedWith(compareBy<Row>({ -it.pts }, { -(it.gf - it.ga) }, { -it.gf })).mapIndexed { i, r ->
            jo("competitor_id" to r.id, "competitor" to view(find("competitor", r.id)), "position" to i + 1, "played" to r.p, "wins" to r.w,
                "draws" to r.d, "losses" to r.l, "goals_for" to r.gf, "goals_against" to r.ga, "points" to r.pts)
        }
    }

    private fun blackoutView(b: JsonObject) = view(b).also { v ->
        v.addProperty("start_at", iso(b.long("_start"))); v.addProperty("end_at", iso(b.long("_end")))
        v.add("channel", view(find("channel", b.str("_channel")!!)))
    }

    // ---------------------------------------------------------------- users, sessions, devices

    private class User(val id: String, var username: String, var phone: String?, var password: String, var confirmed: Boolean) {
        val account = LinkedHashMap<String, String?>()
        var pin: String? = null
        var parental = false
        val profiles = ArrayList<MutableMap<String, Any?>>()
        val subscriptions = ArrayList<MutableMap<String, Any?>>()
        val purchases = ArrayList<MutableMap<String, Any?>>()
        val paymentMethods = ArrayList<JsonObject>()
        val devices = ArrayList<MutableMap<String, Any?>>()
        val invoices = ArrayList<JsonObject>()
        val payments = ArrayList<JsonObject>()
        val inApp = ArrayList<JsonObject>()
    }

    private inner class Session(val user: User, val profileId: String, val expires: Long, val refresh: String) {
        fun profile() = user.profiles.firstOrNull { it["id"] == profileId } ?: user.profiles.first()
    }

    private val users = ArrayList<User>()
    private val tokens = HashMap<String, Session>()
    private val refreshTokens = HashMap<String, Session>()
    private val devices = HashMap<String, JsonObject>() // device token -> device as registered
    private val confirmCodes = HashMap<String, String>() // user id -> code
    private val resetCodes = HashMap<String, String>()
    private val resetVerified = HashSet<String>()
    private val authCodes = HashMap<String, String>() // authorization code -> user id
    private val msisdnTokens = HashMap<String, String>() // assertion -> msisdn
    private val favourites = HashMap<String, MutableList<Triple<String, String, Long>>>() // profile -> (kind, id, created)
    private val progress = HashMap<String, LinkedHashMap<String, MutableMap<String, Any>>>() // profile -> resource id -> progress
    private val votes = HashMap<String, MutableMap<String, String>>() // kind:id -> profile -> like/dislike
    private val playSessions = HashMap<String, Map<String, Any>>()
    private var seq = 1000

    private fun newId(prefix: String) = "$prefix-${++seq}"

    private fun addUser(o: JsonObject) {
        val u = User(o.str("id")!!, o.str("username")!!, o.str("phone"), o.str("password")!!, o.bool("confirmed") ?: false)
        listOf("name", "email", "address_country", "address_postcode", "address_street", "address_city").forEach { u.account[it] = o.str(it) }
        if (u.account["email"] == null && u.username.contains('@')) u.account["email"] = u.username
        u.pin = o.str("_pin")
        o.objs("profiles").forEach { p -> u.profiles += mutableMapOf<String, Any?>("id" to p.str("id"), "name" to p.str("name"), "main" to p.bool("main"), "kids" to p.bool("kids"), "allowed_content" to p.str("allowed_content"), "avatar_id" to p.str("_avatar")) }
        if (u.profiles.isEmpty()) u.profiles += mutableMapOf<String, Any?>("id" to "prf-${u.id}", "name" to (o.str("name") ?: u.username), "main" to true, "kids" to false, "allowed_content" to "adult")
        o.objs("subscriptions").forEach { s ->
            u.subscriptions += mutableMapOf<String, Any?>("id" to s.str("id"), "plan_id" to s.str("plan_id"), "phase_id" to s.str("phase_id"), "autorenew" to (s.bool("autorenew") ?: true),
                "started" to t0 - s.long("_started_days_ago") * 86400, "expires" to t0 + s.long("_expires_in_days") * 86400, "status" to "active")
        }
        o.objs("purchases").forEach { p ->
            val plan = find("rent_plan", p.str("rent_plan_id")!!)
            u.purchases += mutableMapOf<String, Any?>("id" to p.str("id"), "rent_plan_id" to plan.str("id"), "resource_id" to plan.str("resource_id"), "status" to p.str("status"),
                "expires" to p.get("_expires_in_hours")?.let { t0 + it.asLong * 3600 })
        }
        u.paymentMethods += o.objs("payment_methods")
        o.objs("profiles").forEach { p -> p.objs("_progress").forEach { w -> // watched that long ago
            recordProgress(p.str("id")!!, kindOf(w.str("type")!!), w.str("id")!!, w.int("position_sec") ?: 0)
            progressOf(p.str("id")!!)[w.str("id")!!]?.put("updated", now() - w.long("_minutes_ago") * 60)
        } }
        o.objs("_devices").forEach { d -> u.devices += mutableMapOf<String, Any?>("id" to d.str("id"), "name" to d.str("name"), "created" to t0 - d.long("_linked_days_ago") * 86400, "device_id" to d.str("device_id"), "device" to d) }
        users += u
    }

    private fun optionalSession(req: Req): Session? {
        val token = req.header("Access-Token") ?: req.header("Authorization")?.removePrefix("Bearer ")?.trim() ?: return null
        val s = tokens[token] ?: throw Http(401, "invalid_access_token")
        if (s.expires <= now()) { tokens.remove(token); throw Http(401, "invalid_access_token", "access token expired") }
        return s
    }

    private fun session(req: Req): Session = optionalSession(req) ?: throw Http(401, "user_authentication_required")
    private fun user(req: Req) = session(req).user

    private fun norm(name: String) = name.trim().lowercase().let { n -> if (n.contains('@')) n else n.filter { it.isLetterOrDigit() } }
    private fun findUser(name: String?): User? = name?.let { n -> users.firstOrNull { norm(it.username) == norm(n) || (it.phone != null && norm(it.phone!!) == norm(n)) } }
    private fun userByName(req: Req): User = findUser(req.param("username")) ?: throw Http(404, "user_not_found")

    private fun issueTokens(u: User, profileId: String = (u.profiles.firstOrNull { it["main"] == true } ?: u.profiles.first())["id"] as String): JsonObject {
        val access = UUID.randomUUID().toString().replace("-", "")
        val refresh = UUID.randomUUID().toString().replace("-", "")
        val s = Session(u, profileId, now() + TOKEN_TTL, refresh)
        tokens[access] = s; refreshTokens[refresh] = s
        return jo("access_token" to access, "refresh_token" to refresh, "token_type" to "bearer", "expires_in" to TOKEN_TTL, "user_id" to u.id)
    }

    private fun token(req: Req): JsonObject {
        val clientId = req.param("client_id"); val secret = req.form["client_secret"] ?: req.q["client_secret"]
        if (cat.objs("clients").none { it.str("client_id") == clientId && it.str("client_secret") == secret }) throw Http(401, "invalid_client")
        val grant = req.q["grant_type"] ?: req.form["grant_type"]
        val assertionType = req.q["assertion_type"] ?: req.form["assertion_type"]
        return when {
            grant == "password" -> {
                val u = findUser(req.form["username"])
                if (u == null || u.password != req.form["password"]) throw Http(400, "invalid_credentials", "Wrong username or password")
                if (!u.confirmed) throw Http(403, "not_confirmed", "The account is not confirmed")
                issueTokens(u)
            }
            grant == "refresh_token" -> {
                val s = refreshTokens.remove(req.form["refresh_token"].orEmpty()) ?: throw Http(401, "invalid_refresh_token")
                tokens.entries.removeIf { it.value === s }
                issueTokens(s.user, s.profileId)
            }
            grant == "authorization_code" -> {
                val u = authCodes.remove(req.form["code"].orEmpty())?.let { id -> users.first { it.id == id } } ?: throw Http(400, "invalid_grant", "Wrong or used code")
                issueTokens(u)
            }
            grant == "assertion" && assertionType == "msisdn" -> {
                val msisdn = msisdnTokens[req.form["assertion"].orEmpty()]
                if (msisdn == null || norm(msisdn) != norm(req.form["user_id"].orEmpty())) throw Http(400, "invalid_credentials")
                val u = findUser(msisdn) ?: User(newId("u"), msisdn, msisdn, UUID.randomUUID().toString(), true).also {
                    it.profiles += mutableMapOf<String, Any?>("id" to newId("prf"), "name" to msisdn, "main" to true, "kids" to false, "allowed_content" to "adult"); users += it
                }
                issueTokens(u)
            }
            grant == "assertion" && assertionType == "same_account" -> {
                val s = tokens[req.form["assertion"].orEmpty()]?.takeIf { it.expires > now() } ?: throw Http(400, "invalid_credentials")
                val profile = s.user.profiles.firstOrNull { it["id"] == req.form["user_id"] } ?: throw Http(400, "invalid_credentials", "No such profile")
                issueTokens(s.user, profile["id"] as String)
            }
            else -> throw Http(400, "unsupported_grant_type")
        }
    }

    private fun registerDevice(req: Req): Any {
        val device = req.json ?: JsonObject().also { j -> req.form.forEach { (k, v) -> j.addProperty(k, v) } }
        if (device.str("device_id").isNullOrBlank()) throw Http(400, "invalid_api_parameter", "device_id is required")
        val token = UUID.randomUUID().toString()
        devices[token] = device
        return Created(one(jo("device_token" to token)))
    }

    private fun usernameAvailability(req: Req): JsonObject {
        val name = req.param("username") ?: throw Http(400, "invalid_api_parameter")
        val u = findUser(name)
        return one(jo("available" to (u == null), "confirmed" to u?.confirmed, "username_type" to if (name.contains('@')) "email" else "phone"))
    }

    private fun registerUser(req: Req): Any {
        val name = req.param("username")?.trim().orEmpty()
        val password = req.param("password").orEmpty()
        if (name.isEmpty()) throw Http(400, "invalid_api_parameter", "username is required")
        if (findUser(name) != null) throw Http(422, "username_taken", "This username is already registered")
        if (password.length < 6) throw Http(422, "invalid_password", "The password is too short")
        val u = User(newId("u"), name, if (name.contains('@')) null else name, password, false)
        if (name.contains('@')) u.account["email"] = name
        u.profiles += mutableMapOf<String, Any?>("id" to newId("prf"), "name" to name.substringBefore('@'), "main" to true, "kids" to false, "allowed_content" to "adult")
        users += u
        issueCode(u, confirmCodes)
        return Created(ok())
    }

    /** A new 4-digit code for the user; printed, as the stand-in sends no SMS or e-mail. */
    private fun issueCode(u: User, codes: MutableMap<String, String>) {
        val code = (1000 + Math.floorMod(UUID.randomUUID().hashCode(), 9000)).toString()
        codes[u.id] = code
        println("[mockserver] code for ${u.username}: $code")
    }

    private fun confirmUser(req: Req): Any {
        val u = userByName(req)
        if (confirmCodes[u.id] == null || confirmCodes[u.id] != req.param("code")) throw Http(422, "invalid_confirmation_code", "Wrong code")
        confirmCodes.remove(u.id); u.confirmed = true
        return Created(ok())
    }

    private fun resetCodeValidity(req: Req): JsonObject {
        val u = userByName(req)
        val valid = resetCodes[u.id] != null && resetCodes[u.id] == req.param("code")
        if (valid) resetVerified += u.id
        return one(jo("valid" to valid))
    }

    private fun setPassword(req: Req): JsonObject {
        val u = userByName(req)
        val code = req.param("code")
        if (code != null) { if (resetCodes[u.id] != code) throw Http(422, "invalid_reset_password_code", "Wrong code") }
        else if (u.id !in resetVerified) throw Http(403, "reset_not_allowed", "Confirm the code first")
        val password = req.param("password").orEmpty()
        if (password.length < 6) throw Http(422, "invalid_password", "The password is too short")
        u.password = password; u.confirmed = true
        resetCodes.remove(u.id); resetVerified.remove(u.id)
        return ok()
    }

    private fun msisdn(): JsonObject {
        // Every caller gets the one number in the catalogue's network entry, whatever connection
        // the request comes over. Real MSISDN detection takes the number from the mobile network
        // the device uses.
        val msisdn = cat.obj("network")?.str("msisdn") ?: throw Http(404, "msisdn_not_detected")
        val token = UUID.randomUUID().toString()
        msisdnTokens[token] = msisdn
        return one(jo("msisdn" to msisdn, "token" to token))
    }

    private fun profileView(u: User, p: Map<String, Any?>, s: Session) = jo(
        "id" to p["id"], "name" to p["name"], "username" to u.username, "gender" to p["gender"], "birthdate" to p["birthdate"], "allowed_content" to p["allowed_content"],
        "kids" to p["kids"], "main" to p["main"], "current" to (p["id"] == s.profile()["id"]),
        "metadata" to (p["profile_switch_code"]?.let { mapOf("profile_switch_code" to it) } ?: emptyMap<String, String>()),
        "avatar" to (p["avatar_id"] as String?)?.let { findOrNull("avatar", it) }?.let { avatar(it) })

    private fun applyProfile(req: Req, p: MutableMap<String, Any?>) {
        listOf("name", "gender", "birthdate", "allowed_content").forEach { k -> req.param(k)?.let { p[k] = it } }
        req.param("kids")?.let { p["kids"] = it.toBoolean() }
        req.param("metadata[profile_switch_code]")?.let { p["profile_switch_code"] = it }
        req.param("avatar_id")?.let { find("avatar", it); p["avatar_id"] = it }
    }

    private fun createProfile(req: Req): Any {
        val s = session(req)
        if (req.param("name").isNullOrBlank()) throw Http(422, "invalid_api_parameter", "name is required")
        val p = mutableMapOf<String, Any?>("id" to newId("prf"), "main" to false, "kids" to false, "allowed_content" to "adult")
        applyProfile(req, p)
        s.user.profiles += p
        return Created(one(profileView(s.user, p, s)))
    }

    private fun updateProfile(req: Req): JsonObject {
        val s = session(req)
        val p = s.user.profiles.firstOrNull { it["id"] == req.p[0] } ?: throw Http(404, "not_found")
        applyProfile(req, p)
        return one(profileView(s.user, p, s))
    }

    private fun deleteProfile(req: Req): JsonObject {
        val s = session(req)
        val p = s.user.profiles.firstOrNull { it["id"] == req.p[0] } ?: throw Http(404, "not_found")
        if (p["main"] == true) throw Http(422, "main_profile_cannot_be_deleted")
        s.user.profiles.remove(p)
        tokens.entries.removeIf { it.value.profileId == p["id"] }
        return ok()
    }

    private fun linkDevice(req: Req): Any {
        val u = user(req)
        val registered = req.header("Device-Token")?.let { devices[it] }
        val deviceId = req.header("Device-Id") ?: registered?.str("device_id") ?: throw Http(400, "invalid_api_parameter", "Device-Id is required")
        u.devices.removeIf { it["device_id"] == deviceId }
        u.devices += mutableMapOf<String, Any?>("id" to newId("ud"), "name" to (req.param("name") ?: registered?.str("model") ?: "Android"), "created" to now(), "device_id" to deviceId, "device" to registered)
        return Created(ok())
    }

    private fun userDeviceView(d: Map<String, Any?>): JsonObject {
        val dev = d["device"] as JsonObject?
        return jo("id" to d["id"], "name" to d["name"], "created_at" to iso(d["created"] as Long), "device" to jo(
            "id" to d["device_id"], "device_id" to d["device_id"], "market" to "google", "model" to (dev?.str("model") ?: ""),
            "os_name" to (dev?.str("os_name") ?: "android"), "os_version" to (dev?.str("os_version") ?: ""), "push_token" to "", "type" to (dev?.str("type") ?: "mobile"),
            "remote_supported" to (dev?.bool("remote_supported") ?: false), "vendor" to (dev?.str("vendor") ?: dev?.str("manufacturer") ?: "")))
    }

    private fun accountView(u: User) = JsonObject().also { v ->
        v.addProperty("id", u.id); v.addProperty("login", u.username); v.addProperty("phone", u.phone)
        u.account.forEach { (k, value) -> v.addProperty(k, value) }
        v.addProperty("parental_control_enabled", u.parental); v.addProperty("pin_enabled", u.pin != null)
    }

    private fun updateAccount(req: Req): JsonObject {
        val u = user(req)
        listOf("email", "address_country", "address_postcode", "address_street", "address_city", "name").forEach { k -> req.param(k)?.let { u.account[k] = it } }
        req.param("parental_control")?.let { u.parental = it.toBoolean() }
        return one(accountView(u))
    }

    private fun changePassword(req: Req): JsonObject {
        val u = user(req)
        if (req.param("old_password") != u.password) throw Http(400, "invalid_password", "The current password is wrong")
        val password = req.param("password").orEmpty()
        if (password.length < 6) throw Http(422, "invalid_api_parameter", "The new password is too short")
        u.password = password
        return ok()
    }

    private fun createPin(req: Req): Any {
        val u = user(req)
        val pin = req.param("pin")?.takeIf { it.length == 4 && it.all(Char::isDigit) } ?: throw Http(422, "invalid_api_parameter", "The PIN must have 4 digits")
        if (u.pin != null) throw Http(422, "pin_already_exists")
        u.pin = pin
        return Created(ok())
    }

    /** Changes (newPin given) or deletes the PIN; the current PIN or the account password proves it is the owner. */
    private fun changePin(req: Req, newPin: String?): JsonObject {
        val u = user(req)
        val current = req.param("current_pin"); val password = req.param("password")
        when {
            current != null -> if (current != u.pin) throw Http(422, "invalid_current_pin", "Wrong PIN")
            password != null -> if (password != u.password) throw Http(422, "invalid_password", "Wrong password")
            else -> throw Http(422, "invalid_current_pin", "The current PIN or the password is required")
        }
        if (newPin != null && (newPin.length != 4 || !newPin.all(Char::isDigit))) throw Http(422, "invalid_api_parameter", "The PIN must have 4 digits")
        u.pin = newPin
        return ok()
    }

    // ---------------------------------------------------------------- favourites, progress, votes, recommendations

    private fun favourites(req: Req): JsonObject {
        val s = session(req); val kind = kindOf(req.p[0])
        val list = favourites[s.profileId].orEmpty().filter { it.first == kind }.sortedByDescending { it.third }
        return page(req, list.mapNotNull { (k, id, created) -> item(k, id)?.let { jo("id" to "fav-$k-$id", "created_at" to iso(created), "resource" to resource(it)) } })
    }

    private fun addFavourite(req: Req): Any {
        val s = session(req); val kind = kindOf(req.p[0])
        item(kind, req.p[1]) ?: throw Http(404, "not_found")
        val list = favourites.getOrPut(s.profileId) { ArrayList() }
        if (list.none { it.first == kind && it.second == req.p[1] }) list += Triple(kind, req.p[1], now())
        return Created(ok())
    }

    private fun removeFavourite(req: Req): JsonObject {
        val s = session(req); val kind = kindOf(req.p[0])
        if (favourites[s.profileId]?.removeIf { it.first == kind && it.second == req.p[1] } != true) throw Http(404, "not_found")
        return ok()
    }

    private fun progressOf(profileId: String) = progress.getOrPut(profileId) { LinkedHashMap() }

    private fun recordProgress(profileId: String, kind: String, id: String, position: Int) {
        val o = item(kind, id) ?: return
        val duration = (o.int("duration_sec") ?: 0).coerceAtLeast(1)
        val pos = position.coerceIn(0, duration)
        progressOf(profileId)[id] = mutableMapOf<String, Any>("kind" to kind, "id" to id, "position" to pos, "percents" to pos * 100 / duration,
            "completed" to (pos * 100 / duration >= 95), "updated" to now())
    }

    private fun progressView(p: Map<String, Any>) = jo("id" to p["id"], "percents" to p["percents"], "completed" to p["completed"], "position" to p["position"],
        "updated_at" to iso(p["updated"] as Long), "resource" to item(p["kind"] as String, p["id"] as String)?.let { resource(it) })

    private fun watchProgress(req: Req): JsonObject {
        val s = session(req)
        val kinds = req.list("filter[resource_type_in]").map { kindOf(it) }
        val ids = req.list("filter[resource_id_in]")
        val list = progressOf(s.profileId).values.filter { (kinds.isEmpty() || it["kind"] in kinds) && (ids.isEmpty() || it["id"] in ids) }
            .filter { req.q["filter[started_true]"] != "true" || (it["position"] as Int) > 0 }
            .sortedByDescending { it["updated"] as Long }
        return page(req, list.map { progressView(it) })
    }

    private fun removeProgress(req: Req): JsonObject {
        val s = session(req)
        if (progressOf(s.profileId).remove(req.p[0]) == null) throw Http(404, "not_found")
        return ok()
    }

    private fun continueWatching(req: Req): JsonObject {
        val s = session(req)
        val kinds = req.list("filter[resource_type_in]").map { kindOf(it) }
        return page(req, progressOf(s.profileId).values.filter { it["completed"] == false && (kinds.isEmpty() || it["kind"] in kinds) }
            .sortedByDescending { it["updated"] as Long }.map { jo("id" to it["id"], "object" to it["kind"]) })
    }

    /** For each series: the episode after the last one watched to the end, the one being watched, or the first. */
    private fun nextEpisodes(req: Req): JsonObject {
        val s = session(req)
        val watched = progressOf(s.profileId)
        return page(req, req.list("filter[series_id_in]").mapNotNull { findOrNull("series", it) }.mapNotNull { series ->
            val episodes = series.objs("seasons").flatMap { it.objs("episodes") }
            val last = episodes.filter { watched[it.str("id")!!] != null }.maxByOrNull { watched[it.str("id")!!]!!["updated"] as Long }
            val next = when {
                last == null -> episodes.firstOrNull()
                watched[last.str("id")!!]!!["completed"] == true -> episodes.getOrNull(episodes.indexOf(last) + 1)
                else -> last
            }
            next?.let { jo("id" to it.str("id"), "object" to "episode") }
        })
    }

    private fun recommendations(req: Req): JsonObject {
        val s = session(req)
        val kinds = req.list("filter[resource_type_in]").map { kindOf(it) }.ifEmpty { listOf("movie", "series") }
        val seen = progressOf(s.profileId).keys + favourites[s.profileId].orEmpty().map { it.second }
        val liked = seen.mapNotNull { id -> kinds.firstNotNullOfOrNull { findOrNull(it, id) } ?: findOrNull("episode", id)?.let { findOrNull("series", it.str("_series")) } }
            .flatMap { it.strs("_genres") }.toSet()
        val items = kinds.flatMap { all(it) }.filter { it.str("id") !in seen }.sortedByDescending { o -> o.strs("_genres").count { it in liked } }
        return page(req, items.map { view(it) })
    }

    private fun votes(req: Req, action: String?): JsonObject {
        val kind = kindOf(req.p[0]); val id = req.p[1]
        item(kind, id) ?: throw Http(404, "not_found")
        val byProfile = votes.getOrPut("$kind:$id") { HashMap() }
        val s = if (action == null) optionalSession(req) else session(req)
        when (action) {
            null -> {}
            "" -> byProfile.remove(s!!.profileId)
            "like", "dislike" -> byProfile[s!!.profileId] = action
            else -> throw Http(400, "invalid_api_parameter", "Unknown vote $action")
        }
        return jo("likes" to byProfile.values.count { it == "like" }, "dislikes" to byProfile.values.count { it == "dislike" }, "user_vote" to s?.let { byProfile[it.profileId] })
    }

    // ---------------------------------------------------------------- access and streams

    /** Products that give access to an item; empty for free content. */
    private fun productsOf(o: JsonObject): List<String> = when (o.str("object")) {
        "episode" -> if (o.bool("_free") == true) emptyList() else productsOf(find("series", o.str("_series")!!))
        "part" -> productsOf(find("audio_show", o.str("_show")!!))
        "program_event" -> productsOf(find("channel", o.str("_channel")!!))
        else -> o.strs("_products")
    }

    private fun rentPlansOf(o: JsonObject) = all("rent_plan").filter { it.str("resource_id") == o.str("id") || (o.str("_series") != null && it.str("resource_id") == o.str("_series")) || (o.str("_season") != null && it.str("resource_id") == o.str("_season")) }

    private fun activeSubscription(u: User?, products: List<String>) = u?.subscriptions?.firstOrNull { s ->
        (s["expires"] as Long) > now() && findOrNull("plan", s["plan_id"] as String)?.str("_product") in products
    }

    private fun purchaseStatus(p: Map<String, Any?>): String = when {
        p["status"] == "purchased" -> "purchased"
        (p["expires"] as Long?)?.let { it > now() } == true && p["status"] == "active" -> "active"
        else -> "expired"
    }

    private fun activePurchase(u: User?, o: JsonObject) = u?.purchases?.firstOrNull { p ->
        (p["resource_id"] == o.str("id") || p["resource_id"] == o.str("_series")) && purchaseStatus(p) != "expired"
    }

    private fun allowed(u: User?, o: JsonObject): Boolean {
        val products = productsOf(o)
        val rentable = rentPlansOf(o).isNotEmpty()
        if (products.isEmpty() && !rentable) return true
        return activeSubscription(u, products) != null || activePurchase(u, o) != null
    }

    private fun accesses(req: Req, extended: Boolean): List<JsonObject> {
        val u = optionalSession(req)?.user
        val kinds = req.list("filter[resource_type_in]").map { kindOf(it) }
        return req.list("filter[resource_id_in]").mapNotNull { id -> kinds.firstNotNullOfOrNull { item(it, id) } }.map { o ->
            val ok = allowed(u, o)
            val v = jo("allowed" to ok, "resource" to resource(o))
            if (extended && ok) {
                val sub = activeSubscription(u, productsOf(o)); val purchase = activePurchase(u, o)
                when {
                    purchase != null -> { v.add("reason_object", jo("id" to purchase["id"], "status" to purchaseStatus(purchase), "rent_plan" to view(find("rent_plan", purchase["rent_plan_id"] as String))))
                        (purchase["expires"] as Long?)?.let { v.addProperty("expires_at", iso(it)) } }
                    sub != null -> { v.add("reason_object", jo("id" to sub["id"], "status" to "active")); v.addProperty("expires_at", iso(sub["expires"] as Long)) }
                }
            }
            v
        }
    }

    private fun stream(req: Req): JsonObject {
        val kind = kindOf(req.p[0])
        val o = item(kind, req.p[1]) ?: throw Http(404, "not_found")
        val s = optionalSession(req)
        if (kind == "channel") all("blackout").firstOrNull { it.str("_channel") == o.str("id") && it.long("_start") <= now() && now() < it.long("_end") && it.bool("live_available") != true }
            ?.let { throw Http(403, "blackout", it.str("message") ?: "blackout") }
        if (kind == "program_event") {
            val ch = find("channel", o.str("_channel")!!)
            if (o.long("_start") > now()) throw Http(403, "not_started", "The event has not started")
            if (o.long("_end") <= now() && now() - o.long("_end") > ch.long("_catchup_hours") * 3600) throw Http(403, "catchup_not_available", "Not available in catchup")
        }
        if (!allowed(s?.user, o)) throw Http(403, "access_denied", "Subscribe or buy to watch")
        val deviceId = req.header("Device-Id")
        if (s != null && deviceId != null && s.user.devices.none { it["device_id"] == deviceId }) throw Http(403, "device_not_linked", "The device is not linked to the account")
        val sid = UUID.randomUUID().toString().replace("-", "")
        playSessions[sid] = mapOf<String, Any>("profile" to (s?.profileId ?: ""), "kind" to kind, "id" to (o.str("id") ?: ""), "started" to now())
        val hb = "${base}v1/heartbeats/$sid"
        // The URL always points at the same tone.wav, whatever channel, movie, episode or part was
        // asked for. Playback is therefore one test tone and not the item's own stream. The
        // protocol asked for is echoed, but the file is WAV either way.
        return one(jo("url" to "${base}media/$sid/tone.wav", "protocol" to req.param("protocol"), "latest_video_offset_sec" to 0, "ads" to o.get("_ads"),
            "heartbeat" to jo("url" to hb, "interval_sec" to 30),
            "multiple_heartbeats" to listOf(jo("name" to "progress", "interval_sec" to 30, "actions" to jo("on_start_url" to "$hb/start",
                "on_heartbeat_url" to "$hb/heartbeat", "on_pause_url" to "$hb/pause", "on_resume_url" to "$hb/resume", "on_rewind_url" to "$hb/rewind", "on_stop_url" to "$hb/stop")))))
    }

    /** A playback heartbeat: the position (sent, or else the time played so far) becomes the profile's watch progress. */
    private fun heartbeat(req: Req): Any = synchronized(this) {
        val ps = playSessions[req.p[0]] ?: throw Http(404, "not_found")
        val position = listOf("position", "position_sec", "current_position", "offset").firstNotNullOfOrNull { req.param(it)?.toDoubleOrNull()?.toInt() }
            ?: (now() - ps["started"] as Long).toInt()
        val profile = ps["profile"] as String
        if (profile.isNotEmpty() && ps["kind"] in setOf("movie", "episode", "part")) recordProgress(profile, ps["kind"] as String, ps["id"] as String, position)
        ok()
    }

    /** The media file, or the rest of it from a range's start ("bytes=N-"), as a stopped download asks. */
    private fun media(req: Req): Bytes {
        // Only the start of a Range is read. "bytes=N-M" still sends from N to the end, and a
        // start of 0, past the end or unreadable gets the whole file with 200. HTTP range rules
        // would send just bytes N to M and answer 416 to a start past the end.
        val from = req.header("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()?.takeIf { it in 1 until mediaFile.size }
            ?: return Bytes(200, "audio/wav", mediaFile)
        return Bytes(206, "audio/wav", mediaFile.copyOfRange(from, mediaFile.size), range = "bytes $from-${mediaFile.size - 1}/${mediaFile.size}")
    }

    private val mediaFile: ByteArray by lazy { resource("/mockserver/tone.wav") ?: throw Http(404, "not_found") }

    private fun image(req: Req): Bytes {
        // Every image is drawn here, not fetched as the item's artwork. It has two bands of one
        // hue taken from the key's hash, at the size in the path clamped to 1..1280. An unreadable
        // number becomes 64, so "abcx200.png" gives 64x200, and a single number is used for both
        // sides.
        val (w, h) = req.p[2].removeSuffix(".png").split('x').map { (it.toIntOrNull() ?: 64).coerceIn(1, 1280) }.let { l -> l[0] to (l.getOrNull(1) ?: l[0]) }
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val hue = abs(req.p[1].hashCode() % 360) / 360f
        val g = img.createGraphics()
        g.color = Color.getHSBColor(hue, 0.45f, 0.55f); g.fillRect(0, 0, w, h)
        g.color = Color.getHSBColor(hue, 0.35f, 0.8f); g.fillRect(0, h * 2 / 3, w, h / 3)
        g.dispose()
        return Bytes(200, "image/png", ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
    }

    private fun webPage(name: String): Bytes {
        // Any name gives a generated page instead of real page text, titled from the name:
        // "terms_of_use.html" becomes "Terms of use". Names starting with payment only say that
        // nothing is charged.
        val title = name.removeSuffix(".html").replace('_', ' ').replaceFirstChar { it.uppercase() }
        val body = if (name.startsWith("payment")) "<p>Payments are not taken on this server: the payment stays unpaid.</p>" else "<p>$title of the local backend.</p>"
        return Bytes(200, "text/html; charset=utf-8", "<html><body><h1>$title</h1>$body</body></html>".toByteArray())
    }

    /** The web sign-in page: a signed-in form gives a one-time code for the authorization_code grant. */
    private fun authorizePage(req: Req?): Bytes {
        var msg = ""
        if (req != null) {
            val u = findUser(req.param("username"))
            msg = if (u != null && u.password == req.param("password") && u.confirmed) {
                val code = (100000 + Math.floorMod(UUID.randomUUID().hashCode(), 900000)).toString()
                authCodes[code] = u.id
                "<p>Your code: <b>$code</b></p>"
            } else "<p>Wrong username or password.</p>"
        }
        val html = "<html><body><h1>Sign in</h1>$msg<form method='post'><input name='username'/><input name='password' type='password'/><button>Get code</button></form></body></html>"
        return Bytes(200, "text/html; charset=utf-8", html.toByteArray())
    }

    /**
     * A social network's sign-in page: the form posts back here; then the page goes to the app's origin with a
     * one-time code for the authorization_code grant, or with the failure.
     */
    private fun socialPage(req: Req, posted: Boolean): Bytes {
        if (!posted) {
            val html = "<html><body><h1>Sign in with ${req.p[0]}</h1><form method='post'><input name='username'/><input name='password' type='password'/><button>Sign in</button></form></body></html>"
            return Bytes(200, "text/html; charset=utf-8", html.toByteArray())
        }
        val origin = req.q["origin"] ?: throw Http(400, "invalid_api_parameter", "origin is required")
        // The name and password are checked against this server's own users, not against any
        // account at the social network named in the path. Social sign-in therefore works only for
        // a catalogue or registered user who is confirmed.
        val u = findUser(req.param("username"))
        val result = if (u != null && u.password == req.param("password") && u.confirmed) {
            val code = (100000 + Math.floorMod(UUID.randomUUID().hashCode(), 900000)).toString()
            authCodes[code] = u.id
            "social_auth_success=true&social_auth_code=$code"
        } else "social_auth_success=false&social_auth_message=oauth_failed"
        return Bytes(302, "text/html; charset=utf-8", ByteArray(0), origin + (if ('?' in origin) "&" else "?") + result)
    }

    // ---------------------------------------------------------------- products, subscriptions, purchases, payments

    private fun resourcesOf(productId: String) = listOf("channel", "movie", "series", "audio_show").flatMap { all(it) }.filter { productId in it.strs("_products") }

    private fun planView(pl: JsonObject, u: User?, withProduct: Boolean): JsonObject = view(pl).also { v ->
        val phases = pl.objs("phases")
        val product = pl.str("_product")!!
        val subscribedBefore = u?.subscriptions?.any { findOrNull("plan", it["plan_id"] as String)?.str("_product") == product } == true
        v.add("eligible_phase", (if (subscribedBefore) phases.firstOrNull { it.str("type") != "trial" } else phases.firstOrNull()) ?: phases.lastOrNull())
        if (withProduct) find("product", product).let { p -> v.add("product", jo("id" to p.str("id"), "name" to p.str("name"))) }
    }

    private fun productView(p: JsonObject, u: User?, promoId: String? = null): JsonObject = view(p).also { v ->
        val promo = promoId?.let { id -> all("promo_code").firstOrNull { it.obj("promo")?.str("id") == id || it.str("id") == id }?.obj("promo") }
        v.add("plans", tree(p.objs("plans").map { planView(withPromo(find("plan", it.str("id")!!), promo), u, false) }))
        v.add("product_features", tree(p.objs("product_features").map { f -> plain(f).also { it.add("images", tree(images("product_feature", f.str("name")!!))) } }))
    }

    /**
     * A plan of a product that [promo] names, as the promo offers it: a first phase at the promo's price (its discount off
     * the regular price, or free for its period, then paid by the promo code alone).
     */
    private fun withPromo(pl: JsonObject, promo: JsonObject?): JsonObject {
        if (promo == null || pl.str("_product") !in promo.strs("_products")) return pl
        val regular = pl.objs("phases").last()
        val price = regular.obj("price")!!
        val free = promo.str("type") != "discount"
        val value = if (free) 0L else price.long("value") * (100 - promo.long("discount")) / 100
        val formatted = price.str("formatted").orEmpty().takeWhile { !it.isDigit() } + "%d.%02d".format(value / 100, value % 100)
        val phase = jo("id" to "${regular.str("id")}-${promo.str("id")}", "type" to "promo", "repeat_count" to 1,
            "price" to jo("value" to value, "currency" to price.str("currency"), "formatted" to formatted),
            "billing_period" to if (free) promo.get("period") else regular.get("billing_period"))
        return pl.deepCopy().also { c ->
            c.add("phases", tree(listOf(phase) + pl.objs("phases")))
            if (free) c.add("payment_methods", tree(listOf("promo_code")))
        }
    }

    private fun products(req: Req): JsonObject {
        val u = optionalSession(req)?.user
        val resources = req.list("filter[resource_id_in]")
        val promoProducts = req.param("catalog_promo_id")?.let { id -> all("promo_code").firstOrNull { it.obj("promo")?.str("id") == id || it.str("id") == id }?.obj("promo")?.strs("_products") }
        val list = filtered(req, all("product"), setOf("resource_id_in"))
            .filter { p -> resources.isEmpty() || resources.any { r -> listOf("channel", "movie", "series", "audio_show", "episode", "part").mapNotNull { findOrNull(it, r) }.any { o -> p.str("id") in productsOf(o) } } }
            .filter { p -> promoProducts == null || p.str("id") in promoProducts }
        return page(req, list.map { productView(it, u) })
    }

    private fun conflictingPlans(req: Req): JsonObject {
        val u = optionalSession(req)?.user
        val plan = find("plan", req.param("filter[conflict_with_plan_id_eq]") ?: throw Http(400, "invalid_api_parameter"))
        val conflicting = u?.subscriptions.orEmpty().filter { (it["expires"] as Long) > now() && it["status"] == "active" && it["plan_id"] != plan.str("id") }
            .mapNotNull { findOrNull("plan", it["plan_id"] as String) }.filter { it.str("_product") == plan.str("_product") }
        return page(req, conflicting.map { pl -> jo("id" to pl.str("id"), "product" to find("product", pl.str("_product")!!).let { p -> jo("id" to p.str("id"), "name" to p.str("name")) }) })
    }

    private fun subscriptionView(s: Map<String, Any?>): JsonObject {
        val plan = find("plan", s["plan_id"] as String)
        val phases = plan.objs("phases")
        val phase = phases.firstOrNull { it.str("id") == s["phase_id"] } ?: phases.last()
        val expired = (s["expires"] as Long) <= now()
        val status = if (expired) "expired" else s["status"]
        return jo("id" to s["id"], "status" to status, "plan" to planView(plan, null, true), "phase" to phase,
            "next_phase" to if (s["autorenew"] == true) (phases.getOrNull(phases.indexOf(phase) + 1) ?: phase) else null,
            "autorenew" to s["autorenew"], "started_at" to iso(s["started"] as Long), "expires_at" to iso(s["expires"] as Long),
            "renews_at" to if (s["autorenew"] == true && !expired) iso(s["expires"] as Long) else null, "cancelable" to (status == "active"))
    }

    private fun cancelSubscription(req: Req): JsonObject {
        val s = user(req).subscriptions.firstOrNull { it["id"] == req.p[0] } ?: throw Http(404, "not_found")
        if (s["status"] != "active") throw Http(422, "subscription_not_cancelable")
        s["status"] = "canceled"; s["autorenew"] = false // access lasts until it expires
        return ok()
    }

    private fun bestPrices(req: Req): List<JsonObject> {
        val u = optionalSession(req)?.user
        val planTypes = req.list("filter[plan_type_in]")
        val kinds = req.list("filter[resource_type_in]").map { kindOf(it) }
        return req.list("filter[resource_id_in]").mapNotNull { id -> kinds.firstNotNullOfOrNull { item(it, id) } }.mapNotNull { o ->
            val subPhases = productsOf(o).flatMap { find("product", it).objs("plans") }.filter { planTypes.isEmpty() || it.str("type") in planTypes }
                .mapNotNull { planView(find("plan", it.str("id")!!), u, false).obj("eligible_phase") }
            val rentPhases = rentPlansOf(o).filter { planTypes.isEmpty() || it.str("type") in planTypes }.mapNotNull { it.objs("phases").firstOrNull() }
            val prices = (subPhases + rentPhases).mapNotNull { it.obj("price") }
            prices.minByOrNull { it.long("value") }?.let { best -> jo("count" to prices.size, "billing_price" to jo("money" to best), "resources" to listOf(resource(o))) }
        }
    }

    private fun purchases(req: Req): JsonObject {
        val u = user(req)
        val statuses = req.list("filter[status_in]")
        val resources = req.list("filter[resource_id_in]")
        return page(req, u.purchases.filter { (statuses.isEmpty() || purchaseStatus(it) in statuses) && (resources.isEmpty() || it["resource_id"] in resources) }.map { p ->
            val plan = find("rent_plan", p["rent_plan_id"] as String)
            jo("id" to p["id"], "object" to if (plan.str("type") == "est") "est_purchase" else "tvod_purchase", "status" to purchaseStatus(p),
                "expires_at" to (p["expires"] as Long?)?.let { iso(it) }, "rent_plan" to view(plan),
                "resource" to item(kindOf(plan.str("resource_type")!!), plan.str("resource_id")!!)?.let { resource(it) })
        })
    }

    private fun promoView(p: JsonObject) = plain(p).also { v -> p.obj("promo")?.let { v.add("promo", plain(it)) } }

    private fun createInvoice(req: Req, forResource: Boolean): Any {
        val u = user(req)
        val planId = req.param("plan_id") ?: throw Http(400, "invalid_api_parameter", "plan_id is required")
        if (forResource) {
            val plan = find("rent_plan", planId)
            if (req.param("resource_id") != null && plan.str("resource_id") != req.param("resource_id")) throw Http(422, "invalid_api_parameter", "The plan is not for this resource")
        } else find("plan", planId)
        val method = req.param("payment_method_type") ?: throw Http(400, "invalid_api_parameter", "payment_method_type is required")
        val promo = req.param("promo_code")?.let { code ->
            val p = findOrNull("promo_code", code)
            if (p == null || p.bool("available") != true) throw Http(422, "invalid_promo_code", "The promo code is not valid")
            code
        }
        val invoice = jo("id" to newId("inv"), "status" to "unpaid", "plan_id" to planId, "payment_method_type" to method, "promo_code" to promo,
            "plan_type" to req.param("plan_type"), "resource_id" to req.param("resource_id"), "created_at" to iso(now()))
        u.invoices += invoice
        return Created(one(invoice))
    }

    private fun invoiceOf(u: User, req: Req) = u.invoices.firstOrNull { it.str("id") == req.param("invoice_id") } ?: throw Http(404, "invoice_not_found")

    private fun applyPromo(req: Req): Any {
        val invoice = invoiceOf(user(req), req)
        val promo = invoice.str("promo_code")?.let { findOrNull("promo_code", it) } ?: throw Http(422, "invalid_promo_code", "The invoice has no promo code")
        return Created(one(jo("invoice_id" to invoice.str("id"), "status" to "unpaid", "promo" to promo.obj("promo")?.let { plain(it) })))
    }

    private fun pay(req: Req, method: String): Any {
        val u = user(req)
        val invoice = invoiceOf(u, req)
        if (method == "existing_card" && u.paymentMethods.none { it.str("id") == req.param("payment_method_id") }) throw Http(404, "payment_method_not_found")
        val id = newId("pay")
        val payment = jo("id" to id, "status" to "pending", "invoice_id" to invoice.str("id"), "method" to method,
            "redirect_url" to if (method.contains("new_card") || method == "cash") "${base}pages/payment.html?payment=$id" else null)
        u.payments += payment
        return Created(one(payment))
    }

    private fun externalPayment(req: Req): Any {
        val u = user(req)
        val plan = find("plan", req.param("plan_id") ?: throw Http(400, "invalid_api_parameter"))
        val id = newId("pay")
        u.payments += jo("id" to id, "status" to "pending", "plan_id" to plan.str("id"), "method" to "external")
        return Created(one(jo("id" to id, "url" to "${base}pages/payment.html", "method" to "GET", "params" to mapOf("payment" to id))))
    }

    private fun inAppPurchase(req: Req): Any {
        val u = user(req)
        // The purchase data only has to be non-blank. Nothing here verifies it with Google Play,
        // as a purchase backend would, and the record is created as pending.
        if (req.param("data").isNullOrBlank()) throw Http(400, "invalid_api_parameter", "data is required")
        val v = jo("id" to newId("iap"), "status" to "pending", "error_message" to null)
        u.inApp += v
        return Created(one(v))
    }

    // ---------------------------------------------------------------- helpers

    private fun jo(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().also { o -> pairs.forEach { (k, v) -> if (v != null) o.add(k, tree(v)) } }
    private fun tree(v: Any?): JsonElement = v as? JsonElement ?: gson.toJsonTree(v)

    private fun JsonObject.str(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.int(k: String): Int? = get(k)?.takeIf { it.isJsonPrimitive }?.asInt
    private fun JsonObject.long(k: String): Long = get(k)?.takeIf { it.isJsonPrimitive }?.asLong ?: 0L
    private fun JsonObject.bool(k: String): Boolean? = get(k)?.takeIf { it.isJsonPrimitive }?.asBoolean
    private fun JsonObject.obj(k: String): JsonObject? = get(k)?.takeIf { it.isJsonObject }?.asJsonObject
    private fun JsonObject.arr(k: String): List<JsonElement> = get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.toList() ?: emptyList()
    private fun JsonObject.objs(k: String): List<JsonObject> = arr(k).filter { it.isJsonObject }.map { it.asJsonObject }
    private fun JsonObject.strs(k: String): List<String> = get(k)?.let { e -> if (e.isJsonPrimitive) listOf(e.asString) else arr(k).filter { it.isJsonPrimitive }.map { it.asString } } ?: emptyList()

    init { // last: every property above is set by now
        indexCatalogue()
        handle(server!!)
    }

    private companion object {
        const val JSON = "application/json; charset=utf-8"
        const val TOKEN_TTL = 3600L

        fun now(): Long = System.currentTimeMillis() / 1000
        fun iso(sec: Long): String = Instant.ofEpochSecond(sec).toString()

        /** Seconds since the epoch from an ISO date-time or a date; null when unreadable. */
        fun time(s: String): Long? = runCatching { Instant.parse(s).epochSecond }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(s).toEpochSecond() }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]Z")).toEpochSecond() }.getOrNull()
            ?: runCatching { LocalDate.parse(s.take(10)).atStartOfDay().toEpochSecond(ZoneOffset.UTC) }.getOrNull()
            ?: s.toLongOrNull()?.let { if (it > 100_000_000_000L) it / 1000 else it }

        /**
         * The app's backend setting, app.settings.SettingsHolder.apiUrl(), read by name so the stand-in needs
         * no app class but MockServer; its DEFAULT_BACKEND_URL when the setting can't be read (no Android context).
         */
        fun backendUrl(): String {
            val holder = Class.forName("app.settings.SettingsHolder")
            val instance = holder.getField("INSTANCE").get(null)
            val url = runCatching {
                val pref = holder.getMethod("apiUrl").invoke(instance)
                pref.javaClass.getMethod("getValue").invoke(pref) as String?
            }.getOrNull()?.takeIf { it.isNotBlank() } ?: holder.getField("DEFAULT_BACKEND_URL").get(null) as String
            return if (url.endsWith("/")) url else "$url/"
        }

        /** Points the app's backend setting at this server (as [backendUrl], by name). */
        fun setBackendUrl(url: String) {
            val holder = Class.forName("app.settings.SettingsHolder")
            runCatching {
                val pref = holder.getMethod("apiUrl").invoke(holder.getField("INSTANCE").get(null))
                pref.javaClass.getMethod("setValue", Any::class.java).invoke(pref, url)
            }
        }

        fun resource(path: String): ByteArray? = MockServerImpl::class.java.getResourceAsStream(path)?.use { it.readBytes() }
            ?: File("stubs" + path).takeIf { it.isFile }?.readBytes()

        fun loadCatalogue(base: String): JsonObject {
            val text = resource("/mockserver/catalogue.json")?.toString(Charsets.UTF_8) ?: error("catalogue /mockserver/catalogue.json not found")
            return JsonParser.parseString(text.replace("{base}", base)).asJsonObject
        }
    }
}
