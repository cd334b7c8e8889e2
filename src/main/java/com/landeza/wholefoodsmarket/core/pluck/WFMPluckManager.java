/*
 * Sends community calls for recipes through one Volley queue that caches nothing: photo upload and
 * reads, the user's rating, rating submission, the comment count and pages of comments. Each call
 * method builds an endpoint under COMMUNITY_URL and wraps it in a CommunityRequest, which adds the
 * token header and decodes the body as UTF-8 text. The method's lambda then parses that text with
 * Gson (photos) or org.json (ratings, comments) and reports to its listener or handler. Rating and
 * comment-count reads share handleJson, where any JSONException becomes onRequestFailure. The
 * queue and the Gson instance are shared by all calls through a lazily built singleton.
 */
package com.landeza.wholefoodsmarket.core.pluck;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls the community service for recipes: photos (read and upload) and ratings (read and submit)
 * and the number of comments. Each call sends the user's community token as a header; answers
 * come on the main thread.
 */
public class WFMPluckManager {

    /**
     * Logs unreadable answers and failed reads; no call method throws to its caller for them.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WFMPluckManager.class);

    /**
     * Base of every endpoint below; paths and query strings are appended to it as plain text.
     */
    public static final String COMMUNITY_URL = "https://api.grocer.example/v2/community";
    /**
     * Name of the request header that carries the community token.
     */
    public static final String TOKEN_HEADER = "pluck_token";

    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static WFMPluckManager instance;

    /**
     * Started in the constructor, so any request added later is dispatched right away.
     */
    private final RequestQueue requestQueue;
    /**
     * Shared by every photo call; parse uses it to map an answer onto a response class.
     */
    private final Gson gson = new Gson();

    /**
     * NoCache means no answer is stored or served again, so each read goes to the network;
     * HurlStack sends requests over HttpURLConnection.
     */
    private WFMPluckManager() {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /**
     * Synchronized so that two threads calling at once still get the same single queue.
     */
    public static synchronized WFMPluckManager getInstance() {
        if (instance == null) {
            instance = new WFMPluckManager();
        }
        return instance;
    }

    /**
     * Uploads a photo (a file path) with its description; uploadMethod says where it came from
     * (e.g. camera or gallery).
     */
    public void uploadPhoto(String photoPath, String description, String uploadMethod,
            final Response.Listener<ResponseFoodieUploadPhotos> listener, Response.ErrorListener errorListener) {
        // The whole file is read into memory before any request is made; the request body returns
        // this array as is.
        final byte[] photo;
        try {
            photo = Files.readAllBytes(new File(photoPath).toPath());
        } catch (IOException e) {
            // A file that can't be read reaches the listener as null, and no request is sent.
            LOGGER.warn("Photo {} not read", photoPath, e);
            listener.onResponse(null);
            return;
        }
        // appendQueryParameter percent-encodes each value, so a description such as "fresh bread"
        // goes out as fresh%20bread.
        String url = Uri.parse(COMMUNITY_URL + "/photos").buildUpon()
                .appendQueryParameter("description", description)
                .appendQueryParameter("upload_method", uploadMethod)
                .build().toString();
        // Unlike the other calls, the token here is read from the stored preferences at the time
        // of the call rather than passed in.
        String token = WFMPreferencesUtils.getInstance(WFMApplication.getContext()).getPluckToken();
        // The Gson result, or null for an unreadable answer, goes to the listener; network errors
        // go to errorListener.
        requestQueue.add(new CommunityRequest(Request.Method.POST, url, token,
                response -> listener.onResponse(parse(response, ResponseFoodieUploadPhotos.class)), errorListener) {
            // The bytes are labelled as JPEG whatever the file holds.
            @Override
            public String getBodyContentType() {
                return "image/jpeg";
            }

            @Override
            public byte[] getBody() {
                return photo;
            }
        });
    }

    /** The listener hears only readable answers; an error or an unreadable answer is logged. */
    public void retrievePhotosForRecipe(String token, String recipeId, int count,
            final Response.Listener<ResponsePlucks> listener) {
        // Unreadable answers are dropped after parsePhotos logs them, so the listener may never be
        // called for a request.
        requestQueue.add(new CommunityRequest(Request.Method.GET, photosUrl(recipeId, count), token,
                response -> {
                    // An answer with a non-zero status code and no data passes parsePhotos and
                    // reaches the listener.
                    ResponsePlucks answer = parsePhotos(response);
                    if (answer != null) {
                        listener.onResponse(answer);
                    }
                },
                error -> LOGGER.warn("Photos of recipe {} not read: {}", recipeId, String.valueOf(error))));
    }

    /** The handler gets a {@code c} holding the number of photos of the answer's posts. */
    public void retrievePhotosForRecipe(String token, String recipeId, int count, WFMPluckResponseHandler handler) {
        // Uses the same photos endpoint and parsing as the listener overload but reports every
        // outcome to the handler.
        requestQueue.add(new CommunityRequest(Request.Method.GET, photosUrl(recipeId, count), token,
                response -> {
                    ResponsePlucks answer = parsePhotos(response);
                    // Any non-zero status code counts as failure, wrapped in a JSONException that
                    // carries the raw answer text.
                    if (answer == null || answer.response.code != 0) {
                        handler.onRequestFailure(new JSONException("No photos of recipe " + recipeId + ": " + response));
                        return;
                    }
                    // Sums images over all posts; e.g. posts with 3 images, 2 images and no
                    // content give 5. A post without content adds nothing.
                    int photos = 0;
                    for (Pluck pluck : answer.data.plucks) {
                        photos += pluck.content == null ? 0 : pluck.content.images.length;
                    }
                    // The photo total goes as the second constructor argument, with 0 and false
                    // for the others.
                    handler.onRequestSuccess(new com.solderex.sdk.d.p.c(0, photos, false));
                },
                error -> handler.onRequestFailure(error)));
    }

    /**
     * The handler gets a {@code c} telling whether the user has rated the recipe; the answer is
     * {@code {"rated_by_user":true|false}}.
     */
    public void retrieveRatingsForRecipe(String recipeId, String token, WFMPluckResponseHandler handler) {
        // The recipe id goes into the path as given; the rated flag goes as the third constructor
        // argument.
        requestQueue.add(new CommunityRequest(Request.Method.GET, COMMUNITY_URL + "/recipes/" + recipeId + "/ratings",
                token, response -> handleJson(response, handler,
                        answer -> new com.solderex.sdk.d.p.c(0, 0, answer.getBoolean("rated_by_user"))),
                error -> handler.onRequestFailure(error)));
    }

    /**
     * The rating is an int, so the body is always a well-formed JSON number; e.g. 4 gives
     * {"rating":4}.
     */
    public void submitRatingForRecipe(String recipeId, String token, int rating, WFMPluckResponseHandler handler) {
        final String body = "{\"rating\":" + rating + "}";
        // The reader returns the parsed JSONObject itself, so the handler gets the whole answer
        // object.
        requestQueue.add(new CommunityRequest(Request.Method.POST, COMMUNITY_URL + "/recipes/" + recipeId + "/ratings",
                token, response -> handleJson(response, handler, answer -> answer), error -> handler.onRequestFailure(error)) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    /** The handler gets a {@code c} holding the count; the answer is {@code {"total":N}}. */
    public void retrieveTotalCommentsForRecipe(String token, String recipeId, WFMPluckResponseHandler handler) {
        // A missing total key makes getInt throw, which handleJson reports as a failure; the count
        // goes as the first constructor argument.
        requestQueue.add(new CommunityRequest(Request.Method.GET,
                COMMUNITY_URL + "/recipes/" + recipeId + "/comments/count", token,
                response -> handleJson(response, handler,
                        answer -> new com.solderex.sdk.d.p.c(answer.getInt("total"), 0, false)),
                error -> handler.onRequestFailure(error)));
    }

    /**
     * Reads a page of the recipe's comments, newest first: {@code count} comments from
     * {@code offset}. The answer is {@code {"total":N,"comments":[{"id","author","created_at"
     * (epoch ms),"text","reported","in_reply_to"}]}}.
     */
    public void retrieveCommentsForRecipe(String token, final String recipeId, final int offset, final int count,
            final PluckRetrieveCommentsArrayListener listener) {
        // offset and count go into the query unchanged; e.g. offset 20 and count 10 ask for the
        // comments from position 20 on.
        requestQueue.add(new CommunityRequest(Request.Method.GET,
                COMMUNITY_URL + "/recipes/" + recipeId + "/comments?offset=" + offset + "&count=" + count, token,
                response -> {
                    try {
                        JSONObject answer = new JSONObject(response);
                        // A missing or non-array comments value yields null, and the loop below
                        // then adds nothing, giving an empty page.
                        org.json.JSONArray items = answer.optJSONArray("comments");
                        java.util.List<com.solderex.sdk.b.r.a_2> comments = new java.util.ArrayList<>();
                        for (int i = 0; items != null && i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            // An absent in_reply_to reads as empty, which maps to a null reply
                            // reference below.
                            String inReplyTo = item.optString("in_reply_to", "");
                            // Only id is required: a comment without it throws and fails the whole
                            // page, while a missing created_at gives the epoch date.
                            comments.add(new com.solderex.sdk.b.r.a_2(item.getString("id"), item.optString("author"),
                                    new java.util.Date(item.optLong("created_at")), item.optString("text"),
                                    new com.solderex.sdk.b.m.a_2(item.optBoolean("reported")),
                                    inReplyTo.isEmpty() ? null : new com.solderex.sdk.b.r.b_2(inReplyTo)));
                        }
                        // Without a total key the page size stands in as the total; e.g. 7
                        // comments and no total give total 7.
                        listener.onSuccess(comments, new PluckPagination(offset, count, answer.optInt("total", comments.size())));
                    } catch (JSONException e) {
                        LOGGER.warn("Unreadable comments of recipe {}: {}", recipeId, response, e);
                        // An unreadable body is reported with status 200, the status of the HTTP
                        // exchange that delivered it.
                        listener.onFailure(new PluckErrorResponse(200, e.getMessage()));
                    }
                },
                error -> listener.onFailure(new PluckErrorResponse(
                        error.networkResponse == null ? 0 : error.networkResponse.statusCode, String.valueOf(error)))));
    }

    /**
     * Shared by both photo reads; e.g. recipe r1 and count 5 give COMMUNITY_URL +
     * "/recipes/r1/photos?count=5".
     */
    private static String photosUrl(String recipeId, int count) {
        return COMMUNITY_URL + "/recipes/" + recipeId + "/photos?count=" + count;
    }

    /**
     * Returns null when Gson throws JsonSyntaxException; callers test for null instead of
     * catching.
     */
    private <T> T parse(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            LOGGER.warn("Unreadable community answer: {}", json, e);
            return null;
        }
    }

    /** A photos answer with its status (and its data on success), else null. */
    private ResponsePlucks parsePhotos(String json) {
        ResponsePlucks answer = parse(json, ResponsePlucks.class);
        // An answer is refused when it has no status block, or when its status is success but it
        // has no data; a failure status with no data is kept.
        if (answer == null || answer.response == null || (answer.response.code == 0 && answer.data == null)) {
            LOGGER.warn("Unreadable photos answer: {}", json);
            return null;
        }
        return answer;
    }

    /** Hands the handler what the reader makes of the JSON answer, or the failure to read it. */
    private static void handleJson(String response, WFMPluckResponseHandler handler, JsonReader reader) {
        try {
            handler.onRequestSuccess(reader.read(new JSONObject(response)));
        } catch (JSONException e) {
            handler.onRequestFailure(e);
        }
    }

    /** What a call hands its handler, made from the JSON answer. */
    private interface JsonReader {
        /**
         * Its result is handed as is to onRequestSuccess.
         */
        Object read(JSONObject answer) throws JSONException;
    }

    /**
     * A community call: the token goes as a header; the answer is read as UTF-8 text.
     */
    private static class CommunityRequest extends StringRequest {
        /**
         * May be null, and then no token header is sent.
         */
        private final String token;

        CommunityRequest(int method, String url, String token, Response.Listener<String> listener,
                Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.token = token;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            if (token != null) {
                headers.put(TOKEN_HEADER, token);
            }
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return Response.success(new String(response.data, StandardCharsets.UTF_8),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
