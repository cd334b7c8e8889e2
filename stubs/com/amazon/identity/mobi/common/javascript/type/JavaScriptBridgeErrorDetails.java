package com.amazon.identity.mobi.common.javascript.type;

/**
 * Stand-in for the sign-in SDK's web page error details (the SDK is not served).
 */
public final class JavaScriptBridgeErrorDetails {

    private final String mapErrorMessage;
    private final String platformExceptionMessage;

    private JavaScriptBridgeErrorDetails(Builder builder) {
        this.mapErrorMessage = builder.mapErrorMessage;
        this.platformExceptionMessage = builder.platformExceptionMessage;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String mapErrorMessage;
        private String platformExceptionMessage;

        public Builder mapErrorMessage(String mapErrorMessage) {
            this.mapErrorMessage = mapErrorMessage;
            return this;
        }

        public Builder platformExceptionMessage(String platformExceptionMessage) {
            this.platformExceptionMessage = platformExceptionMessage;
            return this;
        }

        public JavaScriptBridgeErrorDetails build() {
            return new JavaScriptBridgeErrorDetails(this);
        }
    }
}
