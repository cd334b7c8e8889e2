/*
 * Maps each upload region to a host name and builds the HTTPS upload URL for it. All four
 * constants share one port and one path prefix. getEndpointFromRegion translates a configuration
 * Region into the matching constant.
 */
package com.amazon.mls.core.network;

import com.amazon.mls.core.configuration.Region;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An enum which contains endpoints that can be targeted for sushi file uploads.
 */
public enum SushiEndpoint {
    NA("events-na.example", "na"),
    EU("events-eu.example", "eu"),
    FE("events-fe.example", "fe"),
    CN("events-cn.example", "cn");

    private static final int PORT = 443;
    private static final String PROTOCOL = "https";
    private static final String EVENTS_PREFIX = "/1/events/";

    private String endpoint;
    private String region;

    SushiEndpoint(String sEndpoint, String sRegion) {
        this.endpoint = sEndpoint;
        this.region = sRegion;
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    public String getRegion() {
        return this.region;
    }

    public int getPort() {
        return PORT;
    }

    public String getProtocol() {
        return PROTOCOL;
    }

    /**
     * Example: NA with source group g yields protocol https, NA's host, port 443 and path
     * /1/events/g. The source group is appended unchanged.
     */
    public URL getURL(String sourceGroup) throws MalformedURLException {
        return new URL(PROTOCOL, this.endpoint, PORT, EVENTS_PREFIX + sourceGroup);
    }

    public static SushiEndpoint getEndpointFromRegion(Region region) {
        switch (region) {
            case NA:
                return NA;
            case EU:
                return EU;
            case FE:
                return FE;
            case CN:
                return CN;
        }

        // Fallback for a region that matches no case; a null region throws NullPointerException at
        // the switch instead.
        return NA;
    }
}
