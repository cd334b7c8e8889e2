/*
 * Fills a CustomerInformation with the customer's first and full names from AuthenticationManager
 * on a background thread and returns it as the task result.
 */
package com.landeza.wholefoodsmarket.authentication;

import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCustomerInformationTask extends ExceptionHandlingAsyncTask<Void, Void, CustomerInformation> {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetCustomerInformationTask.class);

	private final AuthenticationManager authenticationManager;

	public GetCustomerInformationTask(CancellableCallback<CustomerInformation> callback,
			AuthenticationManager authenticationManager) {
		super(callback);
		this.authenticationManager = authenticationManager;
	}

	@Override
	protected CustomerInformation doInBackgroundInternal(Void... params) {
		CustomerInformation customerInfo = new CustomerInformation();

		// Failures are logged and swallowed, so a non-null object is always returned. If the
		// first-name lookup throws, neither name is set. If only the full-name lookup throws, the
		// first name is kept.
		try {
			customerInfo.setFirstName(authenticationManager.getCustomerFirstName());
			customerInfo.setFullName(authenticationManager.getCustomerFullName());
		} catch (final Exception e) {
			LOGGER.error("failed to get customer info", e);
		}

		return customerInfo;
	}
}
