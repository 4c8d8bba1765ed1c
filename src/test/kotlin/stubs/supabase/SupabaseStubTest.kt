package stubs.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.*
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.exceptions.RestException
import io.github.jan.supabase.functions.*
import io.github.jan.supabase.postgrest.*
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.*
import io.github.jan.supabase.storage.*
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.*
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.Socket
import java.net.URL

// Under Robolectric like every test here: android-all is on the class path, and outside the sandbox
// its android.os.Build fails to load, for the whole JVM.
@RunWith(RobolectricTestRunner::class)
class SupabaseStubTest {
    @Serializable data class Msg(val id: String, @SerialName("job_id") val jobId: String,
        @SerialName("sender_id") val senderId: String, val content: String, @SerialName("created_at") val createdAt: String? = null)
    @Serializable data class JobRow(val id: String, val title: String, @SerialName("offered_amount") val amount: Double,
        val status: String? = null, @SerialName("created_at") val createdAt: String? = null)
    @Serializable data class Prof(val id: String, val role: String, @SerialName("is_available") val available: Boolean = false)

    private lateinit var stub: StubServer
    private lateinit var client: SupabaseClient

    @Before fun setUp() {
        stub = SupabaseStub.start(0)
        client = createSupabaseClient(stub.url, "anon-key") {
            install(Auth) {
                sessionManager = MemorySessionManager(); codeVerifierCache = MemoryCodeVerifierCache()
                autoLoadFromStorage = false; alwaysAutoRefresh = false; enableLifecycleCallbacks = false
            }
            install(Postgrest); install(Realtime); install(Storage); install(Functions)
        }
    }

    @After fun tearDown() {
        runBlocking { client.close() }
        stub.stop()
        assertTrue("port still open after stop", runCatching { Socket("127.0.0.1", stub.port).close() }.isFailure)
    }

    private fun invoke(fn: String, vararg kv: Pair<String, String>) = runBlocking {
        try {
            val r = client.functions.invoke(fn, body = buildJsonObject { kv.forEach { put(it.first, it.second) } })
            r.status.value to r.bodyAsText()
        } catch (e: RestException) { e.statusCode to e.error } // supabase-kt throws on non-2xx; error = body text
    }

    @Test fun drivesTheStubLikeTheApp() = runBlocking {
        withTimeout(30_000) {
            val auth = client.auth
            auth.signUpWith(Email) { email = "carrier@example.com"; password = "secret123" }
            val me = auth.currentUserOrNull()!!
            assertEquals("carrier@example.com", me.email)
            assertEquals(me.id, auth.retrieveUserForCurrentSession().id)
            val dup = runCatching { auth.signUpWith(Email) { email = "carrier@example.com"; password = "x1234567" } }
            assertTrue(dup.exceptionOrNull()!!.message!!.contains("User already registered"))
            auth.signOut()
            val wrong = runCatching { auth.signInWith(Email) { email = "carrier@example.com"; password = "wrong" } }
            assertTrue(wrong.exceptionOrNull()!!.message!!.contains("Invalid login credentials"))
            auth.signInWith(Email) { email = "carrier@example.com"; password = "secret123" }
            auth.refreshCurrentSession()
            assertEquals(me.id, auth.retrieveUserForCurrentSession().id)

            // Realtime: only the insert for job1 reaches the channel filtered on job_id=eq.job1.
            val channel = client.realtime.channel("chat_job1")
            val got = CompletableDeferred<Msg>()
            val flow = channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
                table = "chat_messages"; filter("job_id", FilterOperator.EQ, "job1")
            }
            val collector = launch { flow.collect { got.complete(it.decodeRecord()) } }
            channel.subscribe(blockUntilSubscribed = true)
            val db = client.postgrest
            db["chat_messages"].insert(Msg("m0", "job2", me.id, "elsewhere"))
            db["chat_messages"].insert(Msg("m1", "job1", me.id, "hello"))
            val msg = got.await()
            assertEquals("m1" to "hello", msg.id to msg.content)
            assertTrue(msg.createdAt!!.matches(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\.\d{6}\+00:00""")))
            collector.cancel(); client.realtime.removeChannel(channel)

            // Database: defaults, eq, or, isIn, AND of filters, order, update.
            val j1 = db["jobs"].insert(JobRow("j1", "Move", 100.0)) { select() }.decodeSingle<JobRow>()
            assertEquals("OPEN", j1.status); assertNotNull(j1.createdAt)
            db["jobs"].insert(listOf(JobRow("j2", "Haul", 300.0, "COMPLETED"), JobRow("j3", "Ship", 200.0, "PAID")))
            assertEquals(listOf("j1"), db["jobs"].select { filter { eq("status", "OPEN") } }.decodeList<JobRow>().map { it.id })
            val done = db["jobs"].select {
                filter { or { eq("status", "COMPLETED"); eq("status", "PAID") } }; order("offered_amount", Order.DESCENDING)
            }.decodeList<JobRow>()
            assertEquals(listOf("j2", "j3"), done.map { it.id })
            db["jobs"].update({ set("status", "PAID") }) { filter { eq("id", "j1") } }
            val paid = db["jobs"].select { filter { isIn("id", listOf("j1", "j2")); eq("status", "PAID") } }.decodeList<JobRow>()
            assertEquals(listOf("j1"), paid.map { it.id })
            db["profiles"].insert(listOf(Prof("p1", "DRIVER", true), Prof("p2", "DRIVER", false)))
            val free = db["profiles"].select { filter { eq("role", "DRIVER"); eq("is_available", true) } }.decodeList<Prof>()
            assertEquals(listOf("p1"), free.map { it.id })

            // Stripe: RPC payment intent, capture once, refusals.
            fun rpc(amount: Double) = runBlocking {
                Json.parseToJsonElement(db.rpc("create_stripe_payment", buildJsonObject {
                    if (amount % 1.0 == 0.0) put("amount_total", amount.toLong()) else put("amount_total", amount)
                    put("curr", "sek"); put("fee_total", 0L)
                }).data).jsonObject
            }
            val secret = rpc(5000.0)["client_secret"]!!.jsonPrimitive.content
            val pi = secret.substringBefore("_secret_")
            assertTrue(pi.startsWith("pi_") && secret.length > pi.length + 8)
            assertTrue(rpc(12.5)["error"]!!.jsonObject["message"]!!.jsonPrimitive.content.isNotBlank())
            assertTrue(rpc(0.0).containsKey("error"))
            assertEquals(200, invoke("capture-payment", "paymentIntentId" to pi).first)
            assertTrue(invoke("capture-payment", "paymentIntentId" to pi).let { it.first == 400 && "could not be captured" in it.second })
            assertTrue(invoke("capture-payment", "paymentIntentId" to "pi_nope").let { it.first == 400 && "No such payment_intent" in it.second })

            // Connect onboarding: the returned page completes the account.
            val onboard = Json.parseToJsonElement(invoke("stripe-onboarding", "email" to "carrier@example.com").second).jsonObject
            val acct = onboard["accountId"]!!.jsonPrimitive.content
            assertTrue(invoke("check-stripe-status", "accountId" to acct).second.contains("false"))
            URL(onboard["url"]!!.jsonPrimitive.content).readText()
            assertTrue(invoke("check-stripe-status", "accountId" to acct).second.contains("true"))

            // Storage: upload and read back through the public URL.
            val bucket = client.storage["pods"]
            bucket.upload("pod_j1.jpg", byteArrayOf(1, 2, 3))
            assertEquals(listOf<Byte>(1, 2, 3), URL(bucket.publicUrl("pod_j1.jpg")).readBytes().toList())
        }
    }
}
