package com.facebook.react.bridge;

import android.content.Context;

/**
 * Stand-in for React Native's application-wide React context (the served react-native 0.20.1
 * cannot run here).
 */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
