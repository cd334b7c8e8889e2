package com.amazon.identity.mobi.common.javascript.type;

/**
 * Stand-in for the sign-in SDK's web page error (the SDK is not served).
 */
public final class JavaScriptBridgeError {

    private final String errorCode;
    private final JavaScriptBridgeErrorDetails errorDetails;

    private JavaScriptBridgeError(Builder builder) {
        this.errorCode = builder.errorCode;
        this.errorDetails = builder.errorDetails;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String errorCode;
        private JavaScriptBridgeErrorDetails errorDetails;

        public Builder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder errorDetails(JavaScriptBridgeErrorDetails errorDetails) {
            this.errorDetails = errorDetails;
            return this;
        }

        public JavaScriptBridgeError build() {
            return new JavaScriptBridgeError(this);
        }
    }
}
