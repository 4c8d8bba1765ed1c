package com.example.keriapp.domain.repository

import com.example.keriapp.domain.model.Job
import com.example.keriapp.domain.model.JobStatus
import kotlinx.coroutines.flow.Flow

interface JobRepository {
    fun getOpenJobs(): Flow<List<Job>>
    fun getJobById(jobId: String): Flow<Job?>
    suspend fun createJob(job: Job)
    suspend fun acceptJob(jobId: String, driverId: String)
    suspend fun updateJobStatus(jobId: String, status: JobStatus)
    fun getJobsForDriver(driverId: String): Flow<List<Job>>
    fun getJobsForCarrier(carrierId: String): Flow<List<Job>>
}
