/*
 * Maps failures from the androidx Credential Manager passkey calls onto a fixed set of error
 * codes, and turns one into the JSON string a JavaScript caller receives. The create* factory
 * methods pick a constant through getAuthenticationError or getEnrollmentError. They match first
 * by exception subclass and then, for other exceptions, by looking for known substrings in the
 * exception message. They then store that exception's message on the chosen constant, and
 * constructJSResult later serializes the code, the fixed description and that stored platform
 * message. A constant handed out directly, without a factory call, reports its fixed description
 * as the platform message unless a factory call has already replaced it.
 */
package com.amazon.identity.auth.device.framework.webauthn;

import android.text.TextUtils;

import androidx.credentials.exceptions.CreateCredentialCancellationException;
import androidx.credentials.exceptions.CreateCredentialCustomException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialInterruptedException;
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialCustomException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;

import com.amazon.identity.mobi.common.javascript.JavaScriptBridgeErrorConstants;
import com.amazon.identity.mobi.common.javascript.type.JavaScriptBridgeError;
import com.amazon.identity.mobi.common.javascript.type.JavaScriptBridgeErrorDetails;
import com.amazon.identity.mobi.common.utils.json.JSONUtils;

/**
 * Possible errors from CredentialManagerWrapper
 */
public enum CredentialManagerError {
    // Passkey enrollment error
    UNABLE_TO_ENROLL("UnableToEnroll", "Unable to enroll passkey for this device"),
    ENROLLMENT_CANCELLED("EnrollmentCancelled", "The enrollment flow was cancelled on the user's device"),
    ENROLLMENT_TIMEOUT("EnrollmentTimeout", "Enrollment request doesn't finish on time"),
    ENROLLMENT_GENERAL_ERROR("EnrollmentGeneralError", "Enrollment unknown error"),
    ENROLLMENT_REQUEST_JSON_PARSE_FAILED("EnrollmentRequestJSONParseFailed", "Unable to parse the request JSON"),

    // Passkey authentication error
    UNABLE_TO_AUTHENTICATE("UnableToAuthenticate", "Unable to enroll passkey for this device"),
    AUTHENTICATION_CANCELLED("AuthenticationCancelled", "The authentication flow is cancelled by the user"),
    AUTHENTICATION_TIMEOUT("AuthenticationTimeout", "Authentication request doesn't finish on time"),
    AUTHENTICATION_GENERAL_ERROR("AuthenticationGeneralError", "Authentication unknown error"),
    AUTHENTICATION_REQUEST_JSON_PARSE_FAILED("AuthenticationRequestJSONParseFailed", "Unable to parse the request JSON"),

    // Common error
    CREDENTIAL_MANAGER_GENERAL_ERROR("CredentialManagerGeneralError", "CredentialManager related unknown error"),
    NO_CREDENTIAL_MANAGER_ERROR("NoCredentialManagerError", "Cannot create credential manager on this device"),
    INSECURE_ENVIRONMENT_ERROR("InsecureEnvironmentError", "The environment is not secure"),

    // Android provided error
    ENROLLMENT_UNABLE_TO_VALIDATE("EnrollmentUnableToValidate", "Request cannot be validated"),
    ENROLLMENT_CREDENTIAL_EXISTS("EnrollmentCredentialExists", "One of the excluded credentials exists on the local device"),
    ENROLLMENT_RE_ENROLL_CANCEL("EnrollmentReEnrollCancel", "User does not consent to create a new credential"),
    AUTHENTICATION_NO_MATCHING_CREDENTIALS("AuthenticationNoMatchedCredentials", "Cannot find matching credential"),

    // 3rd party provided error
    THIRD_PARTY_CREDENTIAL_ERROR("ThirdPartyCredentialError", "exceptions thrown by 3rd party sdk");

    // Some error messages returned by Android CredentialManager
    private static final String ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_TIMEOUT = "Request doesn't finish on time";
    private static final String ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_CANCEL_UNABLE_TO_GET_SYNC_ACCOUNT = "Unable to get sync account";
    private static final String ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_CANCEL_UNABLE_TO_CREATE_KEY = "Unable to create key during registration";
    private static final String ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_CANCEL_USER_DOES_NOT_CONSENT = "User does not consent to create a new credential";
    private static final String ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_UNABLE_TO_CREATE_PASSKEYS = "User is unable to create passkeys";
    private static final String ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_UNABLE_TO_CREATE_NO_SCREEN_LOCK = "The device is not secured with any screen lock";
    private static final String ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_REQUEST_CANNOT_BE_VALIDATED = "The incoming request cannot be validated";
    private static final String ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_EXCLUDED_CREDENTIAL_EXISTS = "One of the excluded credentials exists on the local device";

    /**
     * Substrings for get exceptions. The timeout entry is just "on time", so any message
     * containing that phrase, such as "Request doesn't finish on time", counts as a timeout.
     */
    private static final String ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_TIMEOUT = "on time";
    private static final String ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_CANCEL = "cancelled";
    private static final String ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_UNABLE_TO_AUTHENTICATE_BLOCKED = "Caller has been temporarily blocked";
    private static final String ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_UNABLE_TO_AUTHENTICATE_NOT_WHITELISTED = "Caller not whitelisted to call this API";
    private static final String ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_CREDENTIALS_CANNOT_BE_AUTHENTICATED = "None of the allowed credentials can be authenticated";
    private static final String ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_NO_SCREEN_LOCK = "device is not secured with any screen lock";
    private static final String ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_UNABLE_TO_AUTHENTICATE_NO_MATCHING_CREDENTIAL = "Cannot find a matching credential";

    /**
     * Code sent to the JavaScript caller as errorCode.
     */
    private final String mErrorType;
    /**
     * Fixed description, sent as the mapped error message.
     */
    private final String mErrorMessage;
    /**
     * Not final: it starts as the fixed description and is overwritten by each create* call that
     * returns this constant. An enum constant is a single shared instance, so constructJSResult
     * reports the message from the latest such call.
     */
    private String mPlatformExceptionMessage;

    CredentialManagerError(final String errorType, final String errorMessage) {
        mErrorType = errorType;
        mErrorMessage = errorMessage;
        mPlatformExceptionMessage = errorMessage;
    }

    /**
     * Map {@link GetCredentialException} to {@link CredentialManagerError}
     *
     * @param exception get credential exception
     * @return customizable credential manager error
     */
    public static CredentialManagerError createPasskeyAuthenticationError(final GetCredentialException exception) {
        // Order matters: the constant is chosen first, then its platform message is replaced with
        // the raw exception text, which may be null.
        final CredentialManagerError error = getAuthenticationError(exception);
        error.mPlatformExceptionMessage = exception.getMessage();
        return error;
    }

    /**
     * Map {@link CreateCredentialException} to {@link CredentialManagerError}
     *
     * @param exception create credential exception
     * @return customizable credential manager error
     */
    public static CredentialManagerError createPasskeyEnrollmentError(final CreateCredentialException exception) {
        // Same two steps as the authentication factory, using the enrollment mapping.
        final CredentialManagerError error = getEnrollmentError(exception);
        error.mPlatformExceptionMessage = exception.getMessage();
        return error;
    }

    // Mapping CredentialManager returned exceptions to JSError
    private static CredentialManagerError getAuthenticationError(final GetCredentialException exception) {
        // Typed subclasses are checked before the message, so their text is never inspected; only
        // other GetCredentialException types reach the substring tests.
        final String message = exception.getMessage();
        // Cancellation and interruption are both reported as Cancel
        if (exception instanceof GetCredentialCancellationException ||
                exception instanceof GetCredentialInterruptedException) {
            return AUTHENTICATION_CANCELLED;
        } else if (exception instanceof NoCredentialException) {
            return AUTHENTICATION_NO_MATCHING_CREDENTIALS;
        } else if (exception instanceof GetCredentialUnsupportedException ||
                exception instanceof GetCredentialProviderConfigurationException) {
            return UNABLE_TO_AUTHENTICATE;
        } else if (exception instanceof GetCredentialCustomException) {
            return THIRD_PARTY_CREDENTIAL_ERROR;
        } else {
            // A null or empty message cannot be classified, so it maps to the shared general error
            // rather than the authentication-specific one.
            if (TextUtils.isEmpty(message)) {
                return CREDENTIAL_MANAGER_GENERAL_ERROR;
            } else {
                  // Tests run in this order and the first hit wins. For example, a message
                  // containing both "cancelled" and "on time" yields AUTHENTICATION_TIMEOUT. Being
                  // temporarily blocked, or having no allowed credential that can be
                  // authenticated, is reported as a cancellation.
                  if (message.contains(ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_TIMEOUT)) {
                    return AUTHENTICATION_TIMEOUT;
                } else if (message.contains(ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_CANCEL) ||
                        message.contains(ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_UNABLE_TO_AUTHENTICATE_BLOCKED) ||
                        message.contains(ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_CREDENTIALS_CANNOT_BE_AUTHENTICATED)) {
                    return AUTHENTICATION_CANCELLED;
                } else if (message.contains(ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_NO_SCREEN_LOCK)) {
                    return UNABLE_TO_AUTHENTICATE;
                } else if (message.contains(ANDROID_GET_CREDENTIAL_ERROR_MESSAGE_UNABLE_TO_AUTHENTICATE_NO_MATCHING_CREDENTIAL)) {
                    return AUTHENTICATION_NO_MATCHING_CREDENTIALS;
                }

                // Any other non-empty message, e.g. "Unknown error", falls through to
                // AUTHENTICATION_GENERAL_ERROR.
                return AUTHENTICATION_GENERAL_ERROR;
            }
        }
    }

    // Mapping CredentialManager returned exceptions to JSError
    private static CredentialManagerError getEnrollmentError(final CreateCredentialException exception) {
        // Unlike authentication, there is no no-credential case here; unsupported and
        // provider-configuration failures both become UNABLE_TO_ENROLL before the message is
        // looked at.
        final String message = exception.getMessage();
        // Cancellation and interruption are both reported as Cancel
        if (exception instanceof CreateCredentialCancellationException ||
                exception instanceof CreateCredentialInterruptedException) {
            return ENROLLMENT_CANCELLED;
        } else if (exception instanceof CreateCredentialProviderConfigurationException ||
                exception instanceof CreateCredentialUnsupportedException) {
            return UNABLE_TO_ENROLL;
        } else if (exception instanceof CreateCredentialCustomException) {
            return THIRD_PARTY_CREDENTIAL_ERROR;
        } else {
            if (TextUtils.isEmpty(message)) {
                return CREDENTIAL_MANAGER_GENERAL_ERROR;
            } else {
                // First hit wins. For example, "The device is not secured with any screen lock"
                // passes the timeout and cancel tests and returns UNABLE_TO_ENROLL. The consent
                // text is tested last, so a message that also contains an earlier phrase gets that
                // earlier result.
                if (message.contains(ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_TIMEOUT)) {
                    return ENROLLMENT_TIMEOUT;
                } else if (message.contains(ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_CANCEL_UNABLE_TO_CREATE_KEY) ||
                        message.contains(ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_CANCEL_UNABLE_TO_GET_SYNC_ACCOUNT)) {
                    return ENROLLMENT_CANCELLED;
                } else if (message.contains(ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_UNABLE_TO_CREATE_PASSKEYS) ||
                        message.contains(ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_UNABLE_TO_CREATE_NO_SCREEN_LOCK)) {
                    return UNABLE_TO_ENROLL;
                } else if (message.contains(ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_REQUEST_CANNOT_BE_VALIDATED)) {
                    return ENROLLMENT_UNABLE_TO_VALIDATE;
                } else if (message.contains(ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_EXCLUDED_CREDENTIAL_EXISTS)) {
                    return ENROLLMENT_CREDENTIAL_EXISTS;
                } else if (message.contains(ANDROID_CREATE_CREDENTIAL_ERROR_MESSAGE_CANCEL_USER_DOES_NOT_CONSENT)) {
                    return ENROLLMENT_RE_ENROLL_CANCEL;
                } else {
                    // Any unrecognized non-empty message ends here.
                    return ENROLLMENT_GENERAL_ERROR;
                }
            }
        }
    }

    /**
     * @return enrollment or authentication failure reason expected by JS caller
     */
    public String constructJSResult() {
        // Details pair this constant's fixed description with the stored platform message; the
        // outer error carries the error type as its code.
        final JavaScriptBridgeErrorDetails jsErrorDetails = JavaScriptBridgeErrorDetails.builder()
                .mapErrorMessage(getErrorMessage())
                .platformExceptionMessage(mPlatformExceptionMessage)
                .build();

        final JavaScriptBridgeError jsError = JavaScriptBridgeError.builder()
                .errorCode(getErrorType())
                .errorDetails(jsErrorDetails)
                .build();

        String errorString = JSONUtils.serializeObjectToJson(jsError);
        // If serialization returns null, the caller still gets a string: the toString form of the
        // general bridge error, which does not depend on this constant.
        if (errorString == null) {
            errorString = JavaScriptBridgeErrorConstants.GENERAL_ERROR.toString();
        }

        return errorString;
    }

    /** Returns error message. */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Returns the error type, which the JS caller uses to select the translation for the error message.
     */
    public String getErrorType() {
        return mErrorType;
    }
}
