package com.amazon.mobile.mash.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks permissions through the context's package manager.
 */
public class ContextPermissionChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(final Context context, final String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean hasPermissions(final Context context, final String[] permissions) {
        for (final String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String[] findDeclaredPermissions(final Context context, final String[] permissions) {
        final List<String> declared = new ArrayList<String>();
        try {
            final PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                final List<String> requested = Arrays.asList(info.requestedPermissions);
                for (final String permission : permissions) {
                    if (requested.contains(permission)) {
                        declared.add(permission);
                    }
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            MASHLog.e("ContextPermissionChecker", "Own package not found: " + e.getMessage());
        }
        return declared.toArray(new String[declared.size()]);
    }
}
