package com.landeza.wholefoodsmarket.authentication;

/**
 * Implemented by an Activity that provides SSO details (e.g. obtained via SSO bootstrapping).
 */
public interface SsoRequesterActivity {

    /**
     * Retrieves the SsoDetails held by this Activity.
     *
     * @return the SSO details
     */
    SsoDetails getSsoDetails();

    /**
     * Tells the Activity to display a dialog if SSO failed and the user is required to re-authenticate.
     */
    void showSsoFailedDialog();
}
