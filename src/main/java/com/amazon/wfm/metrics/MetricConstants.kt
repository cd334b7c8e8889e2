/*
 * Holds fixed metric name strings. The dotted names pair a component with one of its operations,
 * and the others name a single outcome, failure or token source. Being const, each value is
 * inlined where it is used, so a caller sees a rename only after it is recompiled.
 */
package com.amazon.wfm.metrics

internal object MetricConstants {
    const val GET_QR_CODE = "ASC.GetQrCode"
    const val GET_RECOGNITION_TOKEN = "ASC.GetRecognitionToken"
    const val KEYSTORE_GENERATE_KEY_PAIR = "AscKeyStore.generateKeyPair"
    const val KEYSTORE_SIGN = "AscKeyStore.Sign"
    const val KEYSTORE_IS_KEYSTORE_ENTRY_AVAILABLE = "AscKeyStore.IsKeyStoreEntryAvailable"
    const val MANAGER_RECOGNITION_TOKEN = "AscDataManager.GetRecognitionToken"
    const val TIME_STAMP_TOO_LARGE_EXCEPTION = "TimeStampTooLargeException"
    const val ERROR = "Error"
    const val OFFLINE = "Offline"
    const val CONVERT_CALENDAR_TO_BYTE_TIMESTAMP = "ConvertCalendarToByteTimestamp"
    const val TOKEN_CANNOT_BE_FETCHED_EXCEPTION = "TokenCannotBeFetchedException"
    const val GET_STORED_RECOGNITION_TOKEN_FAILURE = "GetStoredRecognitionTokenFailure"
    const val GET_ALIVE_STORED_RECOGNITION_TOKEN = "GetAliveStoredRecognitionToken"
    const val GET_FRESH_STORED_RECOGNITION_TOKEN = "GetFreshStoredRecognitionToken"
    const val GET_HARMONY_RECOGNITION_TOKEN = "GetHarmonyRecognitionToken"
}
