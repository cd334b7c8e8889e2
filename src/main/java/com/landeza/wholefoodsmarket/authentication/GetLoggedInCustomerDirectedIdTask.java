/*
 * Looks up the signed-in account's directed id on a background thread and returns null when an
 * expected account is set and differs from it. One AuthManager metric event is recorded on every
 * exit, whether the task returns normally or throws.
 */
package com.landeza.wholefoodsmarket.authentication;

import android.content.Context;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieve the CustomerDirectedId from the AuthenticationManager
 */
public class GetLoggedInCustomerDirectedIdTask extends ExceptionHandlingAsyncTask<Void, Void, String> {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetLoggedInCustomerDirectedIdTask.class);

	private final Context context;
	private final AuthenticationManager authenticationManager;

	public GetLoggedInCustomerDirectedIdTask(Context context,
			CancellableCallback callback,
			AuthenticationManager authenticationManager) {

		// The application context is kept instead of the Activity, so the task does not hold an
		// Activity that may be destroyed before it finishes.
		super(callback);

		// make sure a detached context can be used for the duration of this task
		this.context = context.getApplicationContext();
		this.authenticationManager = authenticationManager;
	}

	@Override
	protected String doInBackgroundInternal(Void... params) throws Exception {
		// The metrics factory is looked up through the application context each time the task
		// runs.
		final MetricsFactory metricsFactory = WFMApplication.fromContext(context).getMetricsFactory();
		final MetricEvent event = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "AuthManager");

		try {
			// Both counters start at 0 so every recorded event carries them, even when a later
			// step throws.
			event.addCounter("DirectedIdMismatch", 0);
			event.addCounter("DirectedIdSuppressed", 0);

			String customerDirectedId = authenticationManager.getAccount();

			// If an expected account is set and differs from the current account, treat the customer as
			// not logged in and return null
			String expectedCustomerDirectedId = authenticationManager.getExpectedAccount();
			// An expected id of "A" with a current id of "B" returns null with DirectedIdMismatch
			// set to 1. A null or empty expected id skips the check entirely.
			if (!Strings.isNullOrEmpty(expectedCustomerDirectedId) &&
					!Objects.equal(expectedCustomerDirectedId, customerDirectedId)) {
				LOGGER.debug("Customer account doesn't match expected state; 'not logged in'.");
				event.addCounter("DirectedIdMismatch", 1);
				return null;
			}

			// DirectedIdAvailable is added only on this path, so mismatch and exception events do
			// not include it.
			event.addCounter("DirectedIdAvailable", (customerDirectedId != null) ? 1 : 0);
			return customerDirectedId;
		} catch (Exception e) {
			// The event is annotated with the exception, which is then rethrown so the base class
			// receives it. The finally block still records the event.
			MetricsHelper.annotate(event, e);
			throw e;
		} finally {
			metricsFactory.record(event);
		}
	}
}
