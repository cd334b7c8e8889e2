package com.amazon.wfm.network

import kotlinx.serialization.Serializable

/**
 * Answer of the GetRecognitionToken operation; other fields of the answer are ignored.
 */
@Serializable
internal data class GetRecognitionTokenResponse(val recognitionToken: String)
