/*
 * Wraps one Volley request queue, created with the application context on the first getInstance
 * call and reused after that. Every overload builds a HeaderRequest or ConsumerRequest. These put
 * the token into the URL, return the caller's headers and encode the body as UTF-8. The overloads
 * differ only in method, content type and how the outcome reaches the caller.
 */
package com.landeza.wholefoodsmarket.core.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the app's requests to its services on one Volley queue. A request's map holds its header
 * values; a ":aat" in a URL stands for the user's API access token (the two-step sign-in token).
 * Without a body a request is a GET; a body is sent as JSON, or as it is with the raw body type.
 */
public class WFMAPIManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMAPIManager.class);

    private static final String ACCESS_TOKEN_PLACEHOLDER = ":aat";
    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";

    private static WFMAPIManager instance;

    private final Context context;
    private final RequestQueue requestQueue;

    private WFMAPIManager(Context context) {
        // The application context outlives any activity, so the singleton holds no screen.
        this.context = context.getApplicationContext();
        this.requestQueue = Volley.newRequestQueue(this.context);
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static synchronized WFMAPIManager getInstance(Context context) {
        if (instance == null) {
            instance = new WFMAPIManager(context);
        }
        return instance;
    }

    /** The queue all requests go through (the image loader shares it). */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void invokeStringRequest(String url, IWFMServiceConsumer consumer) {
        // Sends a GET with no extra headers.
        invokeStringRequest(url, null, null, consumer);
    }

    public void invokeStringRequest(String url, Map<String, String> headers, String body,
            IWFMServiceConsumer consumer) {
        // The method follows the body alone: null means GET, and any other value, even "", means
        // POST.
        invokeStringRequest(body == null ? Request.Method.GET : Request.Method.POST, url, headers, body,
                consumer);
    }

    /**
     * @param method a {@link Request.Method}, e.g. 2 for PUT
     */
    public void invokeStringRequest(int method, String url, Map<String, String> headers, String body,
            IWFMServiceConsumer consumer) {
        requestQueue.add(new ConsumerRequest(method, url, headers, body, JSON_CONTENT_TYPE, consumer));
    }

    /**
     * Sends the body as it is (form-encoded), e.g. for the token exchange of the two-step sign-in.
     */
    public void invokeStringRequestWithRawBodyType(String url, Map<String, String> headers, String body,
            IWFMServiceConsumer consumer) {
        // Always a POST, whatever the body.
        requestQueue.add(new ConsumerRequest(Request.Method.POST, url, headers, body, FORM_CONTENT_TYPE,
                consumer));
    }

    /**
     * The listener gets the answer; a failure is only logged.
     */
    public void invokeStringRequest(String url, Map<String, String> headers, String body,
            Response.Listener<String> listener) {
        // The caller is never told of a failure; it only goes to the log.
        requestQueue.add(new HeaderRequest(body == null ? Request.Method.GET : Request.Method.POST, url,
                headers, body, JSON_CONTENT_TYPE, listener,
                error -> LOGGER.warn("Request to {} failed: {}", url, error.toString())));
    }

    public void invokeStringRequest(String url, Map<String, String> headers, String body,
            ResponseListener<String> listener) {
        // The failure text is the error's message, or the string "null" when the error has none.
        requestQueue.add(new HeaderRequest(body == null ? Request.Method.GET : Request.Method.POST, url,
                headers, body, JSON_CONTENT_TYPE, listener::onSuccess,
                error -> listener.onFailure(String.valueOf(error.getMessage()))));
    }

    private String withAccessToken(String url) {
        // A URL without the placeholder is returned as it is, and preferences are not read.
        if (!url.contains(ACCESS_TOKEN_PLACEHOLDER)) {
            return url;
        }
        // String.replace swaps every occurrence, so "/lists/:aat/items" becomes "/lists/" plus the
        // token plus "/items".
        return url.replace(ACCESS_TOKEN_PLACEHOLDER,
                WFMPreferencesUtils.getInstance(context).getTwoStepToken());
    }

    /**
     * A string request with the given header values and body.
     */
    private class HeaderRequest extends StringRequest {
        private final Map<String, String> headers;
        private final String body;
        private final String contentType;

        HeaderRequest(int method, String url, Map<String, String> headers, String body, String contentType,
                Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // The token is put in when the request is built, so the URL carries the token saved at
            // that moment.
            super(method, withAccessToken(url), listener, errorListener);
            // A null map becomes an empty one, so getHeaders returns a map in every case.
            this.headers = headers == null ? new HashMap<String, String>() : headers;
            this.body = body;
            this.contentType = contentType;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return contentType;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // Encoded as UTF-8 to match the charset of both content types. A null body means the
            // request sends none.
            return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * A request whose consumer is told the whole network response too.
     */
    private class ConsumerRequest extends HeaderRequest {
        private final IWFMServiceConsumer consumer;

        ConsumerRequest(int method, String url, Map<String, String> headers, String body, String contentType,
                IWFMServiceConsumer consumer) {
            // Success and failure go straight to the consumer's methods; the consumer also gets
            // the raw response below.
            super(method, url, headers, body, contentType, consumer::onRequestSuccess,
                    consumer::onRequestFailure);
            this.consumer = consumer;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Runs before parsing, on Volley's network thread, so the consumer sees the status and
            // headers before onRequestSuccess.
            consumer.onNetworkResponse(response);
            return super.parseNetworkResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            LOGGER.debug("Request to {} failed: {}", getUrl(), error.toString());
            // The base class hands the error to the error listener, which here is the consumer's
            // onRequestFailure.
            super.deliverError(error);
        }
    }
}
