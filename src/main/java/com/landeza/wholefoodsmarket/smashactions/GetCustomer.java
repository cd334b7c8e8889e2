/*
 * Returns the signed-in customer's first and full name as a JSON object. execute calls
 * getCustomerInformation, which runs a GetCustomerInformationTask and blocks on its result. The
 * callback passed to the task only logs, so the data reaches execute through the task's return
 * value. A null result, whether from a failed or interrupted task or a task that yields nothing,
 * becomes an error callback.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.authentication.CustomerInformation;
import com.landeza.wholefoodsmarket.authentication.GetCustomerInformationTask;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;

import java.util.concurrent.ExecutionException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smash action to return the customer information based on the logged in user
 * account
 */
public class GetCustomer extends SmashAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetCustomer.class);

    // String constants
    public static final String KEY = "getCustomer";
    private static final String FIRST_NAME = "firstName";
    private static final String FULL_NAME = "fullName";

    // Dependencies
    private final AuthenticationManager authenticationManager;

    public GetCustomer(final CordovaInterface cordova, final MetricsFactory metricsFactory,
            final AuthenticationManager authenticationManager) {
        super();
        this.cordova = cordova;
        this.metricsFactory = metricsFactory;
        this.authenticationManager = authenticationManager;
        this.smashMetric = "GetCustomer";
    }

    @Override
    public boolean execute(final JSONObject js, final CallbackContext cc) {
        final JSONObject message = new JSONObject();
        try {
            CustomerInformation customerInformation = getCustomerInformation();

            // Null covers both a task that produced no information and one whose get() failed,
            // because the helper below maps those exceptions to null.
            if (customerInformation != null) {
                message.put(FIRST_NAME, customerInformation.getFirstName());
                message.put(FULL_NAME, customerInformation.getFullName());
                cc.success(message);
                return true;
            }

            LOGGER.error("Received null value for CustomerInformation");
            cc.error("No customer information retrieved");
            return false;

        } catch (JSONException e) {
            LOGGER.error(e.getMessage());
            cc.error(e.getMessage());
            return false;
        }
    }

    /**
     * Wraps the task with a logging callback and converts ExecutionException and
     * InterruptedException into a null result, logging the cause.
     */
    private CustomerInformation getCustomerInformation() {
        try {
            return getCustomerInformation(new CancellableCallback<CustomerInformation>() {
                @Override
                public void onCancel() {
                    LOGGER.debug("cancelled customer info retrieval");
                }

                @Override
                public void onSuccess(CustomerInformation data) {
                    LOGGER.debug("retrieved customer info");
                }

                @Override
                public void onException(Exception e) {
                    // Wraps the failure in an unchecked exception; where it surfaces depends on
                    // how GetCustomerInformationTask invokes its callback.
                    throw new RuntimeException("unable to retrieve customer info", e);
                }
            });
        } catch (ExecutionException | InterruptedException e) {
            LOGGER.error("failed to retrieve customer info with error", e);
            return null;
        }
    }

    /**
     * execute() starts the task and get() waits for its result, so the calling thread is held
     * until the task finishes or fails.
     */
    private CustomerInformation getCustomerInformation(CancellableCallback<CustomerInformation> callback) throws ExecutionException, InterruptedException {
        return new GetCustomerInformationTask(callback, authenticationManager).execute().get();
    }
}
