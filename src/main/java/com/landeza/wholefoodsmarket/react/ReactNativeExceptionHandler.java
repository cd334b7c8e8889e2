package com.landeza.wholefoodsmarket.react;

/**
 * Placeholder exception handler for React Native; it does nothing.
 */
public class ReactNativeExceptionHandler {
    /**
     * Both arguments are ignored.
     */
    public ReactNativeExceptionHandler(Object reactApplication, Object exceptionListener) {
    }

    public boolean getReactNativeCrashed() {
        // Always false, so callers never see a crash.
        return false;
    }

    public void handleException(Exception e) {
    }
}
