/*
 * Decodes one jobs row, given as JSON text, into Job with unknown keys ignored. It checks the
 * snake_case mapping, the status enum, the number type and three timestamp shapes.
 */
package com.example.keriapp

import com.example.keriapp.domain.model.Job
import com.example.keriapp.domain.model.JobStatus
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class JobDecodingTest {

    /**
     * Converts an offset timestamp to the same instant in the JVM's default zone, so the test
     * passes in any zone. Under UTC, "2026-12-18T16:30:00.5+01:00" becomes 15:30:00.5.
     */
    private fun local(offsetText: String) =
        OffsetDateTime.parse(offsetText).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()

    /** A jobs row as Supabase returns it: snake_case columns, timestamps with and without fractions and offsets. */
    @Test
    fun aJobsRowDecodesWithItsTimestamps() {
        // end_time uses a space separator and a short "+01" offset, "extra" has no property, and
        // assigned_driver_id is expected to land in acceptedDriverId.
        val row = """{"id":"j1","carrier_id":"c1","title":"Flytt","description":"","pickup_address":"A","dropoff_address":"B",
            "start_time":"2026-12-18T08:00:00","end_time":"2026-12-18 16:30:00.5+01","required_license":"CE",
            "requires_ykb":true,"offered_amount":1500,"amount_type":"ex_vat","status":"IN_PROGRESS",
            "assigned_driver_id":"d1","stripe_payment_intent_id":"pi_1","created_at":"2026-12-17T10:00:00.123456+00:00","extra":1}"""
        val job = Json { ignoreUnknownKeys = true }.decodeFromString<Job>(row)
        // A timestamp with no offset is kept as written and is not shifted into any zone.
        assertEquals(LocalDateTime.of(2026, 12, 18, 8, 0), job.startTime)
        assertEquals(local("2026-12-18T16:30:00.5+01:00"), job.endTime)
        assertEquals(local("2026-12-17T10:00:00.123456Z"), job.createdAt)
        assertEquals(listOf("c1", "B", "CE", "d1", "pi_1"), listOf(job.carrierId, job.dropoffAddress, job.requiredLicense, job.acceptedDriverId, job.stripePaymentIntentId))
        assertEquals(JobStatus.IN_PROGRESS, job.status)
        assertEquals(true, job.requiresYkb)
        // The JSON integer 1500 has to decode as the Double 1500.0.
        assertEquals(1500.0, job.offeredAmount, 0.0)
    }
}
