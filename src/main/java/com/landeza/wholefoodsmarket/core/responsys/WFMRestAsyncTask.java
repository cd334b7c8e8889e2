/*
 * Performs one SOAP POST on a background thread and reports the outcome to a delegate on the main
 * thread. doInBackground builds the connection from the request's body and cookie, then records
 * status, content type, raw body and any returned JSESSIONID in a WFMResponse. It also pulls
 * sessionId and faultstring out of the envelope with WFMParser. onPostExecute picks the delegate
 * callback from two fields: any fault or message means failure. Like any AsyncTask, an instance
 * can be executed only once.
 */
package com.landeza.wholefoodsmarket.core.responsys;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One call of the Responsys service off the main thread: executed with the SOAP action and the
 * access token, it posts the request's envelope (with its JSESSIONID cookie) and hands the
 * delegate the response: its status, text, session id and JSESSIONID, or the fault it reports.
 */
public class WFMRestAsyncTask extends AsyncTask<String, Void, WFMResponse> {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMRestAsyncTask.class);

    /**
     * Applies to both connecting and reading, so a stalled call ends in an IOException after 30
     * seconds in either phase.
     */
    private static final int TIMEOUT_MS = 30000;

    private final WFMRequest request;
    private final WFMDelegate delegate;

    public WFMRestAsyncTask(WFMRequest request, WFMDelegate delegate) {
        this.request = request;
        this.delegate = delegate;
    }

    @Override
    protected WFMResponse doInBackground(String... actionAndToken) {
        String action = actionAndToken[0];
        // The token argument is optional; without it an empty access-token header is sent.
        String accessToken = actionAndToken.length > 1 ? actionAndToken[1] : "";
        WFMResponse response = new WFMResponse();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(WFMResponsysConstants.WFM_BASE_URL
                    + WFMResponsysConstants.WFM_BASE_PATH).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty(WFMResponsysConstants.SOAPACTION, action);
            connection.setRequestProperty(WFMResponsysConstants.CONTENT_TYPE, WFMResponsysConstants.CONTENT_TYPE_XML);
            connection.setRequestProperty(WFMResponsysConstants.ACCESS_TOKEN, accessToken);
            // The cookie is added only when the request carries a session id, e.g. abc gives
            // Cookie: JSESSIONID=abc.
            if (!WFMResponsysUtils.isNullOrEmpty(request.getStrJsessionsId())) {
                connection.setRequestProperty("Cookie", "JSESSIONID=" + request.getStrJsessionsId());
            }
            // The body has to be fully written before getResponseCode; try-with-resources closes
            // the stream even if the write throws.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getStrBody().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            response.setStrStatus(String.valueOf(status));
            response.setStrContentType(String.valueOf(connection.getContentType()));
            // HttpURLConnection throws from getInputStream on 4xx and 5xx, so error bodies come
            // from getErrorStream, which is null when the server sent no body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String raw = in == null ? "" : read(in);
            response.setStrRawResponse(raw);
            response.setStrJsessionsId(jsessionId(connection.getHeaderFields()));
            // The envelope is parsed only when there is a body; an empty body leaves session id
            // and fault unset.
            Map<String, String> fields = raw.isEmpty() ? null : new WFMParser(null).readXml(raw, "Envelope");
            if (fields != null) {
                response.setStrSessionId(String.valueOf(fields.getOrDefault("sessionId", "")));
                response.setStrFault(String.valueOf(fields.getOrDefault("faultstring", "")));
            }
            // Either an HTTP error or a fault inside a 200 body sets a message, and that alone
            // makes onPostExecute report failure; e.g. status 500 with no body still fails.
            if (status >= 400 || raw.contains("faultstring")) {
                response.setStrMessage("Responsys " + action + " failed with status " + status);
            }
        } catch (IOException e) {
            LOGGER.warn("Responsys {} not reached", action, e);
            // A network failure sets both message and fault, so the delegate gets onFailure with
            // the exception text.
            response.setStrMessage(String.valueOf(e.getMessage()));
            response.setStrFault("IOException");
        } finally {
            if (connection != null) {
                // Runs on every path, including failures, so the connection is always released.
                connection.disconnect();
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(WFMResponse response) {
        // Both must be empty for success; an envelope without faultstring stores an empty fault,
        // which still counts as success.
        if (WFMResponsysUtils.isNullOrEmpty(response.getStrFault()) && WFMResponsysUtils.isNullOrEmpty(response.getStrMessage())) {
            delegate.onSuccess(response);
        } else {
            delegate.onFailure(response);
        }
    }

    private static String read(InputStream in) throws IOException {
        // Takes ownership of the stream and closes it once drained.
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = input.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
            // Decoding only after all bytes are collected keeps a UTF-8 character split across two
            // 4096-byte reads intact.
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** The JSESSIONID the server set, or "". */
    private static String jsessionId(Map<String, List<String>> headers) {
        List<String> cookies = headers.get(WFMResponsysConstants.COOKIE);
        if (cookies != null) {
            for (String cookie : cookies) {
                // Uses the first header that starts with JSESSIONID=; the value runs to the first
                // ';' or to the end, e.g. JSESSIONID=abc; Path=/ gives abc.
                if (cookie.startsWith("JSESSIONID=")) {
                    int end = cookie.indexOf(';');
                    return cookie.substring("JSESSIONID=".length(), end < 0 ? cookie.length() : end);
                }
            }
        }
        return "";
    }
}
