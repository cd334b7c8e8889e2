package com.amazon.wfm.network

import kotlinx.serialization.Serializable

/**
 * Body of the GetRecognitionToken operation: the token is issued for this app type and
 * installation, in the realm, bound to the device's public verification key.
 */
@Serializable
internal data class GetRecognitionTokenRequest(
    val tokenAppType: String,
    val applicationInstallationId: String,
    val publicVerificationKey: String,
    val realm: String
)
