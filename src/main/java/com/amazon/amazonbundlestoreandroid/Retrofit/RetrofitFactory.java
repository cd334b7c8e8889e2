/*
 * Lazily builds one shared networking setup: an OkHttp client with timeouts, the gzip interceptor,
 * optional body logging and, on older Android versions, TLS 1.2 only, then a Retrofit instance
 * with a Gson converter and the BundleStoreApi proxy. SessionSharedPrefs is read once, when the
 * first getInstance call builds the object, so the application id and debug flag must be set
 * before that.
 */
package com.amazon.amazonbundlestoreandroid.Retrofit;

import android.os.Build;
import android.support.annotation.NonNull;

import com.amazon.amazonbundlestoreandroid.util.SessionSharedPrefs;
import com.amazon.amazonbundlestoreandroid.util.Utilities;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    /**
     * Created by the first getInstance call and never replaced.
     */
    private static RetrofitFactory apiFactory = null;
    private final Retrofit retrofit;
    private final BundleStoreApi bundleStoreApi;
    private final OkHttpClient okHttpClient;

    private RetrofitFactory() {
        // The 20 becomes the connect timeout; read and write timeouts are fixed at 20 seconds
        // inside getOkHttpClient.
        this.okHttpClient = getOkHttpClient(Integer.valueOf(20));
        // Base URL is fixed at creation; the application id must be in SessionSharedPrefs before
        // the first getInstance call, and later changes are not picked up. The setting
        // bundlestore.url (a system property) replaces it.
        final String serverUrl = System.getProperty("bundlestore.url",
                String.format(RetrofitConstants.BASE_URL, SessionSharedPrefs.getInstance().getApplicationId(), "prod"));
        retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        bundleStoreApi = retrofit.create(BundleStoreApi.class);
    }

    /**
     * Returns the single shared instance of RetrofitFactory.
     */
    public static RetrofitFactory getInstance() {
        // The check without the lock spares later calls from locking; the second check inside the
        // lock stops a thread that waited from building another instance.
        if (apiFactory == null) {
            synchronized (RetrofitFactory.class) {
                if (apiFactory == null) {
                    apiFactory = new RetrofitFactory();
                }
            }
        }
        return apiFactory;
    }

    /**
     * Enable TLS 1.2 for API levels {@link android.os.Build.VERSION_CODES#JELLY_BEAN}
     * through {@link android.os.Build.VERSION_CODES#KITKAT} (inclusive)
     */
    private static OkHttpClient.Builder enableTls12(@NonNull OkHttpClient.Builder okHttpClientBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                X509TrustManager trustManager = getTrustManager();
                // The same default trust manager goes to the wrapping socket factory and to
                // OkHttp.
                okHttpClientBuilder.sslSocketFactory(new TLSEnablingSSLSocketFactory(trustManager), trustManager);

                // Allows only TLS 1.2 and keeps the cipher suites of MODERN_TLS; as the only spec
                // it also refuses cleartext connections.
                ConnectionSpec cs = new ConnectionSpec
                        .Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>(1);
                specs.add(cs);
                okHttpClientBuilder.connectionSpecs(specs);
            } catch (Exception exc) {
                // Any failure is only logged, and the client is still built.
                Utilities.printError("[ABS Exception] Error while setting up TLS 1.2", exc);
            }
        }
        return okHttpClientBuilder;
    }

    @NonNull
    private static X509TrustManager getTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            IllegalStateException exception = new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            Utilities.printError("[ABS Exception] Unexpected default trust managers:" + Arrays.toString(trustManagers), exception);
            throw exception;
        }
        return (X509TrustManager) trustManagers[0];
    }

    public Retrofit getRetrofit() { return retrofit; }
    BundleStoreApi getBundleStoreApi() { return bundleStoreApi; }

    public OkHttpClient getOkHttpClient() { return okHttpClient; }
    /**
     * The logger is added after the gzip interceptor, so it sees the request once the gzip header
     * is present and the reply before it is decoded.
     */
    private OkHttpClient getOkHttpClient(final Integer timeout) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(timeout, TimeUnit.SECONDS);
        // Customizing Retrofit to support GZip response.
        builder.addInterceptor(new GZipInterceptor());

        // Enable logging of networks requests for debug builds.
        if (SessionSharedPrefs.getInstance().shouldRunInDebug()) {
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        // Applied last, after the interceptors, and changes the builder only on the older API
        // levels.
        final OkHttpClient.Builder okHttpClientBuilder = enableTls12(builder);
        return okHttpClientBuilder.build();
    }
}
