// A small stand-in for the Supabase backend (and the Stripe account behind it), used for runs and tests of the app.
// It answers what supabase-kt 3.6.0 sends: auth (/auth/v1), tables and the create_stripe_payment RPC (/rest/v1),
// the Stripe edge functions (/functions/v1), storage (/storage/v1) and realtime INSERT events (/realtime/v1).
// State is in memory only. Listens on 127.0.0.1 only. In-process: SupabaseStub.start(port).stop(); or main([port]).
package stubs.supabase

import io.ktor.http.*
import io.ktor.server.application.*
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receive
import io.ktor.server.response.*
import io.ktor.server.routing.*
import io.ktor.server.websocket.*
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.serialization.json.*
import java.security.SecureRandom
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object SupabaseStub {
    /** Starts a fresh, empty stub on 127.0.0.1:[port]. */
    fun start(port: Int = 54321): EmbeddedServer<*, *> {
        val stub = Stub()
        return embeddedServer(CIO, port = port, host = "127.0.0.1") { stub.install(this) }.start(wait = false)
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 54321
    val server = SupabaseStub.start(port)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop(100, 2000) })
    println("Supabase stub listening on http://127.0.0.1:$port")
    Thread.currentThread().join()
}

private val rng = SecureRandom()
private fun rnd(n: Int) = (1..n).map { "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[rng.nextInt(62)] }.joinToString("")
private fun uuid() = UUID.randomUUID().toString()
private fun ts() = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MICROS)
    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx"))
private fun jo(vararg kv: Pair<String, Any?>) = JsonObject(kv.associate { (k, v) ->
    k to when (v) { is JsonElement -> v; is Number -> JsonPrimitive(v); is Boolean -> JsonPrimitive(v); null -> JsonNull; else -> JsonPrimitive("$v") }
})
private fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content
private fun obj(text: String) = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrElse { jo() }
private suspend fun ApplicationCall.json(e: JsonElement, s: Int = 200) =
    respondText(e.toString(), ContentType.Application.Json, HttpStatusCode.fromValue(s))
private suspend fun ApplicationCall.body() = receive<ByteArray>().decodeToString()
// GoTrue's error body: supabase-kt turns error_code + msg into AuthRestException("<msg>: <error_code>").
private suspend fun ApplicationCall.authErr(s: Int, code: String, msg: String) = json(jo("code" to s, "error_code" to code, "msg" to msg), s)

private class User(val id: String, val email: String, val password: String, val meta: JsonElement, val at: String)
private class Sess(val user: User, val id: String = uuid()) { @Volatile var live = true }
private class Pi(val amount: Long, val currency: String, val fee: Long, var status: String)
private class Conn(val ws: DefaultWebSocketServerSession) {
    val channels = ConcurrentHashMap<String, List<JsonObject>>()   // topic -> postgres_changes configs with ids
    suspend fun send(topic: String, event: String, payload: JsonObject, ref: JsonElement? = null) = runCatching {
        ws.send(Frame.Text(jo("topic" to topic, "event" to event, "payload" to payload, "ref" to ref).toString()))
    }
}

// What a column default gives when the key is absent from an inserted row.
private val defaults: Map<String, Map<String, () -> String>> = mapOf(
    "jobs" to mapOf("status" to { "OPEN" }, "created_at" to ::ts), "chat_messages" to mapOf("created_at" to ::ts))
private val reserved = setOf("select", "order", "limit", "offset", "columns", "on_conflict")

private class Stub {
    val secret = SecretKeySpec(rnd(32).toByteArray(), "HmacSHA256")
    val users = ConcurrentHashMap<String, User>()           // by e-mail
    val access = ConcurrentHashMap<String, Sess>()          // access token (a signed JWT) -> session
    val refresh = ConcurrentHashMap<String, Sess>()         // single-use refresh token -> session
    val tables = HashMap<String, MutableList<JsonObject>>()  // guarded by itself
    val objects = ConcurrentHashMap<String, Pair<String, ByteArray>>()
    val intents = ConcurrentHashMap<String, Pi>()
    val accounts = ConcurrentHashMap<String, Boolean>()     // Stripe account id -> onboarding complete
    val conns: MutableSet<Conn> = ConcurrentHashMap.newKeySet()
    val changeIds = AtomicInteger(1000)

    fun b64(s: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(s)
    fun userJson(u: User) = jo("id" to u.id, "aud" to "authenticated", "role" to "authenticated", "email" to u.email,
        "email_confirmed_at" to u.at, "created_at" to u.at,
        "app_metadata" to jo("provider" to "email", "providers" to JsonArray(listOf(JsonPrimitive("email")))),
        "user_metadata" to u.meta, "identities" to JsonArray(emptyList()), "is_anonymous" to false)

    fun session(u: User, s: Sess = Sess(u)): JsonObject {
        val exp = Instant.now().epochSecond + 3600
        val claims = jo("sub" to u.id, "email" to u.email, "aud" to "authenticated", "role" to "authenticated",
            "session_id" to s.id, "iat" to exp - 3600, "exp" to exp)
        val unsigned = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64(claims.toString().toByteArray())
        val token = unsigned + "." + b64(Mac.getInstance("HmacSHA256").apply { init(secret) }.doFinal(unsigned.toByteArray()))
        val rt = rnd(16)
        access[token] = s; refresh[rt] = s
        return jo("access_token" to token, "token_type" to "bearer", "expires_in" to 3600, "expires_at" to exp,
            "refresh_token" to rt, "user" to userJson(u))
    }

    /** The live session of the Bearer token, or null after answering GoTrue's 403. */
    suspend fun bearer(call: ApplicationCall): Sess? {
        // An access token stays accepted after its exp claim has passed, because only the token
        // map and the live flag are checked; GoTrue rejects a JWT whose exp is past.
        val s = access[call.request.headers["Authorization"]?.removePrefix("Bearer ")]
        if (s == null) call.authErr(403, "bad_jwt", "invalid JWT: unable to parse or verify signature")
        else if (!s.live) call.authErr(403, "session_not_found", "Session from session_id claim in JWT does not exist")
        return s?.takeIf { it.live }
    }

    // One PostgREST filter (`eq.x`, `in.(a,"b,c")`, `not.eq.x`) on a column; `quoted`: inside or()/and().
    fun test(col: String, expr: String, row: JsonObject, quoted: Boolean = false): Boolean {
        if (expr.startsWith("not.")) return !test(col, expr.removePrefix("not."), row, quoted)
        val op = expr.substringBefore('.')
        val v = expr.substringAfter('.', "").let { if (quoted) unq(it) else it }
        val cell = row.str(col)
        fun same(x: String) = cell == x || (cell?.toBigDecimalOrNull()?.let { x.toBigDecimalOrNull()?.compareTo(it) == 0 } ?: false)
        // Only eq and in, optionally negated with not., are evaluated here; PostgREST also
        // supports operators such as neq, gt, lt, like and is, which in this stub throw and make a
        // read answer 400 PGRST100.
        return when (op) {
            "eq" -> same(v)
            "in" -> splitTop(v.removeSurrounding("(", ")")).any { same(unq(it)) }
            else -> throw IllegalArgumentException("unsupported operator in $col=$expr")
        }
    }

    // or=(a.eq.x,and(b.eq.y,c.in.(1,2))) and and=(...): a list of conditions, nested groups allowed.
    fun logic(kind: String, list: String, row: JsonObject): Boolean {
        val parts = splitTop(list.removeSurrounding("(", ")")).map { s ->
            if (s.startsWith("or(") || s.startsWith("and(")) logic(s.substringBefore('('), s.substring(s.indexOf('(')), row)
            else test(s.substringBefore('.'), s.substringAfter('.'), row, quoted = true)
        }
        return if (kind == "or") parts.any { it } else parts.all { it }
    }

    fun splitTop(s: String): List<String> {   // split on commas outside quotes and parentheses
        val out = mutableListOf<String>(); val cur = StringBuilder(); var depth = 0; var q = false; var esc = false
        for (ch in s) {
            if (!esc && !q && depth == 0 && ch == ',') { out += cur.toString(); cur.clear(); continue }
            cur.append(ch)
            when { esc -> esc = false; q && ch == '\\' -> esc = true; ch == '"' -> q = !q; !q && ch == '(' -> depth++; !q && ch == ')' -> depth-- }
        }
        if (cur.isNotEmpty() || out.isNotEmpty()) out += cur.toString()
        return out
    }

    fun unq(s: String) = if (s.length >= 2 && s.startsWith('"') && s.endsWith('"'))
        s.substring(1, s.length - 1).replace(Regex("""\\(.)"""), "$1") else s

    // select, limit, offset and on_conflict are skipped and never applied, so a read returns every
    // column of all matching rows, whereas PostgREST narrows the result to the selected columns
    // and applies limit and offset.
    fun matches(call: ApplicationCall, row: JsonObject) = call.request.queryParameters.entries().all { (k, vs) ->
        k in reserved || vs.all { v -> if (k == "or" || k == "and") logic(k, v, row) else test(k, v, row) }
    }

    fun order(spec: String?, rows: List<JsonObject>): List<JsonObject> {   // order=col.asc|desc[.nullsfirst|.nullslast],...
        val keys = spec?.split(',')?.map { it.split('.') } ?: return rows
        return rows.sortedWith { a, b ->
            keys.firstNotNullOfOrNull { p ->
                val desc = p.getOrNull(1) == "desc"; val nullsFirst = p.getOrNull(2)?.let { it == "nullsfirst" } ?: desc
                val x = a.str(p[0]); val y = b.str(p[0])
                val (bx, by) = x?.toBigDecimalOrNull() to y?.toBigDecimalOrNull()
                when {
                    x == null || y == null -> if (x == y) 0 else if ((x == null) == nullsFirst) -1 else 1
                    else -> (if (bx != null && by != null) bx.compareTo(by) else x.compareTo(y)).let { if (desc) -it else it }
                }.takeIf { it != 0 }
            } ?: 0
        }
    }

    suspend fun publish(schema: String, table: String, rows: List<JsonObject>) = rows.forEach { row ->
        val columns = row.map { (k, v) ->
            val p = v as? JsonPrimitive
            // Column types are guessed from each JSON value, not taken from the table's declared
            // Postgres types as Supabase Realtime reports them.
            jo("name" to k, "type" to if (p?.isString == true) "text" else if (p?.booleanOrNull != null) "bool" else if (p?.doubleOrNull != null) "numeric" else "jsonb")
        }
        val data = jo("schema" to schema, "table" to table, "commit_timestamp" to Instant.now().toString(), "type" to "INSERT",
            "record" to row, "columns" to JsonArray(columns), "errors" to null)
        for (c in conns) for ((topic, cfgs) in c.channels) {
            val ids = cfgs.filter { f ->
                f.str("schema") in listOf(schema, "*") && (f.str("table") ?: table) in listOf(table, "*") &&
                    f.str("event") in listOf("INSERT", "*") &&
                    (f.str("filter")?.let { runCatching { test(it.substringBefore('='), it.substringAfter('='), row) }.getOrDefault(false) } ?: true)
            }.map { it["id"]!! }
            if (ids.isNotEmpty()) c.send(topic, "postgres_changes", jo("ids" to JsonArray(ids), "data" to data))
        }
    }

    fun install(app: Application) { app.install(WebSockets); app.routing { routes() } }

    private fun Routing.routes() {
        post("/auth/v1/signup") {
            val b = obj(call.body()); val email = b.str("email")?.lowercase(); val pw = b.str("password")
            // Any non-empty password is accepted; GoTrue by default requires at least six
            // characters.
            if (email.isNullOrBlank() || pw.isNullOrEmpty()) return@post call.authErr(400, "validation_failed", "Signup requires a valid password")
            val u = User(uuid(), email, pw, b["data"] as? JsonObject ?: jo(), Instant.now().toString())
            if (users.putIfAbsent(email, u) != null) return@post call.authErr(422, "user_already_exists", "User already registered")
            call.json(session(u))   // e-mail confirmation is off: signed in at once
        }
        post("/auth/v1/token") {
            val b = obj(call.body())
            when (call.request.queryParameters["grant_type"]) {
                "password" -> users[b.str("email")?.lowercase()]?.takeIf { it.password == b.str("password") }
                    ?.let { call.json(session(it)) } ?: call.authErr(400, "invalid_credentials", "Invalid login credentials")
                "refresh_token" -> refresh.remove(b.str("refresh_token"))?.takeIf { it.live }
                    ?.let { call.json(session(it.user, it)) }
                    ?: call.authErr(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                else -> call.authErr(400, "validation_failed", "unsupported_grant_type")
            }
        }
        get("/auth/v1/user") { bearer(call)?.let { call.json(userJson(it.user)) } }
        post("/auth/v1/logout") {
            val s = bearer(call) ?: return@post
            val global = call.request.queryParameters["scope"] == "global"
            access.values.filter { it === s || global && it.user === s.user }.forEach { it.live = false }
            call.respond(HttpStatusCode.NoContent)
        }

        post("/rest/v1/rpc/{fn}") {
            val fn = call.parameters["fn"]
            if (fn != "create_stripe_payment") return@post call.json(jo("code" to "PGRST202", "details" to null, "hint" to null,
                "message" to "Could not find the function public.$fn in the schema cache"), 404)
            val b = obj(call.body())
            val amount = (b["amount_total"] as? JsonPrimitive)?.takeUnless { it.isString }?.content?.toLongOrNull()
            if (amount == null || amount <= 0) return@post call.json(jo("error" to jo("message" to   // Stripe's error, HTTP 200
                "Invalid positive integer: amount_total must be a positive whole number (got ${b["amount_total"]})")))
            val id = "pi_" + rnd(24)
            intents[id] = Pi(amount, b.str("curr").orEmpty(), b.str("fee_total")?.toLongOrNull() ?: 0, "requires_capture")
            call.json(jo("client_secret" to "${id}_secret_${rnd(25)}"))
        }
        get("/rest/v1/{table}") {
            // No Authorization header is read on table routes, so the row-level security a
            // Supabase project applies per user is absent here.
            val rows = try { synchronized(tables) { tables[call.parameters["table"]].orEmpty().filter { matches(call, it) } } }
            catch (e: IllegalArgumentException) {
                return@get call.json(jo("code" to "PGRST100", "details" to e.message, "hint" to null, "message" to "failed to parse filter"), 400)
            }
            call.json(JsonArray(order(call.request.queryParameters["order"], rows)))
        }
        post("/rest/v1/{table}") {   // supabase-kt always sends an array plus ?columns=<union of keys>
            val t = call.parameters["table"]!!; val prefer = call.request.headers["Prefer"].orEmpty()
            val body = Json.parseToJsonElement(call.body())
            val objs = (body as? JsonArray ?: JsonArray(listOf(body))).map { it.jsonObject }
            val cols = call.request.queryParameters["columns"]?.split(',')?.map { it.trim('"') } ?: objs.flatMap { it.keys }.distinct()
            val defs = defaults[t].orEmpty(); val missingDefault = "missing=default" in prefer
            val rows = objs.map { o ->
                JsonObject(buildMap {   // a listed column missing from one object is NULL unless Prefer: missing=default
                    for (k in cols) put(k, o[k] ?: defs[k]?.takeIf { missingDefault }?.let { JsonPrimitive(it()) } ?: JsonNull)
                    for ((k, f) in defs) if (k !in this) put(k, JsonPrimitive(f()))
                })
            }
            // Rows are always appended: Prefer resolution=merge-duplicates and on_conflict are
            // ignored, so an upsert adds a second row where PostgREST would update the existing
            // one.
            synchronized(tables) { tables.getOrPut(t) { mutableListOf() } += rows }
            publish(call.request.headers["Content-Profile"] ?: "public", t, rows)
            if ("return=representation" in prefer) call.json(JsonArray(rows), 201) else call.respond(HttpStatusCode.Created, "")
        }
        patch("/rest/v1/{table}") {
            val set = obj(call.body())
            val updated = synchronized(tables) {
                val list = tables[call.parameters["table"]] ?: mutableListOf()
                // An update publishes no realtime event, whereas Supabase Realtime can send UPDATE
                // changes to subscribed channels.
                list.indices.filter { matches(call, list[it]) }.map { i -> JsonObject(list[i] + set).also { list[i] = it } }
            }
            if ("return=representation" in call.request.headers["Prefer"].orEmpty()) call.json(JsonArray(updated))
            else call.respond(HttpStatusCode.NoContent)
        }

        post("/functions/v1/{name}") {   // errors: non-2xx with {"error": "<message>"}; supabase-kt throws on those
            val b = obj(call.body())
            suspend fun fail(msg: String) = call.json(jo("error" to msg), 400)
            when (call.parameters["name"]) {
                "stripe-onboarding" -> {
                    if (b.str("email").isNullOrBlank()) return@post fail("Missing email")
                    val id = b.str("accountId")?.also { if (!accounts.containsKey(it)) return@post fail("No such account: '$it'") }
                        ?: ("acct_" + rnd(16)).also { accounts[it] = false }
                    call.json(jo("url" to "http://127.0.0.1:${call.request.local.localPort}/stripe/onboarding/$id", "accountId" to id))
                }
                "check-stripe-status" -> accounts[b.str("accountId")]?.let { call.json(jo("isComplete" to it)) }
                    ?: fail("No such account: '${b.str("accountId")}'")
                "capture-payment" -> {
                    val id = b.str("paymentIntentId"); val pi = intents[id] ?: return@post fail("No such payment_intent: '$id'")
                    val ok = synchronized(pi) { (pi.status == "requires_capture").also { if (it) pi.status = "succeeded" } }
                    if (!ok) return@post fail("This PaymentIntent could not be captured because it has a status of ${pi.status}.")
                    call.json(jo("status" to pi.status, "paymentIntentId" to id, "amount_received" to pi.amount))
                }
                else -> call.json(jo("code" to "NOT_FOUND", "message" to "Requested function was not found"), 404)
            }
        }

        get("/stripe/onboarding/{id}") {   // stands in for Stripe's hosted onboarding form
            val id = call.parameters["id"]!!
            // Opening the URL marks the account complete at once, while Stripe's hosted onboarding
            // completes only after the required details are submitted.
            if (accounts.replace(id, true) == null) return@get call.respondText("No such account", status = HttpStatusCode.NotFound)
            call.respondText("<html><body><h1>Onboarding complete</h1><p>Account $id is ready; return to the app.</p></body></html>", ContentType.Text.Html)
        }

        route("/storage/v1/object") {
            fun ApplicationCall.key() = parameters["bucket"] + "/" + parameters.getAll("path")!!.joinToString("/")
            get("/public/{bucket}/{path...}") {
                // Any bucket is readable here; Supabase Storage serves /object/public/ paths only
                // from buckets marked public.
                val o = objects[call.key()] ?: return@get call.respondText("Object not found", status = HttpStatusCode.NotFound)
                call.respondBytes(o.second, ContentType.parse(o.first))
            }
            for (m in listOf(HttpMethod.Post, HttpMethod.Put)) route("/{bucket}/{path...}", m) {
                handle {
                    // An existing object is overwritten whatever the x-upsert header says, while
                    // Supabase Storage refuses an upload to a taken path unless x-upsert is true.
                    objects[call.key()] = (call.request.headers["Content-Type"] ?: "application/octet-stream") to call.receive<ByteArray>()
                    call.json(jo("Key" to call.key(), "Id" to uuid()))
                }
            }
        }

        webSocket("/realtime/v1/websocket") {
            val c = Conn(this).also { conns += it }
            try {
                for (frame in incoming) {
                    val m = (frame as? Frame.Text)?.let { obj(it.readText()) } ?: continue
                    val topic = m.str("topic") ?: continue; val ref = m["ref"]
                    val ok = jo("status" to "ok", "response" to jo())
                    // Only heartbeat, phx_join and phx_leave are handled; broadcast and presence
                    // messages, which Supabase Realtime supports, get no reply.
                    when (m.str("event")) {
                        "heartbeat" -> c.send("phoenix", "phx_reply", ok, ref)
                        "phx_join" -> {   // reply with the configs + server ids; the client matches events by these ids
                            val wanted = (m["payload"] as? JsonObject)?.get("config")?.jsonObject?.get("postgres_changes") as? JsonArray
                            val cfgs = wanted.orEmpty().map { JsonObject(it.jsonObject + ("id" to JsonPrimitive(changeIds.incrementAndGet()))) }
                            c.channels[topic] = cfgs
                            c.send(topic, "phx_reply", jo("status" to "ok", "response" to jo("postgres_changes" to JsonArray(cfgs))), ref)
                            if (cfgs.isNotEmpty()) c.send(topic, "system", jo("channel" to topic.removePrefix("realtime:"),
                                "extension" to "postgres_changes", "message" to "Subscribed to PostgreSQL", "status" to "ok"))
                        }
                        "phx_leave" -> { c.channels.remove(topic); c.send(topic, "phx_reply", ok, ref) }
                        // "access_token" updates are accepted without a reply, as the real server does.
                    }
                }
            } finally { conns -= c }
        }
    }
}
