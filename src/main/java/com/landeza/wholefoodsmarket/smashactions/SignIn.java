/*
 * Starts the interactive sign-in by handing the authentication manager, task scheduler and logger
 * to the hosting activity. This works only when that activity is a WFMSmashActivity. The page's
 * reply comes right after the start, so it does not carry the sign-in result. Replies go through
 * the WfmSmashAction helpers, so their true or false result also feeds the action's metrics.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.smash.WFMSmashActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to start the interactive sign-in. Once signed in, the data of the customer is
 * fetched and the hosting activity comes back.
 */
public class SignIn extends WfmSmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SignIn.class);

    // String constants
    public static final String KEY = "signIn";

    // Dependencies
    private final AuthenticationManager authenticationManager;
    private final TaskScheduler taskScheduler;

    public SignIn(final CordovaInterface cordova, final MetricsFactory metricsFactory,
            final AuthenticationManager authenticationManager, final TaskScheduler taskScheduler) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.authenticationManager = authenticationManager;
        this.taskScheduler = taskScheduler;
        this.smashMetric = "SignIn";
    }

    /**
     * Replies once the sign-in has started; its outcome reaches the page as the reload that follows.
     */
    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        // instanceof is false for a null activity too, so a missing host takes this path as well.
        if (!(cordova.getActivity() instanceof WFMSmashActivity)) {
            LOGGER.error("Not hosted by a WFMSmashActivity; cannot sign in");
            // failWithMessage returns false, so executeWithMetrics counts the call as an error.
            return failWithMessage(cc, "Not hosted by a WFMSmashActivity");
        }

        ((WFMSmashActivity) cordova.getActivity()).startInteractiveSignIn(authenticationManager, taskScheduler, LOGGER);
        // The true result counts as success in the metrics even though the sign-in itself may
        // still fail.
        return succeedWithMessage(cc, "sign in started");
    }
}
