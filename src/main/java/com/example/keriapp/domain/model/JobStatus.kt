/*
 * Six job states, encoded by name through the kotlinx.serialization annotation.
 */
package com.example.keriapp.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class JobStatus {
    OPEN, ACCEPTED, IN_PROGRESS, COMPLETED, PAID, CANCELLED
}
