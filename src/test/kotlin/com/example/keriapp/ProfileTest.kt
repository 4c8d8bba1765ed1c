/*
 * Checks the profile screen reached from the dashboard, with openProfile as the shared entry
 * point: it signs in, waits for the dashboard, opens the profile and waits until the payout
 * section shows. Each test then compares what the screen shows or saves with the profiles and jobs
 * rows read back through rows, covering edited fields, a driver's earnings, the Stripe onboarding
 * round trip and logging out.
 */
package com.example.keriapp

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.net.URL
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProfileTest : AppTest() {

    private fun openProfile(email: String) {
        app.signIn(email)
        app.waitUntilTrue("no dashboard") { app.shows("Mina uppdrag") }
        app.onNodeWithContentDescription("Profil").performClick()
        app.waitFor("Utbetalningar (Stripe)")
    }

    private fun profile(id: String) = rows("profiles", "id", id).single()

    @Test
    fun editingTheProfileStoresTheFields() {
        val (email, id) = newUser("DRIVER", "Gammalt Namn")
        openProfile(email)
        app.type("Namn", "Nytt Namn")
        // Picks CE and D as licence types and ticks YKB and Färdskrivarkort, leaving ADR unticked.
        app.click("CE"); app.click("D"); app.click("YKB"); app.click("Färdskrivarkort")
        app.click("Spara")
        app.waitFor("Profilen sparad")
        val row = profile(id)
        assertEquals("Nytt Namn", row["name"]!!.jsonPrimitive.content)
        assertEquals("CE,D", row["license_types"]!!.jsonPrimitive.content)
        // A column absent from the row counts as "false", so has_adr passes whether it is stored
        // as false or not stored at all.
        assertEquals(listOf("true", "false", "true"), listOf("has_ykb", "has_adr", "has_truck_card").map { row[it]?.jsonPrimitive?.content ?: "false" })
    }

    @Test
    fun aDriverSeesTheSumOfCompletedAndPaidJobs() {
        val (email, id) = newUser("DRIVER", "Tjänande Förare")
        // COMPLETED 1000 plus PAID 500 gives 1500 kr from 2 jobs, and the ACCEPTED 700 must not
        // count; all three jobs are assigned to this driver.
        listOf("COMPLETED" to 1000.0, "PAID" to 500.0, "ACCEPTED" to 700.0).forEach { (status, amount) ->
            insertJob("c", status, amount, mapOf("status" to status, "assigned_driver_id" to id))
        }
        openProfile(email)
        app.waitFor("Intjänat: 1500 kr")
        app.waitFor("Slutförda uppdrag: 2")
    }

    @Test
    fun onboardingIsIncompleteUntilTheStripeLinkIsOpened() {
        val (email, id) = newUser("CARRIER", "Onboardande Åkeri")
        openProfile(email)
        app.click("Hantera Stripe")
        var opened: Intent? = null
        // nextStartedActivity hands out each started intent only once, so it is stored in opened
        // inside the wait.
        app.waitUntilTrue("no link opened") { opened = shadowOf(app.activity).nextStartedActivity; opened != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        val accountId = opened!!.data.toString().substringAfterLast('/')
        app.waitUntilTrue("no account stored") { profile(id)["stripe_account_id"]?.jsonPrimitive?.content == accountId }

        app.click("Uppdatera status")
        app.waitFor("Stripe väntar fortfarande på information")
        // Fetching the onboarding link, as a browser would, is what lets the next status check
        // report the account as verified.
        URL(opened!!.data.toString()).readText()
        // Moves the test clock past the notice's lifetime so the first answer is gone before the
        // status is checked again.
        app.mainClock.advanceTimeBy(10_000) // the notice's time runs out
        app.waitUntilTrue("the notice stays") { !app.shows("Stripe väntar") }
        app.click("Uppdatera status")
        app.waitFor("Bankkonto verifierat!")
        assertEquals("true", profile(id)["stripe_onboarding_complete"]!!.jsonPrimitive.content)
    }

    @Test
    fun loggingOutReturnsToLoginWithNothingBehindItAndANewStartShowsLogin() {
        val (email, _) = newUser("CARRIER", "Utloggande Åkeri")
        openProfile(email)
        app.click("Logga ut")
        app.waitFor("Ny här? Skapa konto")
        // No enabled back callbacks remain, so pressing back cannot return to the signed-in
        // screens.
        assertFalse(app.activity.onBackPressedDispatcher.hasEnabledCallbacks())
        ActivityScenario.launch(MainActivity::class.java).use {
            app.waitUntilTrue("a new start did not show login") { app.shows("Ny här? Skapa konto") && !app.shows("Mina uppdrag") }
        }
    }
}
