/*
 * A foreground service that listens for GPS fixes and writes each fix's latitude and longitude
 * into the signed-in user's row of the profiles table through Supabase. onStartCommand has to run
 * first: it creates the low-importance channel, moves the service to the foreground with the
 * location type, and registers the service itself as the LocationManager listener on the main
 * looper. Each fix then moves to an IO coroutine scope that the service owns. onDestroy
 * unregisters the listener and cancels that scope.
 */
package com.example.keriapp.ui.driver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import com.example.keriapp.R
import dagger.hilt.android.AndroidEntryPoint
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Runs while the driver is available: writes each position Android reports to the driver's
 * profile row.
 */
@AndroidEntryPoint(Service::class)
class LocationService : Hilt_LocationService(), LocationListener {

    /**
     * Hilt sets this when the service is created; only the coroutines launched from
     * onLocationChanged read it.
     */
    @Inject
    lateinit var supabaseClient: SupabaseClient

    /**
     * With a SupervisorJob, a child that fails does not cancel the scope, so later fixes still get
     * written until onDestroy cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val locationManager by lazy { getSystemService(LOCATION_SERVICE) as LocationManager }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Position", NotificationManager.IMPORTANCE_LOW)
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setContentText("Du är tillgänglig – din position delas")
            .setSmallIcon(R.drawable.ic_location)
            .build()
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        try {
            // Asks for updates at most every 10 000 ms and after a move of at least 10 m. Without
            // location permission this throws SecurityException, which is only printed, so the
            // service stays in the foreground and receives no fixes.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 10_000L, 10f, this, Looper.getMainLooper()
            )
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        // After the system kills the service, START_STICKY recreates it with a null intent, which
        // this method never reads.
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        scope.launch {
            // If no user is signed in, the fix is dropped and nothing is written.
            val userId = supabaseClient.auth.currentUserOrNull()?.id ?: return@launch
            try {
                supabaseClient.postgrest["profiles"].update(
                    {
                        set("latitude", location.latitude)
                        set("longitude", location.longitude)
                    }
                ) {
                    // Only the profile row whose id equals the signed-in user's id receives the
                    // new coordinates.
                    filter { eq("id", userId) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        // The listener is removed before the scope is cancelled, so no new callback can launch
        // into a dead scope; cancelling then abandons any writes still in flight.
        locationManager.removeUpdates(this)
        scope.cancel()
        super.onDestroy()
    }

    private companion object {
        const val CHANNEL_ID = "location"
        const val NOTIFICATION_ID = 1
    }
}
