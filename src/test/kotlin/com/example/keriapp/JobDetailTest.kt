/*
 * Drives the app through a job's detail screen and checks both what the screens show and the rows
 * stored in the backend. theWholeLifeOfAJob follows one job from the carrier's payment, through a
 * driver's accept, start and photo delivery, to the carrier's review and capture, and switches
 * users with logOut between roles. The other tests each set up one job with insertJob or a direct
 * postgrest write and check a single edge case: a refused capture, a job another driver took
 * first, live chat in both directions with its channel released on leaving, and a send that fails
 * after the server stops. job and status reread the jobs table on every call, so each assertion
 * sees the row as it is stored at that moment.
 */
package com.example.keriapp

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.example.keriapp.ui.driver.LocationService
import com.stripe.android.paymentsheet.PaymentSheetContractV2
import com.stripe.android.paymentsheet.PaymentSheetResult
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class JobDetailTest : AppTest() {

    /**
     * single() throws unless exactly one jobs row has this id, so a missing or duplicated job
     * fails at the first read.
     */
    private fun job(id: String) = rows("jobs", "id", id).single()
    /**
     * A stored JSON null gives the text "null" here, because that is JsonNull's content; a row
     * without the column fails on the !!.
     */
    private fun status(id: String) = job(id)["status"]!!.jsonPrimitive.content

    /** From the job's detail: back to the dashboard, the profile, log out. */
    private fun logOut() {
        // onBackPressed is a main-thread call, hence runOnUiThread; it leaves the detail for the
        // dashboard.
        app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        // Waits until a node described as "Profil" exists, so the click below does not run while
        // the detail is still closing.
        app.waitUntilTrue("no dashboard") { app.onAllNodesWithContentDescription("Profil").fetchSemanticsNodes().isNotEmpty() }
        app.onNodeWithContentDescription("Profil").performClick()
        app.click("Logga ut")
        app.waitFor("Ny här? Skapa konto")
    }

    @Test
    fun theWholeLifeOfAJob() {
        val (carrierEmail, carrierId) = newUser("CARRIER", "Livs Åkeri")
        val jobId = insertJob(carrierId, "Pallar norrut")

        // The carrier pays for the job.
        app.signIn(carrierEmail)
        app.click("Pallar norrut")
        app.click("Betala")
        // The payment sheet's activity is answered with a Completed result, packed the way
        // PaymentSheetContractV2 reads its result, so no real sheet runs.
        app.answerStartedActivity(data = Intent().putExtras(PaymentSheetContractV2.Result(PaymentSheetResult.Completed).toBundle()))
        app.waitFor("Betalning reserverad!")
        // Kept for the second capture at the end, which must fail once the approval has captured
        // this intent.
        val intentId = job(jobId)["stripe_payment_intent_id"]!!.jsonPrimitive.content
        logOut()

        // A driver accepts, starts and delivers with a photo.
        app.register("DRIVER", "Livs Förare")
        app.click("Pallar norrut")
        app.click("Acceptera uppdrag")
        app.click("Starta uppdrag")
        app.click("Slutför med leveransfoto")
        // An 8×8 bitmap of one colour, returned under the "data" extra as the photo's result.
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366AA.toInt()) }
        app.answerStartedActivity(data = Intent().putExtra("data", photo))
        app.waitFor("Status: COMPLETED")
        // The test compresses the same bitmap as JPEG at quality 90 and requires the stored object
        // to match byte for byte, so the app's upload must use exactly that format and quality.
        val sent = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        assertArrayEquals(sent, URL(job(jobId)["proof_of_delivery_url"]!!.jsonPrimitive.content).readBytes())
        val driverId = job(jobId)["assigned_driver_id"]!!.jsonPrimitive.content
        logOut()

        // The carrier approves with a review: the payment is captured and the job is paid.
        app.signIn(carrierEmail)
        app.click("Pallar norrut")
        // Clicking "4" picks the rating, which is later read back from the review row as "4".
        app.click("4")
        app.type("Omdöme", "Snabbt och fint")
        app.click("Godkänn och betala ut")
        app.waitFor("Status: PAID")
        val review = rows("reviews", "job_id", jobId).single()
        assertEquals(driverId, review["reviewee_id"]!!.jsonPrimitive.content)
        assertEquals("4", review["rating"]!!.jsonPrimitive.content)
        // Capturing again directly through the functions client must throw; runCatching turns that
        // into isFailure, which shows that the approval already captured this intent.
        assertTrue("captured already", runCatching {
            runBlocking { backend.functions.invoke("capture-payment", buildJsonObject { put("paymentIntentId", intentId) }) }
        }.isFailure)

        // The paid job offers its receipt. Robolectric cannot run Android's PdfDocument (its native
        // document is never created), so the test stops before ReceiptGenerator writes the PDF.
        app.waitFor("Kvitto (PDF)")
    }

    @Test
    fun aCaptureTheBackendRefusesShowsItsMessageAndLeavesTheJobUnpaid() {
        val (carrierEmail, carrierId) = newUser("CARRIER", "Nekat Åkeri")
        // The job is inserted as COMPLETED with an intent id the backend never issued, so
        // approving goes straight to a capture that is refused; "driver-1" only fills
        // assigned_driver_id.
        val jobId = insertJob(carrierId, "Nekad betalning", columns = mapOf("status" to "COMPLETED", "assigned_driver_id" to "driver-1", "stripe_payment_intent_id" to "pi_unknown"))
        app.signIn(carrierEmail)
        app.click("Nekad betalning")
        app.click("Godkänn och betala ut")
        app.waitFor("No such payment_intent")
        // The job must stay COMPLETED, so the app may not write PAID when the capture fails.
        assertEquals("COMPLETED", status(jobId))
    }

    @Test
    fun aJobAnotherDriverTookFirstStaysTheirsAndTheLaterDriverIsTold() {
        val (_, carrierId) = newUser("CARRIER", "Eftersökt Åkeri")
        val jobId = insertJob(carrierId, "Eftersökt jobb")
        val (email, _) = newUser("DRIVER", "Sen Förare")
        app.signIn(email)
        app.click("Eftersökt jobb")
        // The detail is loaded while the job is still open, before the other driver's write.
        app.waitFor("Acceptera uppdrag")
        runBlocking {   // the first driver's app takes the job
            // Written straight to the table, as another driver's app would be, so the screen still
            // offers Acceptera uppdrag.
            backend.postgrest["jobs"].update({ set("status", "ACCEPTED"); set("assigned_driver_id", "first-driver") }) { filter { eq("id", jobId) } }
        }
        app.click("Acceptera uppdrag")
        // Accepting must detect that the job is taken and say so instead of overwriting it; the
        // check below confirms assigned_driver_id still names the first driver.
        app.waitFor("Uppdraget är inte längre ledigt")
        assertEquals("first-driver", job(jobId)["assigned_driver_id"]!!.jsonPrimitive.content)
    }

    @Test
    fun twoUsersChatOnOneJobAndEachSeesTheOtherLive() {
        val (carrierEmail, carrierId) = newUser("CARRIER", "Chattande Åkeri")
        val jobId = insertJob(carrierId, "Chattjobb")
        val (_, driverId) = newUser("DRIVER", "Chattande Förare")
        // A channel on the test's own backend client, with a topic unique to this job, listens on
        // the driver's behalf.
        val channel = backend.realtime.channel("test_$jobId")
        // Collection starts on IO at once; first completes the Deferred when an insert into
        // chat_messages for this job carries the carrier's text.
        val heard = CoroutineScope(Dispatchers.IO).async {
            channel.postgresChangeFlow<PostgresAction.Insert>("public") {
                table = "chat_messages"; filter("job_id", FilterOperator.EQ, jobId)
            }.first { it.record["content"]!!.jsonPrimitive.content == "Hej från åkeriet" }
        }
        // The flow is declared before subscribe, as supabase-kt requires for postgres changes, and
        // blockUntilSubscribed keeps the app's message from going out before the join, when it
        // would be missed.
        runBlocking { channel.subscribe(blockUntilSubscribed = true) }

        app.signIn(carrierEmail)
        app.click("Chattjobb")
        app.click("Chatt")
        app.type("Meddelande", "Hej från åkeriet")
        app.click("Skicka")
        app.waitUntilTrue("the driver did not hear the carrier") { heard.isCompleted }

        runBlocking {
            // The driver's reply is written directly with the driver's id as sender; the app must
            // show it live, along with the sender's profile name.
            backend.postgrest["chat_messages"].insert(buildJsonObject {
                put("id", UUID.randomUUID().toString()); put("job_id", jobId); put("sender_id", driverId); put("content", "Hej från föraren")
            })
        }
        app.waitFor("Hej från föraren")
        app.waitFor("Chattande Förare")
        runBlocking { channel.unsubscribe() }

        // Leaving the chat leaves its realtime channel on the app's one client.
        val client = Robolectric.buildService(LocationService::class.java).create().get().supabaseClient
        app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        // waitForIdle lets Compose dispose of the chat before each read; the wait ends once that
        // client holds no realtime subscriptions.
        app.waitUntilTrue("the chat's channel stays") { app.waitForIdle(); client.realtime.subscriptions.isEmpty() }
    }

    @Test
    fun aMessageThatCannotBeSentDoesNotStayInTheChat() {
        val (carrierEmail, carrierId) = newUser("CARRIER", "Avskuret Åkeri")
        insertJob(carrierId, "Avskuret jobb")
        app.signIn(carrierEmail)
        app.click("Avskuret jobb")
        app.click("Chatt")
        app.waitFor("Meddelande")
        // Stops the server with no grace period and at most 1000 ms, then clears stub;
        // checkNotNull fails first if the run has no server of its own.
        checkNotNull(stub) { "needs the tests' own stand-in" }.stop(0, 1000); stub = null   // the network is gone
        app.type("Meddelande", "Når aldrig fram")
        app.click("Skicka")
        // Passes once the text is gone: a message whose send failed must be removed from the list.
        app.waitUntilTrue("the unsent message stays in the chat") { !app.shows("Når aldrig fram") }
    }
}
