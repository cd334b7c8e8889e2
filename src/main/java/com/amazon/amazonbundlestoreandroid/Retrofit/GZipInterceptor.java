/*
 * OkHttp interceptor that asks the server for gzip and, when the reply declares gzip content
 * encoding, inflates the body itself and returns a copy of the response with the decoded body.
 * Replies without that header pass through unchanged.
 */
package com.amazon.amazonbundlestoreandroid.Retrofit;

import android.support.annotation.NonNull;

import com.amazon.amazonbundlestoreandroid.Retrofit.RetrofitConstants.HeaderConstants;
import com.amazon.amazonbundlestoreandroid.util.Utilities;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GZipInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = getNewRequest(chain);
        // Adds the header next to the existing ones rather than replacing them; because the
        // request now carries Accept-Encoding, OkHttp does not decompress transparently and the
        // body arrives compressed.
        Headers headers = originalRequest.headers()
                .newBuilder()
                .add(HeaderConstants.ACCEPT_ENCODING, HeaderConstants.GZIP)
                .build();

        Request gzip = originalRequest
                .newBuilder()
                .headers(headers)
                .build();

        Response originalResponse = chain.proceed(gzip);
        if (HeaderConstants.GZIP.equalsIgnoreCase(
                originalResponse.header(HeaderConstants.CONTENT_ENCODING))) {
            byte[] decodedResponse = Utilities.convertToByteArray(new GZIPInputStream(originalResponse.body().byteStream()));

            // The body is rebuilt as UTF-8 text and keeps the original content type.
            String decodedString = new String(decodedResponse, "UTF-8");
            ResponseBody decodedBody = ResponseBody.create(
                    originalResponse.body().contentType(), decodedString);

            return originalResponse.newBuilder()
                    .body(decodedBody)
                    .build();
        }

        return originalResponse;
    }

    private Request getNewRequest(@NonNull final Chain chain) {
        final Request originalRequest = chain.request();
        return originalRequest.newBuilder().build();
    }
}
