/*
 * Client for the stores endpoints. Both public calls describe a request (path, HTTP method, query
 * pairs, body and result type), and the shared call method turns that into a JSON request on the
 * ApiClient. The request is run there and its decoded data returned. The client is fixed when the
 * object is built. Every request asks for JSON, sends JSON and uses the MasApiKeyAuth
 * authentication.
 */
package com.landeza.wholefoodsmarket.client.mas.stores.api;

import com.google.gson.reflect.TypeToken;
import com.landeza.wholefoodsmarket.client.mas.ApiClient;
import com.landeza.wholefoodsmarket.client.mas.ApiException;
import com.landeza.wholefoodsmarket.client.mas.Configuration;
import com.landeza.wholefoodsmarket.client.mas.Pair;
import com.landeza.wholefoodsmarket.client.mas.stores.model.FindStoreForDeliveryRequestModel;
import com.landeza.wholefoodsmarket.client.mas.stores.model.FindStoreForDeliveryResponseModel;
import com.landeza.wholefoodsmarket.client.mas.stores.model.StoreModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stores API: the list of stores and the store that delivers to an address.
 */
public class StoresApi {

    /**
     * Builds, sends and decodes every request. It is set once in the constructor.
     */
    private ApiClient localVarApiClient;

    public StoresApi() {
        // Falls back to the client that Configuration provides by default.
        this(Configuration.getDefaultApiClient());
    }

    public StoresApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public FindStoreForDeliveryResponseModel findStoreForDelivery(FindStoreForDeliveryRequestModel model)
            throws ApiException {
        // Fails before any request is built, so a null model never reaches the network.
        if (model == null) {
            throw new ApiException("Missing the required parameter 'model' when calling findStoreForDelivery");
        }
        // POSTs the model as the JSON body, with no query parameters, and decodes the reply as the
        // single response model.
        return call("/stores/delivery", "POST", new ArrayList<Pair>(), model, FindStoreForDeliveryResponseModel.class);
    }

    /**
     * @param modifiedPastDate ISO-8601 date; only stores changed after it are listed, all of them
     *                         when null
     */
    public List<StoreModel> getAllStores(String modifiedPastDate) throws ApiException {
        final List<Pair> queryParams = new ArrayList<>();
        // The pair is added even when the date is null; the ApiClient decides how such a pair
        // appears in the URL.
        queryParams.add(new Pair("modifiedPastDate", modifiedPastDate));
        // The anonymous TypeToken subclass keeps the generic type, so Gson decodes the array as
        // List<StoreModel>. A plain List.class would lose the element type.
        return call("/stores", "GET", queryParams, null, new TypeToken<List<StoreModel>>(){}.getType());
    }

    /**
     * Shared request path. It picks the Accept and Content-Type headers, builds the OkHttp call
     * with no form or cookie values, and executes it to return the decoded body. The cast to T is
     * unchecked, so returnType must match what the caller expects. ApiException from the client
     * passes straight through.
     */
    private <T> T call(String path, String method, List<Pair> queryParams, Object body, Type returnType)
            throws ApiException {
        final Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Accept", localVarApiClient.selectHeaderAccept(new String[] {"application/json"}));
        headerParams.put("Content-Type", localVarApiClient.selectHeaderContentType(new String[] {"application/json"}));
        final okhttp3.Call call = localVarApiClient.buildCall(path, method, queryParams, new ArrayList<Pair>(),
                body, headerParams, new HashMap<String, String>(), new HashMap<String, Object>(),
                new String[] {"MasApiKeyAuth"}, null);
        return localVarApiClient.<T>execute(call, returnType).getData();
    }
}
