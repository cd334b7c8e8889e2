package com.amazon.mobile.mash.handlers;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.amazon.mobile.mash.util.MASHLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Handling URLs in the form of
 *
 * https://app.local/assets/a/b/file.jpg
 *
 * MASH will return the resource by passing the path after "assets/" to AssetManager#open.
 *
 * https://app.local/files/a/b/file.jpg
 *
 * MASH will return the resource by opening the path after "files/" as a file in the app's files
 * folder; a path that leads out of that folder is not served.
 *
 * MASH uses the `mimeType` query parameter to specify what mime type to send over the wire,
 * defaulting to "application/octet-stream".
 *
 * Note: MASH does not currently have a whitelist of which assets can be loaded.
 */
public class LocalAssetHandler extends WebResourceHandler {

    private static final String TAG = LocalAssetHandler.class.getSimpleName();
    private static final String PREFIX = "https://app.local/";
    private static final String ASSETS = "assets/";
    private static final String FILES = "files/";

    @Override
    WebResourceResponse handlePackage(UrlWebviewPackage uwp) {
        MASHLog.v(TAG, "Handling " + uwp.getUrl());
        Uri uri = Uri.parse(uwp.getUrl());

        String path = uri.getPath().substring(1);
        String mimeType = null;
        Map<String, String> responseHeaders = null;

        try {
            InputStream content = null;
            if (path.startsWith(ASSETS)) {
                String assetPath = path.substring(ASSETS.length());
                content = uwp
                        .getWebView()
                        .getContext()
                        .getResources()
                        .getAssets()
                        .open(assetPath);
            } else if (path.startsWith(FILES)) {
                File filesDir = uwp.getWebView().getContext().getFilesDir().getCanonicalFile();
                File file = new File(filesDir, path.substring(FILES.length())).getCanonicalFile();
                if (!file.getPath().startsWith(filesDir.getPath() + File.separator)) {
                    throw new FileNotFoundException(path + " is outside the files folder");
                }
                content = new FileInputStream(file);
            } else {
                MASHLog.v(TAG, "Unexpected path " + path);
            }

            mimeType = uri.getQueryParameter("mimeType");
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }

            responseHeaders = new HashMap<>();
            responseHeaders.put(
                    "Cache-Control",
                    "max-age=31556926"
            );

            responseHeaders.put(
                    "Access-Control-Allow-Origin",
                    "*"
            );

            return new WebResourceResponse(
                    mimeType,
                    null, // content encoding
                    200, // HTTP status code
                    "OK",
                    responseHeaders,
                    content
            );
        } catch (IOException e) {
            MASHLog.v(TAG, "Failed to load resource " + uri, e);
        }

        return null;
    }

    @Override
    boolean shouldHandlePackage(UrlWebviewPackage uwp) {
        return uwp.getUrl().startsWith(PREFIX);
    }
}
