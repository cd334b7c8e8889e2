package com.janrain.android.engage.types;

/**
 * Stand-in for Janrain Engage's {@code JRActivityObject} (the Janrain sign-in SDK is not served):
 * what a social publish shares, an action text and a link.
 */
public class JRActivityObject {

    private final String action;
    private final String url;

    public JRActivityObject(String action, String url) {
        this.action = action;
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }
}
