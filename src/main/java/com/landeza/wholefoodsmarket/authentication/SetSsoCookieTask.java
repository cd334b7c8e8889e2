package com.landeza.wholefoodsmarket.authentication;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.util.AndroidUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves raw cookies from {@link AuthenticationManager}, copies and modifies cookies as necessary, and syncs them
 * into the cookie store.
 */
public class SetSsoCookieTask extends AsyncTask<Void, Void, String[]> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SetSsoCookieTask.class);

    private static final String HTTPS_PREFIX = "https://";

    private final String fromDomain;
    private final String toDomain;

    private final AuthenticationManager authenticationManager;
    private final MetricsFactory metricsFactory;
    private final Runnable callback;

    /**
     * Source and target are the same domain and there is no callback, so the cookies are written
     * without any change.
     */
    public SetSsoCookieTask(MetricsFactory metricsFactory, AuthenticationManager authenticationManager,
            String domain) {
        this(metricsFactory, authenticationManager, domain, domain, null);
    }

    public SetSsoCookieTask(MetricsFactory metricsFactory, AuthenticationManager authenticationManager,
            String fromDomain, String toDomain, Runnable callback) {
        this.metricsFactory = metricsFactory;
        this.authenticationManager = authenticationManager;
        this.fromDomain = fromDomain;
        this.toDomain = toDomain;
        this.callback = callback;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        String[] cookies = null;

        // A zero Error counter is recorded at the start of every run. A failed fetch records a
        // second counter of 1, so a failing run produces two records.
        MetricsHelper.recordCounter(metricsFactory, "SsoSettingCookies", "Error", 0);
        try {
            cookies = authenticationManager.getRawCookies(fromDomain);
        } catch (final Exception e) {
            MetricsHelper.recordCounter(metricsFactory, "SsoSettingCookies", "Error", 1);
            LOGGER.error("Unable to retrieve cookies", e);
        }

        return cookies;
    }

    @Override
    protected void onPostExecute(String[] cookies) {
        // Nothing is written when the fetch failed and returned null or found no cookies, and in
        // that case the callback is not run either.
        if (cookies != null && cookies.length != 0) {
            final String modifiedDomain = toDomain.contains(HTTPS_PREFIX) ? toDomain : HTTPS_PREFIX + toDomain;
            AndroidUtils.setCookies(
                    modifiedDomain,
                    replaceCookieDomain(cookies, fromDomain, toDomain));
            if (callback != null) {
                callback.run();
            }
        }
    }

    private String[] replaceCookieDomain(String[] rawCookies, String fromDomain, String toDomain) {
        if (fromDomain.equals(toDomain)) {
            return rawCookies;
        }

        // Null or empty cookies are skipped without leaving a gap, so their slots stay null at the
        // end of the array. For example, input {"a", "", "b"} yields {"a'", "b'", null}.
        String[] replaced = new String[rawCookies.length];
        int i = 0;
        for (String cookie : rawCookies) {
            if (!TextUtils.isEmpty(cookie)) {
                // String.replace swaps every occurrence of fromDomain in the cookie text, not only
                // the one in its Domain attribute.
                replaced[i++] = cookie.replace(fromDomain, toDomain);
            }
        }

        return replaced;
    }
}
