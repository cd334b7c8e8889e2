/*
 * An immutable pair of a plugin service name and an action name. For example, service "Camera" and
 * action "open" print as Camera.open.
 */
package com.amazon.mobile.mash.api;

/**
 * A plugin action a page calls: the service (plugin) name and the action name.
 */
public final class ActionName {
    private final String mService;
    private final String mAction;

    public ActionName(final String service, final String action) {
        mService = service;
        mAction = action;
    }

    public String getService() {
        return mService;
    }

    public String getAction() {
        return mAction;
    }

    /** @return "service.action" */
    @Override
    public String toString() {
        // Nothing is checked, so a null part prints as "null".
        return mService + "." + mAction;
    }
}
