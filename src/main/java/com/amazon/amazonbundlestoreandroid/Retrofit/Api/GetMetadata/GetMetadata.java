/*
 * Builds the metadata request by reading the current session values from SessionSharedPrefs each
 * time makeApiCall runs, so the query reflects whatever was stored last.
 */
package com.amazon.amazonbundlestoreandroid.Retrofit.Api.GetMetadata;

import com.amazon.amazonbundlestoreandroid.Retrofit.Api.ApiResponseHandler;
import com.amazon.amazonbundlestoreandroid.Retrofit.BundleStoreApi;
import com.amazon.amazonbundlestoreandroid.Retrofit.GenericController;
import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.amazon.amazonbundlestoreandroid.util.Utilities;

import retrofit2.Call;

public class GetMetadata extends GenericController<GetMetadataResponse> {

    public GetMetadata(ApiResponseHandler<GetMetadataResponse> apiResponseHandler) {
        super(apiResponseHandler);
    }

    public Call<GetMetadataResponse> makeApiCall(BundleStoreApi bundleStoreApi) {
        SessionSharedPrefs sessionSharedPrefs = SessionSharedPrefs.getInstance();
        // Arguments are positional and must stay in the order BundleStoreApi.getMetadata declares;
        // the int bundle version code becomes text by concatenation, e.g. 7 becomes "7".
        return bundleStoreApi.getMetadata(sessionSharedPrefs.getAppVersion(),
                sessionSharedPrefs.getApplicationId(), sessionSharedPrefs.getEnvironmentKey(),
                sessionSharedPrefs.getCurrentBundleId(), "" + sessionSharedPrefs.getBundleVersionCode(),
                sessionSharedPrefs.getBucket(), sessionSharedPrefs.isFirstRequest(),
                Utilities.getSDKMajorVersion());
    }

}
