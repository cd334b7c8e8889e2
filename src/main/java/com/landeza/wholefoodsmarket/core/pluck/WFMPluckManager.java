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

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMPluckManager.class);

    static final String COMMUNITY_URL = "https://api.grocer.example/v2/community";
    static final String TOKEN_HEADER = "pluck_token";

    private static WFMPluckManager instance;

    private final RequestQueue requestQueue;
    private final Gson gson = new Gson();

    private WFMPluckManager() {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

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
        final byte[] photo;
        try {
            photo = Files.readAllBytes(new File(photoPath).toPath());
        } catch (IOException e) {
            LOGGER.warn("Photo {} not read", photoPath, e);
            listener.onResponse(null);
            return;
        }
        String url = Uri.parse(COMMUNITY_URL + "/photos").buildUpon()
                .appendQueryParameter("description", description)
                .appendQueryParameter("upload_method", uploadMethod)
                .build().toString();
        requestQueue.add(new CommunityRequest(Request.Method.POST, url, null,
                response -> listener.onResponse(parse(response, ResponseFoodieUploadPhotos.class)), errorListener) {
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

    public void retrievePhotosForRecipe(String token, String recipeId, int count,
            final Response.Listener<ResponsePlucks> listener) {
        requestQueue.add(new CommunityRequest(Request.Method.GET, photosUrl(recipeId, count), token,
                response -> listener.onResponse(parse(response, ResponsePlucks.class)),
                error -> {
                    LOGGER.warn("Photos of recipe {} not read: {}", recipeId, String.valueOf(error));
                    listener.onResponse(null);
                }));
    }

    /** The handler gets the answer as a {@link ResponsePlucks}. */
    public void retrievePhotosForRecipe(String token, String recipeId, int count, WFMPluckResponseHandler handler) {
        requestQueue.add(new CommunityRequest(Request.Method.GET, photosUrl(recipeId, count), token,
                response -> handler.onRequestSuccess(parse(response, ResponsePlucks.class)),
                error -> handler.onRequestFailure(error)));
    }

    /** The handler gets the ratings as a JSON object. */
    public void retrieveRatingsForRecipe(String recipeId, String token, WFMPluckResponseHandler handler) {
        requestQueue.add(new CommunityRequest(Request.Method.GET, COMMUNITY_URL + "/recipes/" + recipeId + "/ratings",
                token, response -> handleJson(response, handler), error -> handler.onRequestFailure(error)));
    }

    public void submitRatingForRecipe(String recipeId, String token, int rating, WFMPluckResponseHandler handler) {
        final String body = "{\"rating\":" + rating + "}";
        requestQueue.add(new CommunityRequest(Request.Method.POST, COMMUNITY_URL + "/recipes/" + recipeId + "/ratings",
                token, response -> handleJson(response, handler), error -> handler.onRequestFailure(error)) {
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

    /** The handler gets the count as a JSON object. */
    public void retrieveTotalCommentsForRecipe(String token, String recipeId, WFMPluckResponseHandler handler) {
        requestQueue.add(new CommunityRequest(Request.Method.GET,
                COMMUNITY_URL + "/recipes/" + recipeId + "/comments/count", token,
                response -> handleJson(response, handler), error -> handler.onRequestFailure(error)));
    }

    private static String photosUrl(String recipeId, int count) {
        return COMMUNITY_URL + "/recipes/" + recipeId + "/photos?count=" + count;
    }

    private <T> T parse(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            LOGGER.warn("Unreadable community answer: {}", json, e);
            return null;
        }
    }

    private static void handleJson(String response, WFMPluckResponseHandler handler) {
        try {
            handler.onRequestSuccess(new JSONObject(response));
        } catch (JSONException e) {
            handler.onRequestFailure(e);
        }
    }

    /**
     * A community call: the token goes as a header; the answer is read as UTF-8 text.
     */
    private static class CommunityRequest extends StringRequest {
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
