package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.service.MobileWeblabDomain;

import java.util.Map;

/**
 * What a weblab client tells the service about the application, and the weblabs it has registered
 * with their default treatments.
 */
public interface IMobileWeblabClientAttributes {

    String getIdentifier();

    String getApplicationName();

    String getApplicationVersion();

    MobileWeblabOS getOSName();

    String getOSVersion();

    /**
     * @return further attributes sent with each request, by name
     */
    Map<String, String> getClientAttributes();

    MobileWeblabDomain getDomain();

    /**
     * @return weblab name to its default treatment
     */
    Map<String, String> getWeblabs();
}
