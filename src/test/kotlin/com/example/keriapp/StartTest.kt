/*
 * Tests the app's start: the login screen when nobody is signed in, registering a carrier or a
 * driver and what each dashboard lists, a relaunch that keeps the session, and a refused password.
 * Titles carry the new user's e-mail or a unique string, so jobs left behind by other tests cannot
 * satisfy the waits.
 */
package com.example.keriapp

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ActivityScenario
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun withNobodySignedInTheSplashLeadsToLoginWhereBlankFieldsKeepTheButtonOff() {
        app.waitFor("Ny här? Skapa konto")
        app.onNode(hasText("Logga in") and hasClickAction()).assertIsNotEnabled()
        app.type("E-post", "a@b.se")
        // With only the e-mail filled in, the button must stay disabled while the password is
        // blank.
        app.onNode(hasText("Logga in") and hasClickAction()).assertIsNotEnabled()
    }

    @Test
    fun aCarrierRegistersSeesOwnJobsAndALaterStartSkipsLogin() {
        val email = app.register("CARRIER", "Åkeri Ett")
        app.waitFor("Du har inga uppdrag ännu.")
        val profile = rows("profiles", "name", "Åkeri Ett").last()
        assertEquals("CARRIER", profile["role"]!!.jsonPrimitive.content)
        insertJob(profile["id"]!!.jsonPrimitive.content, "Kyltransport $email")
        // Another carrier's job, which this dashboard must not list.
        insertJob(newUser("CARRIER", "Annan").second, "Någon annans jobb $email")

        // A new launch must go straight to the signed-in dashboard showing this carrier's job.
        ActivityScenario.launch(MainActivity::class.java).use {
            app.waitFor("Kyltransport $email")
            app.waitFor("Stockholm → Uppsala")
            assertTrue(!app.shows("Någon annans jobb $email"))
        }
    }

    @Test
    fun aDriverRegistersAndSeesOpenJobs() {
        val title = "Öppet uppdrag ${uniqueEmail()}"
        insertJob(newUser("CARRIER", "Åkeri Två").second, title)
        app.register("DRIVER", "Förare Ett")
        app.waitFor(title)
    }

    @Test
    fun aWrongPasswordIsRefusedWithAMessage() {
        val (email, _) = newUser("DRIVER", "Förare Två")
        app.signIn(email, "fel-lösenord")
        app.waitFor("Invalid login credentials")
        assertTrue(app.shows("Ny här? Skapa konto") && !app.shows("URL"))
    }
}
