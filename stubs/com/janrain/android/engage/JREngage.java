package com.janrain.android.engage;

import android.app.Activity;

import com.janrain.android.engage.types.JRActivityObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Janrain Engage's {@code JREngage} (the Janrain sign-in SDK is not served): social
 * publishing has no service here, so a publish is only logged.
 */
public class JREngage {

    private static final Logger LOGGER = LoggerFactory.getLogger(JREngage.class);

    private static final JREngage INSTANCE = new JREngage();

    private JREngage() {
    }

    public static JREngage getInstance() {
        return INSTANCE;
    }

    public void showSocialPublishingDialog(Activity fromActivity, JRActivityObject activity) {
        LOGGER.info("Not shared (no social publishing service): {} {}", activity.getAction(), activity.getUrl());
    }
}
