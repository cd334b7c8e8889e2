/*
 * Builds the Retrofit call that downloads a certificate as a raw ResponseBody from the cert value
 * given at construction, and hands the response handler to the GenericController constructor.
 */
package com.amazon.amazonbundlestoreandroid.Retrofit.Api;

import com.amazon.amazonbundlestoreandroid.Retrofit.BundleStoreApi;
import com.amazon.amazonbundlestoreandroid.Retrofit.GenericController;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class GetPublicCert extends GenericController<ResponseBody> {
    private final String cert;

    public GetPublicCert(String _cert, ApiResponseHandler<ResponseBody> apiResponseHandler) {
        super(apiResponseHandler);
        cert = _cert;
    }

    public Call<ResponseBody> makeApiCall(BundleStoreApi bundleStoreApi) {
        return bundleStoreApi.getCert(cert);
    }
}
