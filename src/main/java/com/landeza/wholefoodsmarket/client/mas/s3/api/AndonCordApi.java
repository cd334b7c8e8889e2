/*
 * Fetches an andon cord manifest with an HTTP GET whose whole path is the caller's file path, and
 * turns the response body into an AndonCordManifest with Gson. Requests go through the ApiClient
 * held in localVarApiClient: getAndonCordManifestCall assembles an OkHttp Call, the private
 * validation step rejects a null path before that, and the blocking and async entry points then
 * execute the Call against the manifest type.
 */
package com.landeza.wholefoodsmarket.client.mas.s3.api;

import com.google.gson.reflect.TypeToken;
import com.landeza.wholefoodsmarket.client.mas.ApiCallback;
import com.landeza.wholefoodsmarket.client.mas.ApiClient;
import com.landeza.wholefoodsmarket.client.mas.ApiException;
import com.landeza.wholefoodsmarket.client.mas.ApiResponse;
import com.landeza.wholefoodsmarket.client.mas.Configuration;
import com.landeza.wholefoodsmarket.client.mas.Pair;
import com.landeza.wholefoodsmarket.client.mas.s3.model.AndonCordManifest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AndonCordApi {
    /**
     * Used both to build and to execute every request; the no-argument constructor fills it from
     * Configuration.getDefaultApiClient(), and setApiClient replaces it for later calls.
     */
    private ApiClient localVarApiClient;

    public AndonCordApi() {
        this(Configuration.getDefaultApiClient());
    }

    public AndonCordApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return this.localVarApiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    /**
     * Builds the Call without sending it; filePath must be non-null, because filePath.toString()
     * runs before any check and this public method does not pass through the validation step.
     */
    public Call getAndonCordManifestCall(String filePath, final ApiCallback _callback) throws ApiException {
        Object localVarPostBody = null;

        // create path and map variables
        String localVarPath = "/{filePath}"
                .replaceAll("\\{" + "filePath" + "\\}", localVarApiClient.escapeString(filePath.toString()));

        // Left empty: the endpoint takes no query, cookie or form values, but buildCall expects
        // every one of these collections.
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, String> localVarCookieParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();

        final String[] localVarAccepts = {
                "application/json",
                "text/plain"
        };
        // The header is added only when selectHeaderAccept returns a non-null choice from the two
        // candidates.
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        final String[] localVarContentTypes = {
        };
        // With an empty candidate list the choice is left entirely to selectHeaderContentType, and
        // its result is stored unconditionally, null included, since HashMap accepts null values.
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        localVarHeaderParams.put("Content-Type", localVarContentType);

        // Names the auth scheme buildCall should apply to this request.
        String[] localVarAuthNames = new String[] { "MasApiKeyAuth" };
        return localVarApiClient.buildCall(localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Turns a null path into an ApiException before any Call exists, so the blocking and async
     * callers report it the same way.
     */
    @SuppressWarnings("rawtypes")
    private Call getAndonCordManifestValidateBeforeCall(String filePath, final ApiCallback _callback) throws ApiException {
        // verify the required parameter 'filePath' is set
        if (filePath == null) {
            throw new ApiException("Missing the required parameter 'filePath' when calling getAndonCordManifest(Async)");
        }


        Call localVarCall = getAndonCordManifestCall(filePath, _callback);
        return localVarCall;

    }

    /**
     * Returns only the deserialized body; status code and headers carried by the ApiResponse are
     * dropped.
     */
    public AndonCordManifest getAndonCordManifest(String filePath) throws ApiException {
        ApiResponse<AndonCordManifest> localVarResp = getAndonCordManifestWithHttpInfo(filePath);
        return localVarResp.getData();
    }

    public ApiResponse<AndonCordManifest> getAndonCordManifestWithHttpInfo(String filePath) throws ApiException {
        Call localVarCall = getAndonCordManifestValidateBeforeCall(filePath, null);
        // The anonymous TypeToken subclass keeps the full type at runtime so execute can hand Gson
        // its target class.
        Type localVarReturnType = new TypeToken<AndonCordManifest>(){}.getType();
        return localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Starts the request without blocking and returns the same Call, through which the caller can
     * cancel it; the callback is given to both buildCall and executeAsync.
     */
    public Call getAndonCordManifestAsync(String filePath, final ApiCallback<AndonCordManifest> _callback) throws ApiException {

        Call localVarCall = getAndonCordManifestValidateBeforeCall(filePath, _callback);
        Type localVarReturnType = new TypeToken<AndonCordManifest>(){}.getType();
        localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }
}
