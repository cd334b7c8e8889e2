package com.landeza.wholefoodsmarket.react;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes the exceptions of the React instance instead of letting them end the app: each one is
 * logged, counted and posted as a {@link Events.ReactExceptionEvent}, and marks React Native as
 * crashed.
 */
public class ReactNativeExceptionHandler implements NativeModuleCallExceptionHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReactNativeExceptionHandler.class);

    private final MetricsFactory metricsFactory;
    private final EventBus eventBus;
    private volatile boolean reactNativeCrashed;

    public ReactNativeExceptionHandler(MetricsFactory metricsFactory, EventBus eventBus) {
        this.metricsFactory = metricsFactory;
        this.eventBus = eventBus;
    }

    public boolean getReactNativeCrashed() {
        return reactNativeCrashed;
    }

    @Override
    public void handleException(Exception e) {
        reactNativeCrashed = true;
        LOGGER.error("React Native exception: ", e);
        MetricsHelper.recordCounter(metricsFactory, "ReactNativeException", "Count", 1.0);
        eventBus.post(new Events.ReactExceptionEvent());
    }
}
