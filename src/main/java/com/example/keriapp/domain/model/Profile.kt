/*
 * Holds one user profile with role, name, optional coordinates, availability, license and
 * certification flags, and payment-account state, decoded from snake_case keys.
 */
package com.example.keriapp.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, role and name are required; any other missing key falls back to null or false when
 * decoded.
 */
@Serializable
data class Profile(
    val id: String,
    val role: String,
    val name: String,
    @SerialName("fcm_token") val fcmToken: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerialName("is_available") val isAvailable: Boolean = false,
    @SerialName("license_types") val licenseTypes: String? = null,
    @SerialName("has_ykb") val hasYkb: Boolean = false,
    @SerialName("has_adr") val hasAdr: Boolean = false,
    @SerialName("has_truck_card") val hasTruckCard: Boolean = false,
    @SerialName("stripe_account_id") val stripeAccountId: String? = null,
    @SerialName("stripe_onboarding_complete") val stripeOnboardingComplete: Boolean = false
)
