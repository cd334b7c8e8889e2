/*
 * Builds the app context cookie value. It gathers the AppContext getters, the MASH config versions
 * and the OS release into a JSON object, then URL-encodes the object's text. The remote inspector
 * entry appears only when the app context turns it on.
 */
package com.amazon.mobile.mash.appcontext;

import android.content.Context;
import android.os.Build;

import com.amazon.mobile.mash.constants.MASHConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The value of the app context cookie: the app context as JSON, URL-encoded so it can stand in a
 * cookie.
 */
public class AppContextCookie {
    private final AppContext mAppContext;

    public AppContextCookie(final AppContext appContext) {
        mAppContext = appContext;
    }

    public String getCookieValue(final Context context) {
        final JSONObject json = new JSONObject();
        try {
            json.put("schemaVersion", MASHConfig.APP_CONTEXT_SCHEMA_VERSION);
            json.put("mashVersion", MASHConfig.MASH_API_VERSION);
            // A null from a getter leaves its key out, since JSONObject.put with a null value
            // removes the key.
            json.put("appName", mAppContext.getAppName());
            json.put("appVersion", mAppContext.getAppVersion());
            json.put("appRevision", mAppContext.getAppRevisionNumber(context));
            json.put("os", mAppContext.getOSName());
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("deviceSerial", mAppContext.getDeviceDmsSerialNumber());
            json.put("deviceType", mAppContext.getDeviceDmsDeviceType());
            if (mAppContext.getDebugWeinreServerSatus()) {
                // Host "devbox" with port 8080 gives "weinre":"devbox:8080".
                json.put("weinre", mAppContext.getDebugWeinreServerHost() + ":"
                        + mAppContext.getDebugWeinreServerPort());
            }
            // Encoding as UTF-8 makes the JSON's quotes, braces and commas fit in a cookie; for
            // example, '{' becomes %7B.
            return URLEncoder.encode(json.toString(), "UTF-8");
        } catch (final JSONException | UnsupportedEncodingException e) {
            // Neither exception is expected with these inputs, so they are rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
