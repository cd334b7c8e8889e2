package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for React Native's root view (the served react-native 0.20.1 cannot run here): the view
 * a React application would render into. Starting an application creates the React context, once;
 * nothing is rendered, as the script is not run.
 */
public class ReactRootView extends FrameLayout {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReactRootView.class);

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        LOGGER.info("Starting React application {}", moduleName);
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
    }
}
