/*
 * Holds no state: one eagerly built instance forwards each sign-in question to WFMJanRainUtil, so
 * nothing here has to be reset after a sign-in or sign-out.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;

/**
 * The user of the recipe comment screens: whether someone is signed in, asked of the sign-in
 * service (Janrain) at the moment of the call.
 */
public final class UserTable {

    private static final UserTable INSTANCE = new UserTable();

    private UserTable() {
    }

    public static UserTable getInstance() {
        return INSTANCE;
    }

    /** Whether a user is signed in now. */
    public boolean isUserSignedInSync() {
        return WFMJanRainUtil.isUserSignedIn();
    }
}
