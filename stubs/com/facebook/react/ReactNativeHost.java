package com.facebook.react;

import android.app.Application;

/**
 * Stand-in for React Native's host (the served react-native 0.20.1 lacks it and its engine cannot
 * run here): holds the application's one {@link ReactInstanceManager}, made on first use.
 */
public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    public synchronized boolean hasInstance() {
        return mReactInstanceManager != null;
    }

    protected Application getApplication() {
        return mApplication;
    }

    protected abstract ReactInstanceManager createReactInstanceManager();
}
