/*
 * Names the remote operation that is sent as the x-amz-target header.
 */
package com.amazon.wfm.network

internal object AscHarmonyOperations {
    internal val getRecognitionTokenOperation = AscOperation(
        "com.amazon.ihmharmonyservice.IhmHarmonyService.GetRecognitionToken"
    )
}
