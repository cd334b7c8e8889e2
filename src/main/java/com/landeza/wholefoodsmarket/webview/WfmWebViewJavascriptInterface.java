/*
 * Exposes methods to page JavaScript in a WebView and answers back by evaluating JavaScript on
 * that view. changeStore posts a store-selector event on the event bus and records a clickstream
 * metric. addToList parses a JSON message and calls the page's window.addItemToShoppingList. When
 * that call returns, it records success or failure, reports the outcome through
 * sendAddToListStatus and records a clickstream metric. Metrics and log lines are keyed or
 * prefixed by pageType, and the store BU comes from the customer store manager with a fixed
 * fallback.
 */
package com.landeza.wholefoodsmarket.webview;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.minerva.ErrorValue;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaLogType;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaMetrics;
import com.landeza.wholefoodsmarket.react.WFMReactArguments;
import com.landeza.wholefoodsmarket.react.WritableMap;
import com.landeza.wholefoodsmarket.store.CustomerStoreManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WfmWebViewJavascriptInterface {

    private static final Logger LOGGER = LoggerFactory.getLogger(WfmWebViewJavascriptInterface.class);

    private static final String EVENT_ADD_ITEM = "AddProductItem";
    private static final String CLICK_EVENT_TYPE = "clickEventType";
    private static final String DEFAULT_ASIN = "Unknown";
    private static final String DEFAULT_ITEM_NAME = "Unknown";
    private static final String ITEM_ASIN = "itemASIN";
    private static final String ITEM_NAME = "name";
    private static final String ITEM_SCANCODE = "itemScancode";
    private static final String ITEM_STORE_ID = "itemStoreId";
    /**
     * Template for the call that reports an add-to-list result: the page gets a JavaScript string
     * literal holding JSON text with the name and status, so the name has to be escaped twice (see
     * escapeForStatusJson).
     */
    private static final String ADD_TO_LIST_STATUS = "Native.addToListStatus(\"{\\\"name\\\":\\\"%s\\\",\\\"status\\\":\\\"%s\\\"}\");";

    private WebView webView;
    private EventBus eventBus;
    private WFMReactArguments reactArguments;
    private WFMApplication application;
    private CustomerStoreManager customerStoreManager;
    private WfmMinervaManager minervaManager;
    /**
     * Prefix for log lines and key for picking the add-to-list metric from
     * WfmMinervaMetrics.PageType_To_AddItemToList.
     */
    private String pageType;


    public WfmWebViewJavascriptInterface(WebView webView, EventBus eventBus, WFMReactArguments reactArguments, WFMApplication application, CustomerStoreManager customerStoreManager, String pageType, WfmMinervaManager minervaManager) {
        this.webView = webView;
        this.eventBus = eventBus;
        this.reactArguments = reactArguments;
        this.application = application;
        this.customerStoreManager = customerStoreManager;
        this.pageType = pageType;
        this.minervaManager = minervaManager;
    }

    @JavascriptInterface
    public void changeStore() {
        LOGGER.debug(pageType + "WebView JavascriptInterface changeStore() invoked");
        // Opening the selector is left to whatever subscribes to this event on the bus; the metric
        // carries the current store BU.
        eventBus.post(new Events.LaunchStoreSelectorEvent());
        minervaManager.recordClickStreamMetric(pageType, getStoreBU(), "LaunchStoreSelector");
    }

    @JavascriptInterface
    public void addToList(String message) {
        LOGGER.debug(pageType + "WebView JavascriptInterface addToList() invoked");
        // The attempt is counted before parsing, so malformed messages are counted as well.
        minervaManager.recordCounter(WfmMinervaMetrics.PageType_To_AddItemToList.get(pageType));
        try {
            // Throws JSONException when the message is not a JSON object or lacks itemASIN or
            // name; the catch below then reports an Unknown item.
            JSONObject parameters = new JSONObject(message);
            final String strippedSku = parameters.getString(ITEM_ASIN);
            final String name = parameters.getString(ITEM_NAME);
            // JSONObject.quote yields a double-quoted, escaped string, so the name reaches the
            // page as one string argument even if it contains quotes.
            final String jsCall = String.format("window.addItemToShoppingList(%s)", JSONObject.quote(name));
            // Bridge methods are invoked off the WebView's thread, and evaluateJavascript must run
            // on it, so the call is posted to the view.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            boolean status = false;
                            // evaluateJavascript returns the script's result as JSON text, so a
                            // null or undefined return arrives as the string "null"; only another
                            // value counts as success.
                            if(value != null && !value.equals("null")) {
                                status = true;
                                minervaManager.recordError(WfmMinervaMetrics.PageType_To_AddItemToList.get(pageType), ErrorValue.succeeded);
                                LOGGER.debug(pageType + "WebView addItemToShoppingList result: " + value);
                            } else {
                                minervaManager.recordError(WfmMinervaMetrics.PageType_To_AddItemToList.get(pageType), ErrorValue.failed);
                                minervaManager.log(WfmMinervaMetrics.PageType_To_AddItemToList.get(pageType).getMethodName(), WfmMinervaLogType.error,"addItemToShoppingList returned null");
                            }
                            // This runs only after the page call finishes, so the reported status
                            // reflects its actual return value.
                            sendAddToListStatus(name, status , null);
                            minervaManager.recordClickStreamMetric(pageType, strippedSku, "AddItemToList");
                        }
                    });
                }
            });
        } catch (Exception e) {
            minervaManager.recordError(WfmMinervaMetrics.PageType_To_AddItemToList.get(pageType), ErrorValue.failed);
            minervaManager.log(WfmMinervaMetrics.PageType_To_AddItemToList.get(pageType).getMethodName(), WfmMinervaLogType.error, e.getMessage());
            sendAddToListStatus(DEFAULT_ITEM_NAME, false, null);
            minervaManager.recordClickStreamMetric(pageType, DEFAULT_ASIN, "AddItemToList");
        }
    }

    /**
     * Posts the status script to the WebView's thread; callback receives the script's result and
     * is null in both calls from addToList.
     */
    public void sendAddToListStatus(String name, boolean status, ValueCallback<String> callback) {
        final String js = String.format(ADD_TO_LIST_STATUS, escapeForStatusJson(name), status ? "true" : "false");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, callback);
                LOGGER.debug(pageType + "WebView JavascriptInterface JS call: " + js);
            }
        });
    }

    /**
     * Escapes the name for JSON text that itself sits inside a JavaScript string literal. quote
     * adds JSON escapes and surrounding quotes, the quotes are cut off, then backslashes and
     * quotes are escaped again for the literal. Backslashes go first so the ones added for quotes
     * are not doubled. Example: the name a"b becomes a\"b after quoting and trimming, then a\\\"b;
     * the literal reads back as a\"b and the page's JSON parse as a"b.
     */
    private static String escapeForStatusJson(String value) {
        String json = JSONObject.quote(value);
        json = json.substring(1, json.length() - 1);
        return json.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Copies name, clickEventType, itemASIN and itemScancode from the message and adds the current
     * store BU as itemStoreId; getString throws JSONException if any of the four keys is missing.
     */
    private WritableMap getParameterMap(JSONObject parameters) throws JSONException {
        WritableMap parameterMap = reactArguments.createMap();
        parameterMap.putString(ITEM_NAME, parameters.getString(ITEM_NAME));
        parameterMap.putString(CLICK_EVENT_TYPE, parameters.getString(CLICK_EVENT_TYPE));
        parameterMap.putString(ITEM_ASIN, parameters.getString(ITEM_ASIN));
        parameterMap.putString(ITEM_SCANCODE, parameters.getString(ITEM_SCANCODE));
        parameterMap.putString(ITEM_STORE_ID, getStoreBU());
        return parameterMap;
    }

    /**
     * Returns the customer's store BU as text, or 10145 when getCustomerStoreBu holds no value.
     */
    private String getStoreBU() {
        int storeBu = customerStoreManager.getCustomerStoreBu().or(10145);
        return String.valueOf(storeBu);
    }

}
