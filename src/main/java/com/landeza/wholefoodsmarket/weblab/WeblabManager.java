package com.landeza.wholefoodsmarket.weblab;

import android.content.Context;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.weblab.mobile.IMobileWeblab;
import com.amazon.weblab.mobile.IMobileWeblabClient;
import com.amazon.weblab.mobile.TooManyRegisteredWeblabsException;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.google.common.base.Strings;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.client.TaskDebouncer;
import com.landeza.wholefoodsmarket.concurrency.TaskPriority;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache to manage calls to the weblab client. This singleton allows for a cache of the
 * actual weblab client and will allow for easy initialization. The most common use of the weblab
 * client will be to check the webservice to see what treatment is being assigned to the current
 * user.
 */
public class WeblabManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(WeblabManager.class);

    public static enum WeblabName {
        /**
         * No constants are declared, so the registration loop in the init task adds nothing.
         */
        ;

        private final String value;

        WeblabName(final String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    // The treatment we want to show
    // (not the defaultTreatment, defaultTreatment is a fall-back value that is only used
    // when Weblab cannot provide a treatment)
    public static final String TREATMENT_T1 = "T1";
    public static final String TREATMENT_CONTROL = "C";

    // The weblab client singleton (if it is not yet initialized it will be null)
    private volatile IMobileWeblabClient weblabClient;
    private final AuthenticationManager authenticationManager;
    private final TaskScheduler taskScheduler;
    private final TaskDebouncer<IMobileWeblabClient, WeblabClientInitTask, WeblabClientInitTaskMaster> weblabClientInitTaskDebouncer;
    private final MetricsFactory metricsFactory;
    private final EventBus eventBus;

    /**
     * Creates an uninitialized Weblab manager. The <code>initializeWeblabClientAsync</code> method
     * must be called to initialize the weblab client.
     * @param context App context used to create the weblab directory
     * @param authenticationManager Authentication manager that provides the information to authorize
     * with Weblab
     */
    public WeblabManager(final Context context, final AuthenticationManager authenticationManager,
                         final TaskScheduler taskScheduler, final MetricsFactory metricsFactory,
                         final EventBus eventBus) {
        this.authenticationManager = authenticationManager;
        this.taskScheduler = taskScheduler;
        // Concurrent init requests go through the debouncer, which presumably avoids several
        // clients being built at once.
        this.weblabClientInitTaskDebouncer = new TaskDebouncer<>(
                new WeblabClientInitTaskMaster(context, authenticationManager), taskScheduler);
        this.metricsFactory = metricsFactory;
        this.eventBus = eventBus;

        // Registers for sign-in and sign-out events; the manager stays referenced by the bus for
        // its whole lifetime.
        this.eventBus.register(this);
    }

    /**
     * Starts an asynchronous task to initialize the weblab client singleton.
     * @param resultCallback Result callback to be used when initialization is complete
     */
    public void initializeWeblabClientAsync(final WeblabClientInitCallback resultCallback) {
        this.weblabClientInitTaskDebouncer.startTaskDebounced(resultCallback);
    }

    /**
     * Gets the weblab treatment value for the input weblab name. Defaulted to control if the input name
     * is invalid or non-existent.
     * @param weblabName Name of the weblab to get the treatment for
     * @return C for control, or another capital letter reserved for other treatments, depending on
     * the user's segment and the current active weblab treatment
     */
    public String getTreatment(final String weblabName) {
        return getTreatment(weblabName, TREATMENT_CONTROL);
    }

    /**
     * Gets the weblab treatment value for the input weblab name. Defaulted to the given default
     * treatment if the input name is invalid or non-existent.
     * @param weblabName Name of the weblab to get the treatment for
     * @param defaultTreatment Treatment to use when weblab is not set up
     * @return The treatment assigned to the user, or the default treatment
     */
    public String getTreatment(final String weblabName, final String defaultTreatment) {
        try {
            // Bad arguments are only counted. A null or empty default still flows through and may
            // be returned.
            if (Strings.isNullOrEmpty(weblabName) || Strings.isNullOrEmpty(defaultTreatment)) {
                MetricsHelper.recordCounter(metricsFactory, "WeblabManagerGetTreatment", "IllegalArgument", 1.0);
            }

            // If the weblab name is empty or null, just return the default treatment (every place in
            // the code using weblab treatment will understand that the string is a treatment)
            if (Strings.isNullOrEmpty(weblabName)) {
                return defaultTreatment;
            }

            IMobileWeblab weblab = getWeblab(weblabName, defaultTreatment);
            return (weblab == null) ? defaultTreatment : weblab.getTreatmentAssignment();
        }
        catch(IllegalStateException ex) {
            if (!addWeblab(weblabName, defaultTreatment)) {
                // If we fail to add weblab, return the default treatment (every place in the
                // code using weblab treatment will understand that the string is a treatment)
                return defaultTreatment;
            }

            return getTreatmentRetry(weblabName, defaultTreatment);
        }
    }

    // Function to get a treatment a second time (after the weblab has been added to the client)
    protected String getTreatmentRetry(final String weblabName, final String defaultTreatment) {
        // Every exception on the retry is swallowed, so this never throws and falls back to the
        // default.
        String newTreatment = defaultTreatment;
        try {
            MetricsHelper.recordCounter(metricsFactory, "WeblabManagerGetTreatmentRetry", "Count", 1.0);

            IMobileWeblab weblab = getWeblab(weblabName, defaultTreatment);
            newTreatment = (weblab == null) ? defaultTreatment : weblab.getTreatmentAssignment();
        }
        catch(Exception retryEx) {}

        return newTreatment;
    }

    /**
     * Gets the current weblab client object.
     * @return Instance of the weblab client
     */
    public IMobileWeblabClient getWeblabClient() {
        return this.weblabClient;
    }

    /**
     * Sets the weblab client singleton.
     * @param weblabClient The new IMobileWeblabClient to store as the singleton
     */
    void setWeblabClient(final IMobileWeblabClient weblabClient) {
        // volatile makes the new client visible to other threads. A null value clears the client
        // without posting any event.
        this.weblabClient = weblabClient;

        if (this.weblabClient != null) {
            this.eventBus.post(new Events.InitWeblabClientSuccessEvent());
        }
    }

    /**
     * Checks if the weblab client singleton is initialized.  It is initialized if the weblab client is
     * not null.
     * @return True if the weblab client is not null
     */
    public boolean isInitialized() {
        return getWeblabClient() != null;
    }

    /**
     * Adds a weblab to the weblab client (actually just the name of the weblab to be prepped for
     * initialization later).
     * @param weblabName Name of the weblab (must not be null or empty)
     * @param defaultTreatment Treatment to return when weblab is not active
     * @return True if the weblab name was successfully added
     */
    public boolean addWeblab(final String weblabName, final String defaultTreatment) {
        MetricEvent metricEvent = metricsFactory.createMetricEvent(
                "WfmMobileAndroid-release", "WeblabClientAddWeblab");
        // All counters start at 0 so every event carries the full set; the counter that applies is
        // then set to 1.
        metricEvent.addCounter("WeblabClientNotInitialized", 0.0);
        metricEvent.addCounter("WeblabNameInvalid", 0.0);
        metricEvent.addCounter("TooManyRegisteredWeblabs", 0.0);

        // If the weblab client is uninitialized, we are unable to add the weblab.
        if (this.weblabClient == null) {
            metricEvent.addCounter("WeblabClientNotInitialized", 1.0);
            metricsFactory.record(metricEvent);
            return false;
        }

        // Just attempt to add the weblab to weblab client and handle/record exceptions
        // Failing to track a weblab Treatment should be invisible to the user. We just
        // return that we were unable to perform the action. The caller can decide if they want
        // to call again or default treatment or whatever is done.
        try {
            // Only IllegalArgumentException and TooManyRegisteredWeblabsException are handled;
            // other exceptions propagate without recording the metric.
            this.weblabClient.addWeblab(weblabName, defaultTreatment);
        }
        catch(IllegalArgumentException ex) {
            // Could not add name because it had invalid characters
            metricEvent.addCounter("WeblabNameInvalid", 1.0);
            metricsFactory.record(metricEvent);
            LOGGER.error("Attempted to add weblab with invalid name: ", ex);
            return false;
        }
        catch(TooManyRegisteredWeblabsException ex) {
            metricEvent.addCounter("TooManyRegisteredWeblabs", 1.0);
            metricsFactory.record(metricEvent);
            LOGGER.error("Weblab client has too many registered weblabs: ", ex);
            return false;
        }

        metricsFactory.record(metricEvent);
        return true;
    }

    /**
     * Gets the weblab object with weblab capabilities (namely, getting the treatment). Weblab client
     * must be initialized if you want to get a weblab from it.
     * @param weblabName Name of the weblab
     * @param defaultTreatment Default treatment if we are not able to retrieve weblab
     * @return Weblab object that can be used to evaluate treatments or other weblab functions
     * @throws IllegalStateException when weblab is not registered
     */
    public IMobileWeblab getWeblab(final String weblabName, final String defaultTreatment) throws IllegalStateException {
        MetricEvent metricEvent = metricsFactory.createMetricEvent(
                "WfmMobileAndroid-release", "WeblabClientGetWeblab");
        metricEvent.addCounter("WeblabClientNotInitialized", 0.0);
        metricEvent.addCounter("WeblabNotRegistered", 0.0);

        // If the weblab client is uninitialized, return a default weblab with the default treatment
        if (this.weblabClient == null) {
            metricEvent.addCounter("WeblabClientNotInitialized", 1.0);
            metricsFactory.record(metricEvent);
            // Still return a default Weblab so the app doesnt crash
            return new DefaultWeblab(weblabName, defaultTreatment);
        }

        // The client throws IllegalStateException when the weblab is not registered;
        // record it and let the caller handle it.
        IMobileWeblab weblab;
        try {
            weblab = this.weblabClient.getWeblab(weblabName);
        } catch(IllegalStateException ex) {
            metricEvent.addCounter("WeblabNotRegistered", 1.0);
            metricsFactory.record(metricEvent);

            LOGGER.error("Exception encountered when getting weblab: ", ex);
            // Rethrown after recording so that getTreatment can register the weblab and retry.
            throw ex;
        }

        metricsFactory.record(metricEvent);
        return weblab;
    }

    @Subscribe
    public void onSignInEvent(Events.SignInEvent event) {
        if (this.weblabClient != null) {
            updateWeblabClientWithDirectedId(authenticationManager.getAccount());
        }
    }

    @Subscribe
    public void onSignOutEvent(Events.SignOutEvent event) {
        if (this.weblabClient != null) {
            updateWeblabClientWithDirectedId(null);
        }
    }

    /**
     * The update runs on the scheduler at high priority, not on the caller's thread. The session
     * id is read when the task runs, not when it is scheduled.
     */
    private void updateWeblabClientWithDirectedId(final String directedId) {
        if (weblabClient != null) {
            Runnable updateWeblabRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Directed id, then session id, then update: update must come last so it
                        // uses the new identity.
                        weblabClient.setDirectedId(directedId);
                        weblabClient.setSessionId(authenticationManager.getSessionId());
                        weblabClient.update();

                        eventBus.post(new Events.UpdateWeblabClientSucessEvent());
                    } catch (MobileWeblabException e) {
                        LOGGER.error("Error calling update on weblab client", e);
                    }
                }
            };

            this.taskScheduler.schedule(updateWeblabRunnable, TaskPriority.HIGH);
        }
    }
}
