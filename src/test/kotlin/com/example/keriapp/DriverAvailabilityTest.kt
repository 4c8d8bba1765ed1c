/*
 * Robolectric tests for the driver's availability toggle. They drive MainActivity through the
 * AppTest rules against the test backend and read the profiles table through the tests' own
 * client. The first test grants location permission, seeds a last-known fix, registers a driver
 * and turns availability on. It then expects the profile to hold that position and a
 * LocationService to be started, runs that service by hand, pushes a new fix and expects the
 * profile to follow, and finally turns availability off and expects the service to be stopped. The
 * second test checks that availability already stored is shown and that the first tap turns it
 * off.
 */
package com.example.keriapp

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.keriapp.ui.driver.LocationService
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DriverAvailabilityTest : AppTest() {

    /**
     * Sets an accuracy and both timestamps, so the fix counts as complete when it is simulated.
     */
    private fun location(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 1f
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /**
     * Takes the last row because rows returns the oldest first, and a backend left running keeps
     * rows with the same name from earlier runs.
     */
    private fun profile(): JsonObject = rows("profiles", "name", "Rörlig Förare").last()
    /**
     * Returns the primitive's text, so true reads as "true" and a stored 57.70 reads as "57.7".
     */
    private fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.content

    @Test
    fun goingAvailableStartsTheServiceWhosePositionsReachTheProfileAndGoingOffStopsIt() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = application.getSystemService(LocationManager::class.java)
        // The fix is simulated before registering, so it is already the last known position when
        // the toggle goes on.
        shadowOf(locationManager).simulateLocation(location(57.70, 11.97))
        app.register("DRIVER", "Rörlig Förare")

        app.onNode(isToggleable()).performClick()
        app.waitUntilTrue("not available with the last known position") {
            profile().text("is_available") == "true" && profile().text("latitude") == "57.7"
        }
        var started: Intent? = null
        // Robolectric only records the start intent and does not run the service; the test builds
        // the service from that intent.
        app.waitUntilTrue("no service started") { started = shadowOf(application).nextStartedService; started != null }
        assertEquals(LocationService::class.java.name, started!!.component!!.className)

        // Android runs the foreground service; the device reports a new position.
        val service = Robolectric.buildService(LocationService::class.java, started).create().startCommand(0, 1)
        // The service listener registered by startCommand above receives this fix, and its write
        // is what the next wait expects to see.
        shadowOf(locationManager).simulateLocation(location(57.71, 11.98))
        app.waitUntilTrue("the new position did not reach the profile") {
            profile().text("latitude") == "57.71" && profile().text("longitude") == "11.98"
        }

        app.onNode(isToggleable()).performClick()
        var stopped: Intent? = null
        // Also only recorded: the test checks that the stop intent names LocationService.
        app.waitUntilTrue("no service stopped") { stopped = shadowOf(application).nextStoppedService; stopped != null }
        assertEquals(LocationService::class.java.name, stopped!!.component!!.className)
        assertEquals("false", profile().text("is_available"))
        // Running onDestroy by hand removes the listener and cancels the service's scope.
        service.destroy()
    }

    @Test
    fun aDriverAlreadyAvailableSeesItAndTheFirstToggleGoesOff() {
        val (email, id) = newUser("DRIVER", "Redan Tillgänglig")
        // Availability is set in the backend before sign-in, so the screen can only learn it from
        // the stored profile.
        runBlocking { backend.postgrest["profiles"].update({ set("is_available", true) }) { filter { eq("id", id) } } }
        app.signIn(email)
        // Waits until a toggle reports the on state.
        app.waitUntilTrue("shown as unavailable") { app.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isNotEmpty() }
        app.onNode(isToggleable()).performClick()
        app.waitUntilTrue("still available") { rows("profiles", "id", id).single().text("is_available") == "false" }
    }
}
