/*
 * Turns the path, method, parameters and body an API class supplies into an OkHttp call, then
 * sends it either blocking through execute or queued through executeAsync. Both paths read the
 * whole body through handleResponse, which maps HTTP errors to ApiException with the code and
 * decodes JSON with the shared Gson. Authentication schemes live in a map keyed by name and are
 * applied while each call is built, so a credential set on a scheme reaches every later call. The
 * base path is read from a system property when the client is created and can be changed
 * afterwards.
 */
package com.landeza.wholefoodsmarket.client.mas;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.landeza.wholefoodsmarket.client.mas.auth.Authentication;
import com.landeza.wholefoodsmarket.client.mas.auth.HttpBearerAuth;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * HTTP client of the MAS APIs: builds each request from the path and parameters an API class gives,
 * sends it with OkHttp and decodes the JSON body with Gson.
 */
public class ApiClient {

    /**
     * System property with the base path of the APIs; runs and tests point it at local
     * replacements.
     */
    public static final String BASE_PATH_PROPERTY = "mas.url";

    /**
     * Media type preferred for both Accept and Content-Type whenever it is offered.
     */
    private static final String JSON = "application/json";

    /**
     * Read once per instance at construction; a later change to the property does not reach
     * existing clients, so use setBasePath for those.
     */
    private String basePath = System.getProperty(BASE_PATH_PROPERTY, "https://backend.example");
    /**
     * Filled only by the constructor; lookups of unknown names give null, and buildCall skips
     * those.
     */
    private final Map<String, Authentication> authentications = new HashMap<>();
    /**
     * One OkHttp client per ApiClient, so all its calls share its connection pool and settings.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * nullSafe wraps the adapter so that JSON null reads as a null date and a null date writes as
     * JSON null, which keeps null out of read and write.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(OffsetDateTime.class, new OffsetDateTimeTypeAdapter().nullSafe())
            .create();

    public ApiClient() {
        // The only scheme set up; its token stays unset until a caller gets it through
        // getAuthentication and sets a token on it.
        authentications.put("loginWithAmazon", new HttpBearerAuth("Bearer"));
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public Authentication getAuthentication(String authName) {
        return authentications.get(authName);
    }

    /**
     * Escapes a value for a path segment.
     */
    public String escapeString(String str) {
        try {
            // URLEncoder follows form encoding and turns spaces into +; replacing them gives
            // path-style %20, e.g. "a b" becomes "a%20b", while a literal + was already encoded as
            // %2B and is left untouched.
            return URLEncoder.encode(str, "utf8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Not reached with utf8, which every Java runtime supports; the raw text would go out
            // unescaped.
            return str;
        }
    }

    /**
     * @return JSON when it is among the accepted types, else all of them; null for none
     */
    public String selectHeaderAccept(String[] accepts) {
        if (accepts.length == 0) {
            return null;
        }
        // e.g. {"text/plain","application/json"} gives application/json, and
        // {"text/plain","text/csv"} gives "text/plain,text/csv".
        return Arrays.asList(accepts).contains(JSON) ? JSON : String.join(",", accepts);
    }

    /**
     * @return JSON when it is among the types or none is given, else the first
     */
    public String selectHeaderContentType(String[] contentTypes) {
        if (contentTypes.length == 0 || Arrays.asList(contentTypes).contains(JSON)) {
            return JSON;
        }
        // e.g. {"text/plain","application/xml"} gives text/plain.
        return contentTypes[0];
    }

    /**
     * Builds the call of a request. Authentication schemes not set up on this client are skipped;
     * form parameters are not supported.
     */
    public Call buildCall(String path, String method, List<Pair> queryParams, List<Pair> collectionQueryParams,
                          Object body, Map<String, String> headerParams, Map<String, String> cookieParams,
                          Map<String, Object> formParams, String[] authNames, ApiCallback callback)
            throws ApiException {
        // Copied so that the auth schemes and the collection parameters do not change the caller's
        // list; the header and cookie maps, by contrast, are changed in place.
        final List<Pair> allQueryParams = new ArrayList<>(queryParams);
        allQueryParams.addAll(collectionQueryParams);
        for (String authName : authNames) {
            final Authentication authentication = authentications.get(authName);
            // Unknown names are ignored, so a request naming a scheme this client lacks is sent
            // without it.
            if (authentication != null) {
                authentication.applyToParams(allQueryParams, headerParams, cookieParams);
            }
        }

        // Plain concatenation: when path starts with a slash, basePath should not end with one, or
        // the URL gets a double slash.
        final HttpUrl baseUrl = HttpUrl.parse(basePath + path);
        // HttpUrl.parse gives null for text it cannot read as an http or https URL.
        if (baseUrl == null) {
            throw new ApiException("Invalid URL " + basePath + path);
        }
        final HttpUrl.Builder url = baseUrl.newBuilder();
        for (Pair param : allQueryParams) {
            // A null value drops the parameter entirely rather than sending it empty.
            if (param.getValue() != null) {
                url.addQueryParameter(param.getName(), param.getValue());
            }
        }

        final Request.Builder request = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> header : headerParams.entrySet()) {
            // header replaces any earlier value of the same name, so each name is sent once.
            request.header(header.getKey(), header.getValue());
        }
        final List<String> cookies = new ArrayList<>();
        for (Map.Entry<String, String> cookie : cookieParams.entrySet()) {
            cookies.add(cookie.getKey() + "=" + cookie.getValue());
        }
        if (!cookies.isEmpty()) {
            // All cookies go in one header, e.g. a=1 and b=2 become "a=1; b=2"; the map's
            // iteration order decides their order.
            request.header("Cookie", String.join("; ", cookies));
        }

        RequestBody requestBody = null;
        if (body != null) {
            // The body is serialized with the same Gson that decodes responses, so dates are
            // written in the adapter's ISO form; its media type is taken from the Content-Type
            // header parameter.
            requestBody = RequestBody.create(MediaType.parse(headerParams.get("Content-Type")), gson.toJson(body));
        } else if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
            requestBody = RequestBody.create(MediaType.parse(headerParams.get("Content-Type")), "");
        }
        // The call is only built here; nothing is sent until execute or executeAsync runs it.
        return httpClient.newCall(request.method(method, requestBody).build());
    }

    /**
     * Sends the call and decodes the body of its response as the given type (none for a null type).
     *
     * @throws ApiException with the status code for an HTTP error; ApiNoConnectionException when no
     *                      response came; ApiDecodeException for a body that does not decode
     */
    public <T> ApiResponse<T> execute(Call call, Type returnType) throws ApiException {
        // try-with-resources closes the response whether decoding succeeds or throws.
        try (Response response = call.execute()) {
            return new ApiResponse<>(this.<T>handleResponse(response, returnType));
        } catch (IOException e) {
            // Covers both a failed exchange and an error while reading the body inside
            // handleResponse.
            throw new ApiNoConnectionException(e);
        }
    }

    /**
     * Queues the call and reports through callback on OkHttp's thread; a network failure gives
     * status 0 and null headers.
     */
    public <T> void executeAsync(Call call, final Type returnType, final ApiCallback<T> callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(new ApiNoConnectionException(e), 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Headers are taken before the body is read and the response closed.
                final Map<String, List<String>> headers = response.headers().toMultimap();
                final T result;
                try {
                    result = handleResponse(response, returnType);
                } catch (ApiException e) {
                    callback.onFailure(e, response.code(), headers);
                    return;
                } catch (IOException e) {
                    callback.onFailure(new ApiNoConnectionException(e), response.code(), headers);
                    return;
                } finally {
                    // Closes the response on every path; the body was already read into a string,
                    // so the decoded result stays usable.
                    response.close();
                }
                // Runs outside the try, so an exception thrown by onSuccess is not turned into an
                // onFailure call.
                callback.onSuccess(result, response.code(), headers);
            }
        });
    }

    private <T> T handleResponse(Response response, Type returnType) throws ApiException, IOException {
        // Read in full before the status check so that the error message can include the server's
        // text.
        final String body = response.body() == null ? null : response.body().string();
        // isSuccessful means a 2xx code; anything else, e.g. 404, becomes an ApiException with
        // code 404.
        if (!response.isSuccessful()) {
            throw new ApiException("HTTP " + response.code() + " " + response.message() + ": " + body,
                    response.code());
        }
        // e.g. a 204 with no content, or a call with no return type, yields null rather than a
        // parse error.
        if (returnType == null || body == null || body.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(body, returnType);
        } catch (JsonParseException | DateTimeException e) {
            throw new ApiDecodeException(e);
        }
    }

    /**
     * Dates as ISO-8601 text with an offset, e.g. 2020-11-26T00:00Z.
     */
    private static class OffsetDateTimeTypeAdapter extends TypeAdapter<OffsetDateTime> {
        @Override
        public void write(JsonWriter out, OffsetDateTime date) throws IOException {
            // Writes the offset as given, without converting it to UTC.
            out.value(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(date));
        }

        @Override
        public OffsetDateTime read(JsonReader in) throws IOException {
            // Bad text throws DateTimeException, which handleResponse reports as a decode failure.
            return OffsetDateTime.parse(in.nextString(), DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        }
    }
}
