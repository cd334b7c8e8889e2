package com.facebook.react.bridge;

/**
 * Stand-in for React Native's promise of a native method (the served react-native 0.20.1 lacks
 * these forms): settles the JavaScript caller's promise.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String message);

    void reject(String code, String message, Throwable e);

    void reject(String code, Throwable e);

    void reject(Throwable e);
}
