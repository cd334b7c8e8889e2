package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for React Native's instance manager (the served react-native 0.20.1 lacks the members
 * the app calls and its JavaScript engine cannot run here). Creating a React context reads the
 * script bundle through {@code mBundleLoader} (a script that cannot be read fails the context and
 * goes to the exception handler) and then tells the listeners; the script itself is not run.
 */
public class ReactInstanceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReactInstanceManager.class);
    private static final String DEFAULT_BUNDLE_ASSET = "assets://index.android.bundle";

    private final Context mApplicationContext;
    private final NativeModuleCallExceptionHandler mExceptionHandler;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private JSBundleLoader mBundleLoader;
    private boolean mHasStartedCreatingInitialContext;

    /**
     * @param jsBundleFile a file path, or "assets://" and an asset name; null for the app's
     *                     built-in asset index.android.bundle
     */
    public ReactInstanceManager(Context context, String jsBundleFile,
                                NativeModuleCallExceptionHandler exceptionHandler) {
        mApplicationContext = context.getApplicationContext();
        mExceptionHandler = exceptionHandler;
        if (jsBundleFile == null) {
            jsBundleFile = DEFAULT_BUNDLE_ASSET;
        }
        mBundleLoader = jsBundleFile.startsWith("assets://")
                ? JSBundleLoader.createAssetLoader(mApplicationContext, jsBundleFile, false)
                : JSBundleLoader.createFileLoader(jsBundleFile);
    }

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public void createReactContextInBackground() {
        recreateReactContextInBackground();
    }

    public void recreateReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
        try {
            int length = mBundleLoader.loadScript().length;
            LOGGER.info("React context created from {} ({} bytes; the script is not run here)",
                    mBundleLoader.getSourceUrl(), length);
        } catch (Exception e) {
            mExceptionHandler.handleException(e);
            return;
        }
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }
}
