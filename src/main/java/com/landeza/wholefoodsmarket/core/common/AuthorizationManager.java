/*
 * Grants anonymous access only while no one is signed in. It asks the Janrain helper at every
 * call, so the answer follows sign-in and sign-out without any stored state.
 */
package com.landeza.wholefoodsmarket.core.common;

import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;

/**
 * What the user may do: a user who is not signed in has anonymous access only.
 */
public final class AuthorizationManager {

    /**
     * Created when the class loads, so every caller gets this same instance.
     */
    private static final AuthorizationManager INSTANCE = new AuthorizationManager();

    private AuthorizationManager() {
    }

    public static AuthorizationManager getAuthorizationManager() {
        return INSTANCE;
    }

    /**
     * @return true while no user is signed in
     */
    public boolean anonymousUserAccess() {
        // Computed at each call rather than cached, so a sign-in is seen by the next call.
        return !WFMJanRainUtil.isUserSignedIn();
    }
}
