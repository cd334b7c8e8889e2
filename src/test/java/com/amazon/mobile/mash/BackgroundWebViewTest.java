/*
 * Checks with Robolectric that the background web view's client answers a request for a local
 * files URL from the app's files folder, comparing the answer's MIME type with the one named in
 * the query and its bytes with the file's.
 */
package com.amazon.mobile.mash;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The background web view's local URLs: https://app.local/files/... is a file of the app's files
 * folder.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWebViewTest {

    @Test
    public void servesAFileOfTheAppsFilesFolder() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The file is written before the view exists, so it is already on disk when the request is
        // intercepted.
        Files.write(new File(context.getFilesDir(), "note.txt").toPath(), "kept".getBytes(UTF_8));
        final BackgroundWebView view = new BackgroundWebView(context);

        // The client's shouldInterceptRequest is called directly with the URL string; nothing is
        // loaded into the view.
        final WebResourceResponse response = shadowOf(view).getWebViewClient()
                .shouldInterceptRequest(view, "https://app.local/files/note.txt?mimeType=text/plain");

        assertEquals("text/plain", response.getMimeType());
        assertEquals("kept", new String(response.getData().readAllBytes(), UTF_8));
    }
}
