package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for React Native's base of a native module bound to a React context (the served
 * react-native 0.20.1 cannot run here). No activity is attached to a React context here.
 */
public abstract class ReactContextBaseJavaModule {

    /**
     * The context is dropped here; React Native keeps it for its getReactApplicationContext.
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    protected final Activity getCurrentActivity() {
        return null;
    }

    public Map<String, Object> getConstants() {
        return null;
    }

    public abstract String getName();
}
