/*
 * Reads and writes rows of the "jobs" table through Supabase Postgrest. Each query is a cold flow
 * that runs its select once per collection, emits a single list or job and then completes, so
 * later changes to the table are not seen. Writes are suspend functions. Status is stored as text:
 * JobStatus names on update, and the literal "OPEN" in filters.
 */
package com.example.keriapp.data.repository

import com.example.keriapp.domain.model.Job
import com.example.keriapp.domain.model.JobStatus
import com.example.keriapp.domain.repository.JobRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SupabaseJobRepository @Inject constructor(
    private val supabaseClient: SupabaseClient
) : JobRepository {

    /**
     * Every collection runs a fresh request, and the flow emits one snapshot.
     */
    override fun getOpenJobs(): Flow<List<Job>> = flow {
        val jobs = supabaseClient.postgrest["jobs"]
            .select {
                filter { eq("status", "OPEN") }
            }
            .decodeList<Job>()
        emit(jobs)
    }

    /**
     * The result is null when no row has this id.
     */
    override fun getJobById(jobId: String): Flow<Job?> = flow {
        val job = supabaseClient.postgrest["jobs"]
            .select {
                filter { eq("id", jobId) }
            }
            .decodeList<Job>()
            .firstOrNull()
        emit(job)
    }

    override suspend fun createJob(job: Job) {
        supabaseClient.postgrest["jobs"].insert(job)
    }

    override suspend fun acceptJob(jobId: String, driverId: String) {
        // Status and driver are set in one request, only while the job is still open; a job that
        // another driver took first is left as it is and the call fails.
        val taken = supabaseClient.postgrest["jobs"].update(
            {
                set("status", "ACCEPTED")
                set("assigned_driver_id", driverId)
            },
            {
                // Asking for the updated rows back makes an empty list mean that no open row with
                // this id existed.
                select()
                filter { eq("id", jobId); eq("status", "OPEN") }
            }
        ).decodeList<Job>()
        // check throws IllegalStateException, so the caller sees the failure.
        check(taken.isNotEmpty()) { "Uppdraget är inte längre ledigt" }
    }

    override suspend fun updateJobStatus(jobId: String, status: JobStatus) {
        // No rows are returned here, so an unknown id updates nothing and raises no error.
        supabaseClient.postgrest["jobs"].update(
            {
                set("status", status.name)
            },
            {
                filter { eq("id", jobId) }
            }
        )
    }

    override fun getJobsForDriver(driverId: String): Flow<List<Job>> = flow {
        val jobs = supabaseClient.postgrest["jobs"]
            .select {
                // Open jobs with no assigned driver never match this filter.
                filter { eq("assigned_driver_id", driverId) }
            }
            .decodeList<Job>()
        emit(jobs)
    }

    override fun getJobsForCarrier(carrierId: String): Flow<List<Job>> = flow {
        val jobs = supabaseClient.postgrest["jobs"]
            .select {
                filter { eq("carrier_id", carrierId) }
            }
            .decodeList<Job>()
        emit(jobs)
    }
}
