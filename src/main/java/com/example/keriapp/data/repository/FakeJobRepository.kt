/*
 * Keeps jobs in memory in one state flow, seeded with two open jobs, and answers every query as a
 * mapped view of that flow, so readers see each later change. Write methods copy the current list,
 * change the copy and emit it as the new value.
 */
package com.example.keriapp.data.repository

import com.example.keriapp.domain.model.Job
import com.example.keriapp.domain.model.JobStatus
import com.example.keriapp.domain.repository.JobRepository
import java.time.LocalDateTime
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

@Singleton
class FakeJobRepository @Inject constructor() : JobRepository {

    /**
     * Start and end times are read from the clock when the repository is built, so the seed jobs
     * always begin two hours or one day after that moment.
     */
    private val _jobs = MutableStateFlow<List<Job>>(
        listOf(
            Job(
                id = "1",
                carrierId = "carrier_1",
                title = "Körning Stockholm - Uppsala",
                description = "Behöver en CE-chaufför för en sväng med kylbil.",
                pickupAddress = "Stockholm",
                dropoffAddress = "Uppsala",
                startTime = LocalDateTime.now().plusHours(2),
                endTime = LocalDateTime.now().plusHours(5),
                requiredLicense = "CE",
                requiresYkb = true,
                requiresTruckCard = false,
                requiresAdr = false,
                offeredAmount = 2500.0,
                amountType = "ex_vat",
                status = JobStatus.OPEN
            ),
            Job(
                id = "2",
                carrierId = "carrier_1",
                title = "Distribution i Göteborg",
                description = "C-kort krävs. 8 timmars pass.",
                pickupAddress = "Göteborg",
                dropoffAddress = "Göteborg",
                startTime = LocalDateTime.now().plusDays(1),
                endTime = LocalDateTime.now().plusDays(1).plusHours(8),
                requiredLicense = "C",
                requiresYkb = true,
                requiresTruckCard = false,
                requiresAdr = true,
                offeredAmount = 3200.0,
                amountType = "ex_vat",
                status = JobStatus.OPEN
            )
        )
    )

    override fun getOpenJobs(): Flow<List<Job>> {
        // A job drops out of this flow once its status leaves OPEN, for example after acceptJob.
        return _jobs.map { list -> list.filter { it.status == JobStatus.OPEN } }
    }

    override fun getJobById(jobId: String): Flow<Job?> {
        // Emits null while no job has the id; with duplicate ids only the first match is returned.
        return _jobs.map { list -> list.find { it.id == jobId } }
    }

    /**
     * Appends without checking ids, so a duplicate id is kept, but lookups here and in acceptJob
     * only see the earlier job.
     */
    override suspend fun createJob(job: Job) {
        val currentList = _jobs.value.toMutableList()
        currentList.add(job)
        _jobs.emit(currentList)
    }

    override suspend fun acceptJob(jobId: String, driverId: String) {
        val currentList = _jobs.value.toMutableList()
        // An unknown id, or a job that is no longer open, changes nothing and emits nothing.
        val index = currentList.indexOfFirst { it.id == jobId }
        if (index != -1 && currentList[index].status == JobStatus.OPEN) {
            val job = currentList[index]
            // copy keeps every other field, and recording the driver is what lets getJobsForDriver
            // find the job.
            currentList[index] = job.copy(
                status = JobStatus.ACCEPTED,
                acceptedDriverId = driverId
            )
            _jobs.emit(currentList)
        }
    }

    override suspend fun updateJobStatus(jobId: String, status: JobStatus) {
        val currentList = _jobs.value.toMutableList()
        val index = currentList.indexOfFirst { it.id == jobId }
        // Unlike acceptJob, there is no status check: any job can be set to any status, and
        // acceptedDriverId stays as it was.
        if (index != -1) {
            val job = currentList[index]
            currentList[index] = job.copy(status = status)
            _jobs.emit(currentList)
        }
    }

    override fun getJobsForDriver(driverId: String): Flow<List<Job>> {
        // Matches on acceptedDriverId whatever the status, so a job stays listed for its driver
        // after later status changes.
        return _jobs.map { list -> list.filter { it.acceptedDriverId == driverId } }
    }

    override fun getJobsForCarrier(carrierId: String): Flow<List<Job>> {
        // Includes jobs of every status, not only open ones.
        return _jobs.map { list -> list.filter { it.carrierId == carrierId } }
    }
}
