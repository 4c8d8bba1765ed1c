package com.example.keriapp.domain.model

import com.example.keriapp.data.serializers.LocalDateTimeSerializer
import java.time.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * createdAt defaults to null, so a new message leaves the time to the server.
 */
@Serializable
data class ChatMessage(
    val id: String,
    @SerialName("job_id") val jobId: String,
    @SerialName("sender_id") val senderId: String,
    val content: String,
    @SerialName("created_at")
    @Serializable(with = LocalDateTimeSerializer::class)
    val createdAt: LocalDateTime? = null
)
