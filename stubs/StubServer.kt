// Stand-in for the app's backend (auth, catalog, shipping, orders and invoice hosts), for the tests and the
// start command: one local plain-HTTP server that serves every path the app calls (shop lookup, login, push
// token, logout, token refresh, shop info, delivery slots, orders, status change, invoice) from the data in
// stubs/shop-data.json. All five base URLs of the app point at it through the JVM system property
// `companion.server` (see src/test/java/com/obvizo/shopcompanionapp/StubBackend.kt).
// Every reply is one line of JSON (the invoice excepted); errors are {"error_code":"..."} with a 4xx status.
package com.obvizo.shopcompanionapp.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class StubServer(dataFile: File, private val tokenLifetimeMs: Long) {

    private class Session(val login: String, val shopId: Int, val issuedAt: Long, val refreshToken: String)
    private class Fail(val status: Int, val code: String) : Exception(code)

    private val data = JSONObject(dataFile.readText())
    private val shops = data.getJSONArray("shops").objects()
    private val users = data.getJSONArray("users").objects()
    /** Orders per shop id, newest first, with dates and prices filled in. */
    private val orders = HashMap<Int, MutableList<JSONObject>>()
    private val sessions = ConcurrentHashMap<String, Session>()          // access token -> session
    private val refreshTokens = ConcurrentHashMap<String, String>()      // refresh token -> access token
    /** Push tokens stored per user login by store_push_token, removed again on logout. */
    val pushTokens = ConcurrentHashMap<String, MutableSet<String>>()
    private var server: HttpServer? = null

    init {
        val defaults = data.getJSONObject("order_defaults")
        val started = Instant.now().truncatedTo(ChronoUnit.MILLIS)
        val byShop = data.getJSONObject("orders")
        for (key in byShop.keys()) {
            orders[key.toInt()] = byShop.getJSONArray(key).objects().map { o ->
                for (k in defaults.keys()) if (!o.has(k)) o.put(k, JSONObject(defaults.toString()).get(k))
                o.put("created_at", ISO.format(started.minus(o.optLong("ago_h"), ChronoUnit.HOURS)))
                o.optJSONObject("shipping_method")?.optJSONObject("selected_delivery_subslot")?.let {
                    it.put("date", LocalDate.now().plusDays(it.optLong("day")).toString()).remove("day")
                }
                val items = o.optJSONArray("items")?.objects() ?: emptyList()
                val subtotal = if (items.isEmpty()) o.optDouble("subtotal", 0.0)
                else items.sumOf { it.optDouble("price") * it.optInt("quantity") }
                val shipping = o.optDouble("shipping_fee", 0.0)
                val rate = 20.0
                val tax = if (o.optString("tax_mode") == "INCL_TAXES") subtotal - subtotal / (1 + rate / 100) else subtotal * rate / 100
                val total = subtotal + shipping + if (o.optString("tax_mode") == "INCL_TAXES") 0.0 else tax
                o.put("pricing_details", JSONObject().put("subtotal", round(subtotal)).put("tax_rate", rate)
                    .put("tax_amount", round(tax)).put("shipping", JSONObject().put("total", shipping)).put("total", round(total)))
                o
            }.sortedByDescending { it.getInt("id") }.toMutableList()
        }
    }

    /** Starts on a free loopback port and answers the base URL, e.g. http://127.0.0.1:40123. */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() { server?.stop(0) }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val method = ex.requestMethod
        try {
            when {
                method == "POST" && path.startsWith("/v1/bridged_auth/") ->
                    auth(path.removePrefix("/v1/bridged_auth/").trimEnd('/'), form(ex.requestBody.readBytes().decodeToString()), ex)
                method == "GET" && CATALOG.matches(path) -> shopInfo(CATALOG.find(path)!!.groupValues[1].toInt(), ex)
                SLOTS.matches(path) -> deliverySlots(SLOTS.find(path)!!.groupValues[1].toInt(), method, ex)
                ORDERS.matches(path) -> ordersApi(ORDERS.find(path)!!.groupValues, method, ex)
                else -> throw Fail(404, "404")
            }
        } catch (f: Fail) {
            reply(ex, f.status, JSONObject().put("error_code", f.code))
        } catch (e: Exception) {
            reply(ex, 400, JSONObject().put("error_code", "400"))
        }
    }

    // Shop lookup, login, push token, logout and token refresh: form bodies on the auth host.
    private fun auth(action: String, form: Map<String, List<String>>, ex: HttpExchange) {
        fun p(k: String) = form[k]?.firstOrNull() ?: ""
        when (action) {
            "get_id_webzine" -> {
                val shop = shops.firstOrNull { it.getString("domain").equals(p("domain").trim(), true) } ?: throw Fail(404, "1997")
                val info = shop.getJSONObject("info")
                reply(ex, 200, JSONObject().put("id_webzine", info.getInt("webzine_id")).put("logo", info.optString("logo"))
                    .put("stat", "active").put("type", shop.getString("type")))
            }
            "login" -> {
                val user = users.firstOrNull {
                    it.getString("login").equals(p("login"), true) && it.getString("password") == p("password") &&
                        it.getInt("shop").toString() == p("id_webzine")
                } ?: throw Fail(401, "2101")
                reply(ex, 200, issue(user.getString("login"), user.getInt("shop")))
            }
            "store_push_token" -> {
                val session = session(ex.requestHeaders.getFirst("jwt-token"))
                if (p("token").isEmpty()) throw Fail(400, "400")
                pushTokens.getOrPut(session.login) { ConcurrentHashMap.newKeySet() }.add(p("token"))
                reply(ex, 200, JSONObject().put("status", "ok"))
            }
            "logout" -> {
                sessions.remove(p("token"))?.let { s ->
                    refreshTokens.remove(s.refreshToken)
                    pushTokens[s.login]?.remove(p("push_token"))
                }
                reply(ex, 200, JSONObject().put("status", "ok"))
            }
            "refresh_login" -> {
                val old = refreshTokens.remove(p("token")) ?: throw Fail(401, "2103")
                val s = sessions.remove(old)!!
                reply(ex, 200, issue(s.login, s.shopId))
            }
            else -> throw Fail(404, "404")
        }
    }

    private fun issue(login: String, shopId: Int): JSONObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        sessions[access] = Session(login, shopId, System.currentTimeMillis(), refresh)
        refreshTokens[refresh] = access
        return JSONObject().put("access_token", access).put("refresh_token", refresh)
    }

    /** The session of a valid access token: unknown → 2103, past its lifetime → 3104. */
    private fun session(token: String?): Session {
        val s = sessions[token ?: ""] ?: throw Fail(401, "2103")
        if (System.currentTimeMillis() - s.issuedAt > tokenLifetimeMs) throw Fail(401, "3104")
        return s
    }

    /** Commerce endpoints (delivery slots and orders): header `token` of a user of shop [wid]. */
    private fun checkToken(ex: HttpExchange, wid: Int) {
        if (session(ex.requestHeaders.getFirst("token")).shopId != wid) throw Fail(403, "403")
    }

    // Shop information
    private fun shopInfo(wid: Int, ex: HttpExchange) {
        val shop = commerceShop(wid) ?: throw Fail(404, "1997")
        reply(ex, 200, shop.getJSONObject("info"))
    }

    private fun commerceShop(wid: Int) =
        shops.firstOrNull { it.getJSONObject("info").getInt("webzine_id") == wid && it.getString("type") == "COMMERCE" }

    // Delivery slots: GET reads them, PATCH {"slots":{"<day>":{"enabled":bool}}} changes them
    private fun deliverySlots(wid: Int, method: String, ex: HttpExchange) {
        checkToken(ex, wid)
        val slots = commerceShop(wid)?.getJSONObject("slots") ?: throw Fail(404, "1997")
        when (method) {
            "GET" -> {}
            "PATCH" -> {
                val change = body(ex).optJSONObject("slots") ?: throw Fail(400, "400")
                for (day in change.keys()) {
                    val flag = change.optJSONObject(day)?.opt("enabled") as? Boolean ?: throw Fail(400, "400")
                    (slots.optJSONObject(day) ?: throw Fail(400, "400")).put("enabled", flag)
                }
            }
            else -> throw Fail(405, "405")
        }
        reply(ex, 200, JSONObject().put("slots", slots))
    }

    // Order list, single order, status change and invoice
    private fun ordersApi(groups: List<String>, method: String, ex: HttpExchange) {
        val wid = groups[1].toInt()
        checkToken(ex, wid)
        val list = orders[wid] ?: throw Fail(404, "1997")
        val order = if (groups[2].isEmpty()) null
        else list.firstOrNull { it.getInt("id") == groups[2].toInt() } ?: throw Fail(404, "404")
        when {
            order == null && method == "GET" -> reply(ex, 200, search(list, form(ex.requestURI.rawQuery ?: "")))
            order != null && groups[3].isNotEmpty() && method == "GET" -> {
                val pdf = invoicePdf(order).toByteArray(Charsets.ISO_8859_1)
                ex.responseHeaders.add("Content-Type", "application/pdf")
                ex.sendResponseHeaders(200, pdf.size.toLong())
                ex.responseBody.write(pdf)
            }
            order != null && groups[3].isEmpty() && method == "PATCH" -> {
                val status = body(ex).optString("status")
                if (status !in STATUSES) throw Fail(400, "400")
                val prev = order.getString("status")
                order.getJSONArray("history").put(JSONObject().put("prev_status", prev).put("status", status)
                    .put("created_at", ISO.format(Instant.now())))
                order.put("status", status)
                reply(ex, 200, order)
            }
            else -> throw Fail(405, "405")
        }
    }

    /** Filters by status (any of) and keyword (order number or customer name), then pages (10 a page at most). */
    private fun search(list: List<JSONObject>, q: Map<String, List<String>>): JSONObject {
        q["order_id"]?.firstOrNull()?.let { id ->
            val found = list.filter { it.getInt("id").toString() == id }
            return JSONObject().put("count", found.size).put("next", JSONObject.NULL).put("results", JSONArray(found))
        }
        val statuses = q["status"] ?: emptyList()
        val keyword = q["keyword"]?.firstOrNull()?.trim()?.lowercase() ?: ""
        val found = list.filter { o ->
            (statuses.isEmpty() || o.getString("status") in statuses) && (keyword.isEmpty() ||
                o.getInt("order_num").toString().contains(keyword) ||
                "${o.optString("first_name")} ${o.optString("last_name")}".lowercase().contains(keyword))
        }
        // At most 10 orders a page, whatever per_page asks, so a shop's lists take more than one page.
        val perPage = (q["per_page"]?.firstOrNull()?.toIntOrNull() ?: 10).coerceIn(1, 10)
        val page = (q["page"]?.firstOrNull()?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val results = found.drop((page - 1) * perPage).take(perPage)
        val next: Any = if (page * perPage < found.size) "?page=${page + 1}&per_page=$perPage" else JSONObject.NULL
        return JSONObject().put("count", found.size).put("next", next).put("results", JSONArray(results))
    }

    /** A one-page PDF naming the order, enough for a download to land. */
    private fun invoicePdf(order: JSONObject): String {
        val text = "BT /F1 18 Tf 72 720 Td (Invoice for order #${order.getInt("order_num")}) Tj ET"
        val objs = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
        return sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toString()
    }

    private fun reply(ex: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun body(ex: HttpExchange) =
        try { JSONObject(ex.requestBody.readBytes().decodeToString()) } catch (e: Exception) { throw Fail(400, "400") }

    private fun round(v: Double) = Math.round(v * 100) / 100.0

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    companion object {
        private val CATALOG = Regex("/commerceapi/v1/catalog/commerce/app/(\\d+)/")
        private val SLOTS = Regex("/commerceapi/v1/companion/shipping/(\\d+)/delivery_slots/")
        private val ORDERS = Regex("/commerceapi/v1/companion/order/(\\d+)/order/(?:(\\d+)/(invoice/)?)?")
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
        private val STATUSES = setOf("PENDING", "FULFILLED", "DELIVERED", "CANCELLED")

        /** Unencoded `k=v&k2=v2` (form body or query string); a key may repeat (`status=A&status=B`). */
        fun form(s: String): Map<String, List<String>> = s.split('&').filter { it.isNotEmpty() }
            .groupBy({ it.substringBefore('=') }, { it.substringAfter('=', "") })
    }
}
