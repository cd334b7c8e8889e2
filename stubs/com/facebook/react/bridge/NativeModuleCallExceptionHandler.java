package com.facebook.react.bridge;

/**
 * Stand-in for React Native's handler of exceptions from the React instance (the served
 * react-native 0.20.1 cannot run here).
 */
public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
