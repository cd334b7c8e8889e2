/*
 * Bridges the products site's JavaScript to the native app. changeStore posts an event that opens
 * the store selector and logs metrics with the customer's store BU. addToList parses the item JSON
 * and forwards the name, click type, ASIN, scancode and store BU to the React event emitter. It
 * records a counter metric event and a clickstream event, and always reports success or failure
 * back to the page through sendAddToListStatus, which runs a Native.addToListStatus call in the
 * web view.
 */
package com.landeza.wholefoodsmarket.products;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.react.WritableMap;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.react.WFMReactArguments;
import com.landeza.wholefoodsmarket.react.WFMReactEventEmitter;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductsWebViewJavascriptInterface {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProductsWebViewJavascriptInterface.class);

    /**
     * A JavaScript call whose single argument is a JSON string; the two %s are filled with the
     * name and with "true" or "false".
     */
    private static final String ADD_TO_LIST_STATUS =
        "Native.addToListStatus(\"{\\\"name\\\":\\\"%s\\\",\\\"status\\\":\\\"%s\\\"}\");";

    /**
     * Fallback values reported when the ASIN or name cannot be read from the JSON.
     */
    private static final String DEFAULT_ASIN = "Unknown";
    private static final String EVENT_ADD_PRODUCT_ITEM = "AddProductItem";
    private static final String DEFAULT_PRODUCT_NAME = "Unknown";
    private static final String ITEM_ASIN = "itemASIN";
    private static final String PRODUCT_NAME = "name";
    private static final String CLICK_EVENT_TYPE = "clickEventType";
    private static final String ITEM_SCANCODE = "itemScancode";
    private static final String ITEM_STORE_ID = "itemStoreId";

    private WebView webView;
    private EventBus eventBus;
    private MetricsFactory metricsFactory;
    private WFMReactArguments reactArguments;
    private WFMApplication application;
    private CustomerStoreManager customerStoreManager;
    private ClickstreamMetricsHelper clickstreamMetricsHelper;

    public ProductsWebViewJavascriptInterface(
            WebView webView,
            EventBus eventBus,
            MetricsFactory metricsFactory,
            WFMReactArguments reactArguments,
            WFMApplication application,
            CustomerStoreManager customerStoreManager,
            ClickstreamMetricsHelper clickstreamMetricsHelper) {
        this.webView = webView;
        this.eventBus = eventBus;
        this.metricsFactory = metricsFactory;
        this.reactArguments = reactArguments;
        this.application = application;
        this.customerStoreManager=customerStoreManager;
        this.clickstreamMetricsHelper = clickstreamMetricsHelper;
    }

    /**
     * Called from javascript on the Products site
     */
    @JavascriptInterface
    public void changeStore() {
        LOGGER.debug("Products WebView JavascriptInterface changeStore() invoked");
        // Runs on the web view's JavaScript bridge thread, not the main thread; the work here goes
        // through the EventBus and the metrics helpers.
        eventBus.post(new Events.LaunchStoreSelectorEvent());
        MetricsHelper.recordCounter(metricsFactory, "ProductsLaunchStoreSelector", "Count", 1.0);
        String storeBu = getStoreBU();
        clickstreamMetricsHelper.logAppEvent("ProductsLaunchStoreSelector", storeBu);
    }

    /**
     * Called from javascript on the Products site
     * Add the item at the given name and ASIN to the shopping list
     */
    @JavascriptInterface
    public void addToList(String productItemJson) {
        LOGGER.debug("Products WebView JavascriptInterface addToList() invoked");
        MetricEvent metricEvent = metricsFactory.createMetricEvent("WfmMobileAndroid-release",
                "ProductsAddItemToList");
        metricEvent.addCounter("Count",1);

        // status stays false unless the emitter accepts the event; the finally block reports it
        // either way.
        boolean status = false;
        String productName = DEFAULT_PRODUCT_NAME;
        String itemAsin = DEFAULT_ASIN;

        try {

            JSONObject jsonObject = new JSONObject(productItemJson);
            // getString throws JSONException when a key is missing. For example, input
            // {"name":"Kale"} with no itemASIN jumps to the catch with both the name and the ASIN
            // still "Unknown".
            itemAsin = jsonObject.getString(ITEM_ASIN);
            productName = jsonObject.getString(PRODUCT_NAME);

            WFMReactEventEmitter reactEventEmitter = application.getReactEventEmitter();

            // With no emitter the item cannot be added, so the page is told status false.
            if (null != reactEventEmitter) {
                reactEventEmitter.sendEvent(EVENT_ADD_PRODUCT_ITEM, getParameterMap(jsonObject));

                metricEvent.addCounter("Error", 0);
                status = true;
            } else {
                metricEvent.addCounter("NativeAppEventEmitterFailure", 1);
                // We will not have completed the ADD
                metricEvent.addCounter("Error", 1);
            }
        } catch (Exception e) {
            // Any failure, including bad JSON or a field missing in getParameterMap, counts as an
            // error without being rethrown, so the JavaScript caller never sees an exception.
            metricEvent.addCounter("Error", 1);
        } finally {
            // Called with a null callback, so the result of the JavaScript call is discarded.
            sendAddToListStatus(productName, status, null);

            metricsFactory.record(metricEvent);
            // Logs the ASIN, or "Unknown" when it could not be read.
            clickstreamMetricsHelper.logAppEvent("ProductsAddItemToList", itemAsin);
        }
    }

    public void sendAddToListStatus(String productName, boolean status, final ValueCallback<String> resultCallback) {
        // The name sits in a JSON string inside a JS string literal, so it is escaped for both
        String escapedName = productName == null ? null : escapeForString(escapeForString(productName));
        // Example: the name He said "hi" is escaped once to He said \"hi\" and again to He said
        // \\\"hi\\\". The JavaScript literal turns that back into \", and the JSON parse into the
        // original quote. A null name reaches String.format and is printed as null.
        final String jsString = String.format(ADD_TO_LIST_STATUS, escapedName, status ? "true" : "false");

        // evaluateJavascript must run on the UI thread, while callers such as addToList run on the
        // bridge thread, so the call is posted to the web view.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(jsString, resultCallback);
                LOGGER.debug("Products WebView JavascriptInterface JS call: " + jsString);
            }
        });
    }

    private static String escapeForString(String value) {
        // quote escapes the value and wraps it in double quotes; the substring drops those two
        // outer quotes, leaving only the escaped text.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Every JSON key read here must exist, or JSONException propagates to addToList. The store id
     * comes from getStoreBU, not from the page.
     */
    private WritableMap getParameterMap(JSONObject jsonObject) throws JSONException {
        WritableMap parameterMap = reactArguments.createMap();
        parameterMap.putString(PRODUCT_NAME, jsonObject.getString(PRODUCT_NAME));
        parameterMap.putString(CLICK_EVENT_TYPE, jsonObject.getString(CLICK_EVENT_TYPE));
        parameterMap.putString(ITEM_ASIN, jsonObject.getString(ITEM_ASIN));
        parameterMap.putString(ITEM_SCANCODE, jsonObject.getString(ITEM_SCANCODE));
        parameterMap.putString(ITEM_STORE_ID, getStoreBU());

        return parameterMap;
    }

    private String getStoreBU() {
        // Falls back to 10145 when getCustomerStoreBu has no value, and returns the number as its
        // decimal string.
        return String.valueOf(customerStoreManager.getCustomerStoreBu().or(10145));
    }

}
