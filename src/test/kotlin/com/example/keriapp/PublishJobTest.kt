/*
 * Covers a carrier publishing a job; the tests show that the job row is stored only when the
 * payment sheet reports a completed payment. fillAndConfirm fills the form, checks the preview's
 * total and confirms. Each test then either answers the payment sheet's activity through
 * sheetResult or has the backend refuse the intent, and reads the carrier's jobs back with
 * carrierJobs. The last test seeds profiles directly to check which ones the list of available
 * drivers shows.
 */
package com.example.keriapp

import android.app.Activity
import android.content.Intent
import com.stripe.android.paymentsheet.PaymentSheetContractV2
import com.stripe.android.paymentsheet.PaymentSheetResult
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.postgrest
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PublishJobTest : AppTest() {

    private fun sheetResult(result: PaymentSheetResult) = Intent().putExtras(PaymentSheetContractV2.Result(result).toBundle())

    /** Fills the form, checks the preview's total and confirms: the payment sheet is asked for. */
    private fun fillAndConfirm(title: String, amount: String = "1500", total: String = "1699 kr") {
        app.click("Lägg ut uppdrag")
        app.type("Uppdragsbeskrivning (Titel)", title)
        app.type("Från", "Malmö"); app.type("Till", "Lund"); app.type("Erbjuden summa (kr)", amount)
        app.click("Publicera uppdrag")
        // For an offer of 1500 the preview must show a total of 1699 kr.
        app.waitFor(total)
        app.click("Bekräfta och Betala")
    }

    /**
     * Takes the last profile with this name, where last() throws if there is none, and returns
     * that carrier's jobs.
     */
    private fun carrierJobs(name: String) =
        rows("jobs", "carrier_id", rows("profiles", "name", name).last()["id"]!!.jsonPrimitive.content)

    @Test
    fun aCarrierPublishesAJobWithACompletedPaymentAndFindsItOnTheDashboard() {
        app.register("CARRIER", "Publicerande Åkeri")
        fillAndConfirm("Flytt Malmö")
        app.answerStartedActivity(data = sheetResult(PaymentSheetResult.Completed))
        app.waitFor("Malmö → Lund")
        app.waitFor("1500 kr · OPEN")

        val job = carrierJobs("Publicerande Åkeri").single()
        assertEquals("Flytt Malmö", job["title"]!!.jsonPrimitive.content)
        // The stored intent is the one paid for, for the preview's total in öre.
        val capture = runBlocking {
            backend.functions.invoke("capture-payment", buildJsonObject { put("paymentIntentId", job["stripe_payment_intent_id"]!!.jsonPrimitive.content) })
        }
        // 1699 kr is 169900 öre, so the captured amount must equal the preview's total in öre.
        assertEquals("169900", runBlocking { Json.parseToJsonElement(capture.bodyAsText()) }.jsonObject["amount_received"]!!.jsonPrimitive.content)
    }

    @Test
    fun aCanceledPaymentStoresNothing() {
        app.register("CARRIER", "Avbrytande Åkeri")
        fillAndConfirm("Avbruten flytt")
        // Canceled arrives with RESULT_CANCELED; the app must return to the form and store no job.
        app.answerStartedActivity(Activity.RESULT_CANCELED, sheetResult(PaymentSheetResult.Canceled))
        app.waitFor("Lägg ut ett uppdrag")
        assertTrue(carrierJobs("Avbrytande Åkeri").isEmpty())
    }

    @Test
    fun aPaymentIntentTheBackendRefusesShowsItsMessage() {
        app.register("CARRIER", "Nekat Betalande Åkeri")
        // An offer of -100 previews as -61 kr; the backend refuses a payment that is not positive,
        // so no job may be stored.
        fillAndConfirm("Negativ flytt", amount = "-100", total = "-61 kr")
        app.waitFor("Kunde inte starta betalningen: Stripe:")
        assertTrue(carrierJobs("Nekat Betalande Åkeri").isEmpty())
    }

    @Test
    fun onlyAvailableDriversAreListedWithTheirPositions() {
        runBlocking {
            val (_, free) = newUser("DRIVER", "Ledig Förare")
            val (_, busy) = newUser("DRIVER", "Upptagen Förare")
            backend.postgrest["profiles"].update({ set("is_available", true); set("latitude", 59.33); set("longitude", 18.06) }) { filter { eq("id", free) } }
            backend.postgrest["profiles"].update({ set("is_available", false) }) { filter { eq("id", busy) } }
            // A CARRIER profile marked available, which the list must leave out, just as it leaves
            // out the unavailable driver.
            backend.postgrest["profiles"].insert(buildJsonObject { put("id", "carrier-x"); put("role", "CARRIER"); put("name", "Ledigt Åkeri"); put("is_available", true) })
        }
        app.register("CARRIER", "Tittande Åkeri")
        app.click("Lediga chaufförer")
        app.waitFor("Ledig Förare")
        app.waitFor("Position: 59.33, 18.06")
        assertTrue(!app.shows("Upptagen Förare") && !app.shows("Ledigt Åkeri"))
    }
}
