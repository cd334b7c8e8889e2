package com.cloudinary;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the Cloudinary Android SDK (cloudinary-android, not served): only the URL building
 * the app uses. The account comes, as in the SDK, from the application's meta-data
 * CLOUDINARY_URL, else from the environment variable of that name, in the form
 * cloudinary://api_key:api_secret@cloud_name; only the cloud name is used.
 */
public class Cloudinary {

    static final String CLOUDINARY_URL = "CLOUDINARY_URL";

    private final String cloudName;

    public Cloudinary(Context context) {
        String url = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                url = info.metaData.getString(CLOUDINARY_URL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            url = null;
        }
        if (url == null) {
            url = System.getenv(CLOUDINARY_URL);
        }
        cloudName = url == null ? null : Uri.parse(url).getHost();
    }

    /**
     * A new URL builder for this account's resources.
     */
    public Url url() {
        return new Url(cloudName);
    }
}
