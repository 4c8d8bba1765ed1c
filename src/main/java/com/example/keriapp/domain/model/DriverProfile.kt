/*
 * Immutable driver profile value; the two Stripe fields default to null and false when a caller
 * omits them.
 */
package com.example.keriapp.domain.model

data class DriverProfile(
    val id: String,
    val userId: String,
    val companyName: String?,
    val orgNumber: String?,
    val licenseTypes: List<String>,
    val isAvailable: Boolean,
    val ratingAverage: Float,
    val totalJobsCompleted: Int,
    val stripeAccountId: String? = null,
    val stripeOnboardingComplete: Boolean = false,
)
