package com.landeza.wholefoodsmarket.react;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.react.abs.AmazonBundleStoreHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the app's React Native instance: its script bundle (from the bundle store), the root
 * view the shopping list renders into, and the event emitter of each React context.
 */
public class WFMReactNativeHost extends ReactNativeHost {
    private static final Logger LOGGER = LoggerFactory.getLogger(WFMReactNativeHost.class);
    private static final String MODULE_NAME = "ShoppingList";

    private final WFMApplication application;
    private final ReactBundleHelper reactBundleHelper = new AmazonBundleStoreHelper();
    private ReactBundleInitManager reactBundleInitManager;
    private ReactRootView reactRootView;
    private boolean canStartReactApplication = true;

    public WFMReactNativeHost(Context context) {
        super(WFMApplication.fromContext(context));
        this.application = (WFMApplication) getApplication();
    }

    public synchronized ReactBundleInitManager getReactBundleInitManager() {
        if (reactBundleInitManager == null) {
            reactBundleInitManager = reactBundleHelper.getReactBundleInitManager(application, this,
                    application.getTaskScheduler());
        }
        return reactBundleInitManager;
    }

    public synchronized ReactRootView getReactRootView() {
        if (reactRootView == null) {
            reactRootView = new ReactRootView(application);
        }
        return reactRootView;
    }

    /**
     * Starts the React application once the bundle init has made the React instance.
     */
    public void startReactApplication() {
        startReactApplication(true);
    }

    /**
     * Starts the React application in the root view, once until {@link
     * #resetCanStartReactApplication()}.
     *
     * @param startReactDidAttachForTheFirstTime true when the bundle init starts it; a screen
     *                                           (false) cannot start it before that init has made
     *                                           the React instance
     */
    public synchronized void startReactApplication(boolean startReactDidAttachForTheFirstTime) {
        if (!canStartReactApplication || (!startReactDidAttachForTheFirstTime && !hasInstance())) {
            return;
        }
        canStartReactApplication = false;
        getReactRootView().startReactApplication(getReactInstanceManager(), MODULE_NAME);
    }

    public synchronized void resetCanStartReactApplication() {
        canStartReactApplication = true;
    }

    @Override
    protected ReactInstanceManager createReactInstanceManager() {
        ReactInstanceManager reactInstanceManager = new ReactInstanceManager(application,
                getJSBundleFile(), application.getReactNativeExceptionHandler());
        reactInstanceManager.addReactInstanceEventListener(
                new ReactInstanceManager.ReactInstanceEventListener() {
                    @Override
                    public void onReactContextInitialized(ReactContext context) {
                        application.setReactEventEmitter(new WFMReactEventEmitter(context));
                    }
                });
        return reactInstanceManager;
    }

    /**
     * The bundle store's bundle, or null for the built-in one; either way its build version is
     * logged, and a missing one counted.
     */
    private String getJSBundleFile() {
        String jsBundleFile = reactBundleHelper.getJSBundleFile();
        if (jsBundleFile == null) {
            MetricsHelper.recordCounter(application.getMetricsFactory(),
                    "AmazonBundleStoreBundleUnavailable", "Count", 1.0);
        }
        try {
            LOGGER.info("React bundle {}, build version {}", jsBundleFile,
                    reactBundleHelper.getBuildVersion());
        } catch (Exception e) {
            MetricsHelper.recordCounter(application.getMetricsFactory(),
                    "AmazonBundleStoreGetBundleVersionFailure", "Count", 1.0);
            LOGGER.warn("No build version of the React bundle {}: {}", jsBundleFile, e.getMessage());
        }
        return jsBundleFile;
    }
}
