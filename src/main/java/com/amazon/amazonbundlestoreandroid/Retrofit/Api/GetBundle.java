/*
 * Builds the Retrofit call that fetches a bundle as a raw ResponseBody from the URL fixed at
 * construction, and hands the response handler straight to the GenericController constructor.
 */
package com.amazon.amazonbundlestoreandroid.Retrofit.Api;

import com.amazon.amazonbundlestoreandroid.Retrofit.BundleStoreApi;
import com.amazon.amazonbundlestoreandroid.Retrofit.GenericController;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class GetBundle extends GenericController<ResponseBody> {

    private final String bundleUrl;

    public GetBundle(String _bundleUrl, ApiResponseHandler<ResponseBody> apiResponseHandler) {
        super(apiResponseHandler);
        bundleUrl = _bundleUrl;
    }

    public Call<ResponseBody> makeApiCall(BundleStoreApi bundleStoreApi) {
        return bundleStoreApi.getBundle(bundleUrl);
    }
}
