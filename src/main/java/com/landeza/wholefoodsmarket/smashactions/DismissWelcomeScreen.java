/*
 * Handles the two buttons on the welcome screen. A true signIn argument starts interactive sign-in
 * on the hosting WFMSmashActivity, while false loads the first tab. execute reads the flag,
 * dispatches to onLoginClick or onOptOutClick, then reports success. A missing flag, or a host
 * activity of another type, ends in the error callback with the exception message.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.smash.WFMSmashActivity;
import com.landeza.wholefoodsmarket.util.AndroidUtils;
import com.landeza.wholefoodsmarket.util.DataStore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DismissWelcomeScreen extends SmashAction {

	// String constants
	public static final String KEY = "dismissWelcomeScreen";
	private static final Logger LOGGER = LoggerFactory.getLogger(DismissWelcomeScreen.class);

	// Dependencies
	private final AuthenticationManager authenticationManager;
	private final TaskScheduler taskScheduler;

	public DismissWelcomeScreen(final CordovaInterface cordova, final MetricsFactory metricsFactory,
			final AuthenticationManager authenticationManager, final TaskScheduler taskScheduler) {
		super();
		this.cordova = cordova;
		this.metricsFactory = metricsFactory;
		this.authenticationManager = authenticationManager;
		this.taskScheduler = taskScheduler;
		this.smashMetric = "DismissWelcomeScreen";
	}
	
	@Override
	public boolean execute(final JSONObject args, final CallbackContext cc) {

        boolean isSignIn = false;

		try {
			isSignIn = args.getBoolean("signIn");

			if(isSignIn) {
				LOGGER.debug("Sign In button clicked");
				onLoginClick();
				// This success message is sent whenever onLoginClick returns, including when it
				// stopped at the no-network dialog without starting sign-in.
				cc.success("signed in");
			} else {
				LOGGER.debug("Opt out button clicked");
				onOptOutClick();
				cc.success("opted out");
			}

			return true;

		} catch (Exception e) {
            LOGGER.error(e.getMessage());
			cc.error(e.getMessage());
            return false;
		}

    }

    private void onLoginClick(){

        Logger log = LOGGER;
        log.debug("Opting to sign in");

        // The cast throws ClassCastException if the host is not a WFMSmashActivity, and the catch
        // in execute turns that into an error callback.
        WFMSmashActivity activity = (WFMSmashActivity) this.cordova.getActivity();

        // Without a network connection, sign-in is not attempted: the activity shows its
        // no-network dialog instead, and the preference flag below is left unchanged.
        if (!AndroidUtils.hasActiveNetworkConnection(activity)) {
            activity.setErrorDialog(activity.handleNoNetworkButNotLoggedIn());
            return;
        }

        // Allow navigation once sign-in succeeds
        DataStore.putBoolean("preventNavigateOnSignInSuccess", false);

        ((WFMSmashActivity) this.cordova.getActivity()).startInteractiveSignIn(authenticationManager, taskScheduler, log);
    }

    /**
     * Opting out skips sign-in entirely and goes straight to the first tab.
     */
    private void onOptOutClick(){
        LOGGER.debug("Opting not to sign in");
        ((WFMSmashActivity) this.cordova.getActivity()).loadFirstTab();
    }

}
