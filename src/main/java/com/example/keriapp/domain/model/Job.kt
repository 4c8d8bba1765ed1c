/*
 * Holds one job as a serializable record, and each @SerialName maps a snake_case key in the
 * serialized form to a camelCase property. The three date-time fields go through
 * LocalDateTimeSerializer, and status is JobStatus.OPEN unless the input gives another value.
 */
package com.example.keriapp.domain.model

import com.example.keriapp.data.serializers.LocalDateTimeSerializer
import java.time.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, carrier_id, title, description, pickup_address, dropoff_address,
 * start_time, required_license, offered_amount or amount_type is missing, because these have no
 * defaults. Any other absent key takes its default, such as null coordinates or false flags.
 * acceptedDriverId is read from and written to the key assigned_driver_id.
 */
@Serializable
data class Job(
    val id: String,
    @SerialName("carrier_id")
    val carrierId: String,
    val title: String,
    val description: String,
    
    @SerialName("pickup_address")
    val pickupAddress: String,
    @SerialName("pickup_latitude")
    val pickupLatitude: Double? = null,
    @SerialName("pickup_longitude")
    val pickupLongitude: Double? = null,
    @SerialName("dropoff_address")
    val dropoffAddress: String,
    
    @SerialName("start_time")
    @Serializable(with = LocalDateTimeSerializer::class)
    val startTime: LocalDateTime,
    @SerialName("end_time")
    @Serializable(with = LocalDateTimeSerializer::class)
    val endTime: LocalDateTime? = null,
    
    @SerialName("required_license")
    val requiredLicense: String,
    @SerialName("requires_ykb")
    val requiresYkb: Boolean = false,
    
    @SerialName("requires_adr")
    val requiresAdr: Boolean = false,
    @SerialName("requires_truck_card")
    val requiresTruckCard: Boolean = false,
    
    @SerialName("offered_amount")
    val offeredAmount: Double,
    @SerialName("amount_type")
    val amountType: String,
    
    val status: JobStatus = JobStatus.OPEN,
    
    @SerialName("assigned_driver_id")
    val acceptedDriverId: String? = null,
    
    // Payment Fields
    @SerialName("stripe_payment_intent_id")
    val stripePaymentIntentId: String? = null,
    @SerialName("stripe_transfer_id")
    val stripeTransferId: String? = null,
    
    // Logistics Fields
    @SerialName("proof_of_delivery_url")
    val proofOfDeliveryUrl: String? = null,
    
    @SerialName("created_at")
    @Serializable(with = LocalDateTimeSerializer::class)
    val createdAt: LocalDateTime? = null
)
