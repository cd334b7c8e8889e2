package com.landeza.wholefoodsmarket.core.responsys;

/**
 * delegate class which holds the implementation for success/failure scenarios
 */
public interface WFMDelegate {

    /**
     * Receives the parsed response of a successful call.
     */
    void onSuccess(WFMResponse success);

    /**
     * Receives the response of a failed call; the parameter name notwithstanding, it carries the
     * failure data.
     */
    void onFailure(WFMResponse success);
}
