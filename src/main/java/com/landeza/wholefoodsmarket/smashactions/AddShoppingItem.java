/*
 * Handles the addShoppingItem bridge call from the web layer. It checks the item fields, requires
 * a selected store in DataStore, and forwards the item to React Native as an AddItem event.
 * execute drives the flow: it runs verifyArgs, reads the stored customerStore, fetches the event
 * emitter from the application, and hands the result of getParameterMap to that emitter. Every
 * exit path settles the Cordova callback and records error counters, writing 1.0 for the failure
 * that occurred and 0.0 for checks already passed.
 */
package com.landeza.wholefoodsmarket.smashactions;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.react.WFMReactArguments;
import com.landeza.wholefoodsmarket.react.WFMReactEventEmitter;
import com.landeza.wholefoodsmarket.react.WritableMap;
import com.landeza.wholefoodsmarket.util.DataStore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddShoppingItem extends SmashAction {
	private static final Logger LOGGER = LoggerFactory.getLogger(AddShoppingItem.class);

	// Args
	public static final String KEY = "addShoppingItem";
	/**
	 * These keys are read from the incoming JSON arguments and reused as keys of the map sent to
	 * React Native; storeId is only written to the map, and its value comes from DataStore.
	 */
	public static final String SALE_NAME = "name";
	public static final String SALE_SAVINGS_ID = "savingsId";
	public static final String SALE_TYPE = "type";
	public static final String SALE_EXPIRATION = "expiration";
	public static final String SALE_STORE_ID = "storeId";

	// ReactNative event name
	public static final String EVENT_ADD_ITEM = "AddItem";

	// Dependencies
	private final WFMApplication application;
	private WFMReactArguments reactArguments;

	public AddShoppingItem(CordovaInterface cordova, WFMApplication application, WFMReactArguments reactArguments,
			MetricsFactory metricsFactory) {
		super();
		this.cordova = cordova;
		this.application = application;
		this.reactArguments = reactArguments;
		this.metricsFactory = metricsFactory;
		this.smashMetric = "AddShoppingItem";
	}

	/**
	 * @param args
	 *            Argument passed by Cordova.
	 * @param context
	 *            Cordova callback.
	 */
	@Override
	public boolean execute(JSONObject args, CallbackContext context) {
		try {
			// The emitter is fetched before validation, and because this is inside the try, a
			// failure here goes to the exception path rather than the bad-args path.
			WFMReactEventEmitter reactEventEmitter = getReactEventEmitter();
			if (!verifyArgs(args)) {
				MetricsHelper.recordCounter(metricsFactory, "smashClientBadArgs", "Error", 1.0);
				LOGGER.error("Bad args: failed to execute {}", "AddShoppingItem");
				context.error("Bad args");
				return false;
			}
			// The store id is not taken from the arguments, so with no customerStore saved the
			// item cannot be tagged with a store and the call fails.
			if (DataStore.getString("customerStore") == null) {
				// Recording 0.0 for a check that passed gives each counter a zero sample for every
				// request that got past its check, alongside the 1.0 samples for requests that
				// failed it.
				MetricsHelper.recordCounter(metricsFactory, "smashClientBadArgs", "Error", 0.0);
				MetricsHelper.recordCounter(metricsFactory, "AddShoppingItemNoSelectedStore",
						"Error", 1.0);
				LOGGER.error("Missing storeId for {}", "AddShoppingItem");
				context.error("Missing storeId");
				return false;
			}

			// A null emitter means React Native is unavailable; the event is not kept for later,
			// and the call simply fails.
			if (reactEventEmitter != null) {
				reactEventEmitter.sendEvent(EVENT_ADD_ITEM, getParameterMap(args));
			} else {
				MetricsHelper.recordCounter(metricsFactory, "smashClientBadArgs", "Error", 0.0);
				MetricsHelper.recordCounter(metricsFactory, "AddShoppingItemNoSelectedStore",
						"Error", 0.0);
				MetricsHelper.recordCounter(metricsFactory, "ReactNativeDisabled",
						"Error", 1.0);
				context.error("Cannot process: React Native disabled");
				LOGGER.error("Cannot process: React Native disabled");
				return false;
			}

			// On the success path, all four counters get a zero sample.
			MetricsHelper.recordCounter(metricsFactory, "smashClientBadArgs", "Error", 0.0);
			MetricsHelper.recordCounter(metricsFactory, "ReactNativeDisabled",
					"Error", 0.0);
			MetricsHelper.recordCounter(metricsFactory, "AddShoppingItemNoSelectedStore", "Error",
					0.0);
			MetricsHelper.recordCounter(metricsFactory, "smashAddItemException", "Error", 0.0);
			LOGGER.debug("{} successful", "AddShoppingItem");
			context.success("AddShoppingItem successful");
			return true;

		} catch (Exception ex) {
			// Any exception lands here, including a JSONException from getParameterMap, and
			// context.error carries the exception message back to the caller.
			MetricsHelper.recordCounter(metricsFactory, "smashAddItemException", "Error", 1.0);
			LOGGER.error("{} unsuccessful: {}", "AddShoppingItem", ex);
			context.error("AddShoppingItem unsuccessful: " + ex.getMessage());
			return false;
		}
	}

	/**
	 * Builds the AddItem payload from the four item fields copied as strings, plus storeId from
	 * DataStore. verifyArgs only checks that the keys exist, so getString can still throw here,
	 * and execute reports that through its catch.
	 */
	private WritableMap getParameterMap(JSONObject args) throws JSONException {

		WritableMap map = this.reactArguments.createMap();

		map.putString(SALE_NAME, args.getString(SALE_NAME));
		map.putString(SALE_SAVINGS_ID, args.getString(SALE_SAVINGS_ID));
		map.putString(SALE_TYPE, args.getString(SALE_TYPE));
		map.putString(SALE_EXPIRATION, args.getString(SALE_EXPIRATION));
		map.putString(SALE_STORE_ID, DataStore.getString("customerStore"));

		return map;
	}

	/**
	 * Returns false when args is null or when any of name, savingsId, type or expiration is
	 * absent; extra keys are ignored.
	 */
	private Boolean verifyArgs(JSONObject args) {
		if (args == null || !args.has(SALE_NAME) || !args.has(SALE_SAVINGS_ID) || !args.has(SALE_TYPE)
				|| !args.has(SALE_EXPIRATION)) {
			return false;
		}

		return true;
	}

	/**
	 * The method is package-private, so a subclass or test in the same package can override it to
	 * supply a different emitter.
	 */
	WFMReactEventEmitter getReactEventEmitter() {
		return this.application.getReactEventEmitter();
	}
}
