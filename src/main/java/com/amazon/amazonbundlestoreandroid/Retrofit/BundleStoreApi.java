/*
 * Retrofit interface for the bundle store: getMetadata fills six path segments and sends two
 * headers, while getBundle and getCert fetch a URL the caller gives. The parameter order differs
 * from the path order, so callers must match arguments by annotation, not position.
 */
package com.amazon.amazonbundlestoreandroid.Retrofit;

import com.amazon.amazonbundlestoreandroid.Retrofit.Api.GetMetadata.GetMetadataResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface BundleStoreApi {
    @GET("/get-metadata/{appId}/{envKey}/{appVersion}/{bundleId}/{bundleVersion}/{bucket}")
    Call<GetMetadataResponse> getMetadata(@Path("appVersion") final String appVersion,
                                          @Path("appId") final String appId,
                                          @Path("envKey") final String env,
                                          @Path("bundleId") final String bundleId,
                                          @Path("bundleVersion") final String bundleVersion,
                                          @Path("bucket") final String bucket,
                                          @Header("first-request") final boolean firstRequest,
                                          @Header("abs-sdk-version") final String absSdkVersion);

    @GET
    Call<ResponseBody> getBundle(@Url String url);

    @GET
    Call<ResponseBody> getCert(@Url String url);
}
