/*
 * Base for service consumers that log: subclasses supply only the success handling. Answer status
 * codes go to debug and failures to warn, both tagged with the name passed to the constructor.
 */
package com.landeza.wholefoodsmarket.core.sageapi;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A consumer that acts only on a successful answer: the status of each answer and any failure go
 * to the log under the request's name.
 */
public abstract class LoggingServiceConsumer implements IWFMServiceConsumer {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingServiceConsumer.class);

    private final String requestName;

    protected LoggingServiceConsumer(String requestName) {
        this.requestName = requestName;
    }

    @Override
    public void onNetworkResponse(NetworkResponse response) {
        LOGGER.debug("{} answered with status {}", requestName, response.statusCode);
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        // String.valueOf lets a null error still be logged.
        LOGGER.warn("{} failed: {}", requestName, String.valueOf(error));
    }
}
