package com.example.keriapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.ext.junit.rules.ActivityScenarioRule
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemoryCodeVerifierCache
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.Realtime
import io.ktor.server.engine.EmbeddedServer
import java.net.Socket
import java.time.Duration
import java.util.UUID
import java.util.prefs.Preferences
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.supabase.SupabaseStub

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

const val PASSWORD = "hemligt123"

/** The stand-in the tests started (null while one started by hand serves); a test may stop it, the next starts another. */
var stub: EmbeddedServer<*, *>? = null

/**
 * Each test: the backend stand-in on the port the app's settings name (started once), no session
 * kept from an earlier run (supabase-kt keeps it in java.util.prefs), then MainActivity as the
 * launcher starts it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: AppRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // A stand-in already listening there (an earlier test's, or one started by hand) serves as well.
            if (runCatching { Socket("127.0.0.1", 54321).close() }.isFailure) stub = SupabaseStub.start(54321)
            val prefs = Preferences.userRoot()
            prefs.keys().filter { it.startsWith("sb-") }.forEach(prefs::remove)
        }
    }).around(app)
}

/** A client of the tests' own, as the other party or to look at what the backend holds. */
val backend by lazy {
    createSupabaseClient("http://127.0.0.1:54321", "stand-in-anon-key") {
        install(Auth) {
            sessionManager = MemorySessionManager(); codeVerifierCache = MemoryCodeVerifierCache()
            autoLoadFromStorage = false; alwaysAutoRefresh = false; enableLifecycleCallbacks = false
        }
        install(Postgrest); install(Realtime); install(Functions)
    }
}

fun uniqueEmail() = "${UUID.randomUUID()}@test.se"

/** Signs up through the tests' client and stores the profile; returns the e-mail and the user id. */
fun newUser(role: String, name: String): Pair<String, String> = runBlocking {
    val email = uniqueEmail()
    backend.auth.signUpWith(Email) { this.email = email; password = PASSWORD }
    val id = backend.auth.currentUserOrNull()!!.id
    backend.postgrest["profiles"].insert(buildJsonObject { put("id", id); put("role", role); put("name", name) })
    email to id
}

/** Stores a job of the carrier's, Stockholm → Uppsala, with [columns] set on top; returns its id. */
fun insertJob(carrierId: String, title: String, amount: Double = 1500.0, columns: Map<String, String> = emptyMap()): String = runBlocking {
    val id = UUID.randomUUID().toString()
    backend.postgrest["jobs"].insert(buildJsonObject {
        put("id", id); put("carrier_id", carrierId); put("title", title); put("description", "Kylbil")
        put("pickup_address", "Stockholm"); put("dropoff_address", "Uppsala"); put("start_time", "2026-12-18T08:00:00")
        put("required_license", "CE"); put("offered_amount", amount); put("amount_type", "ex_vat")
        columns.forEach { (k, v) -> put(k, v) }
    })
    id
}

/** The rows whose column holds the value, oldest first (a stand-in started by hand keeps earlier runs' rows). */
fun rows(table: String, column: String, value: String): List<JsonObject> = runBlocking {
    backend.postgrest[table].select { filter { eq(column, value) } }.decodeList<JsonObject>()
}

/** Lets the app's main looper and clock run until [condition] holds. */
fun AppRule.waitUntilTrue(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "$what; on screen: ${screenTexts()}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

fun AppRule.screenTexts() = onAllNodesWithText("", substring = true).fetchSemanticsNodes()
    .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

fun AppRule.shows(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

fun AppRule.waitFor(text: String) = waitUntilTrue("'$text' not shown") { shows(text) }

fun AppRule.click(text: String) {
    waitUntilTrue("no button '$text'") { onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasText(text) and hasClickAction())[0].scrolled().performClick()
}

fun AppRule.type(label: String, value: String) =
    onNode(hasText(label) and hasSetTextAction()).scrolled().performTextReplacement(value)

private fun SemanticsNodeInteraction.scrolled() = apply { runCatching { performScrollTo() } }

/** Registers through the login screen and waits for the role's dashboard; returns the e-mail. */
fun AppRule.register(role: String, name: String): String {
    val email = uniqueEmail()
    click("Ny här? Skapa konto")
    type("Namn", name); type("E-post", email); type("Lösenord", PASSWORD)
    click(if (role == "DRIVER") "Chaufför" else "Åkeri")
    click("Registrera")
    waitFor(if (role == "DRIVER") "Lediga uppdrag" else "Mina uppdrag")
    return email
}

fun AppRule.signIn(email: String, password: String = PASSWORD) {
    waitFor("Ny här? Skapa konto")
    type("E-post", email); type("Lösenord", password)
    click("Logga in")
}

/** Plays the other side of the activity the app started for a result (a payment sheet, a camera). */
fun AppRule.answerStartedActivity(resultCode: Int = Activity.RESULT_OK, data: Intent?): Intent {
    val shadow = shadowOf(activity as ComponentActivity)
    var started: Intent? = null
    waitUntilTrue("no activity started for a result") {
        started = shadow.nextStartedActivityForResult?.intent; started != null
    }
    shadow.receiveResult(started, resultCode, data)
    return started!!
}
