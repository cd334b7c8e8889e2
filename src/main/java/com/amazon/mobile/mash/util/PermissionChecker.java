package com.amazon.mobile.mash.util;

import android.content.Context;

/**
 * Answers which Android permissions an app declares and holds.
 */
public interface PermissionChecker {

    boolean hasPermission(Context context, String permission);

    /**
     * @return true if every one of the permissions is granted
     */
    boolean hasPermissions(Context context, String[] permissions);

    /**
     * @return those of the permissions that the app's manifest declares
     */
    String[] findDeclaredPermissions(Context context, String[] permissions);
}
