package com.landeza.wholefoodsmarket.weblab;

import android.content.Context;
import android.os.Build;

import com.amazon.weblab.mobile.IMobileWeblabClient;
import com.amazon.weblab.mobile.MobileWeblabClientFactory;
import com.amazon.weblab.mobile.service.MobileWeblabDomain;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabOS;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;
import com.amazon.weblab.mobile.settings.MobileWeblabServiceEndpoint;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;

import java.io.File;
import java.util.Map;

public class WeblabClientInitTask extends ExceptionHandlingAsyncTask<Void, Void, IMobileWeblabClient> {
    private static final String WEBLAB_CLIENT_ID = "WfmMobileAndroid";
    private static final String APP_NAME = "WfmMobileAndroid";
    private static final String WORKING_DIRECTORY = "weblab";

    private static final Map<String, MobileWeblabDomain> WEBLAB_DOMAIN_MAP;
    private static final Map<String, MobileWeblabServiceEndpoint> WEBLAB_ENDPOINT_MAP;

    static {
        WEBLAB_DOMAIN_MAP = ImmutableMap.<String, MobileWeblabDomain>builder()
                .put("Beta", MobileWeblabDomain.DEVELOPMENT)
                .put("Gamma", MobileWeblabDomain.PILOT)
                .put("Prod", MobileWeblabDomain.PROD)
                .build();

        WEBLAB_ENDPOINT_MAP = ImmutableMap.<String, MobileWeblabServiceEndpoint>builder()
                .put("Beta", MobileWeblabServiceEndpoint.BETA)
                .put("Gamma", MobileWeblabServiceEndpoint.GAMMA)
                .put("Prod", MobileWeblabServiceEndpoint.PROD)
                .build();
    }

    private final Context context;
    private final AuthenticationManager authenticationManager;

    /**
     * @param resultCallback Result callback to pass IMobileWeblabClient (Weblab client)
     * @param context App context used to create working directory
     * @param authenticationManager Authentication manager that will give the attributes for the
     * weblab client. This includes the session ID and the account
     */
    public WeblabClientInitTask(final CancellableCallback<IMobileWeblabClient> resultCallback,
                                final Context context,
                                final AuthenticationManager authenticationManager) {
        super(resultCallback);
        // The application context is kept rather than the caller's context, so the task does not
        // hold onto an activity.
        this.context = Preconditions.checkNotNull(context).getApplicationContext();
        this.authenticationManager = authenticationManager;
    }

    @Override
    protected IMobileWeblabClient doInBackgroundInternal(final Void... params) throws Exception {
        MobileWeblabClientAttributes clientAttributes = createWeblabAttributes();

        // A weblab working directory must be provided for temp file storage.
        File weblabWorkingDir = this.context.getDir(WORKING_DIRECTORY, Context.MODE_PRIVATE);

        // Get the runtime config
        MobileWeblabRuntimeConfiguration runtimeConfig =
                new MobileWeblabRuntimeConfiguration(weblabWorkingDir.getAbsolutePath());
        // The endpoint is always "Prod"; the Beta and Gamma entries are never looked up here.
        runtimeConfig.setEndpoint(WEBLAB_ENDPOINT_MAP.get("Prod"));

        // Runs on the background thread; the session id and account are read at this moment, so
        // later sign-in changes need a separate update.
        return MobileWeblabClientFactory.createMobileWeblabClient(clientAttributes, runtimeConfig,
                authenticationManager.getSessionId(),
                "MARKETPLACE_ID_PLACEHOLDER",
                authenticationManager.getAccount(), this.context);
    }

    /**
     * Creates the Weblab attributes object needed by the weblab library.
     * @return Attributable object containing all known weblab information
     */
    private MobileWeblabClientAttributes createWeblabAttributes() {
        MobileWeblabClientAttributes attrs = new MobileWeblabClientAttributes(
                WEBLAB_CLIENT_ID, APP_NAME,
                // App version name
                "6.5.758",
                MobileWeblabOS.ANDROID,
                // Oddly we need to pass in the android API *version* ... NOT the name
                Integer.toString(Build.VERSION.SDK_INT),
                WEBLAB_DOMAIN_MAP.get("Prod"));

        // Add all weblabs to be redeemed to attributes
        for(final WeblabManager.WeblabName name : WeblabManager.WeblabName.values()) {
            attrs.addWeblab(name.value(), WeblabManager.TREATMENT_CONTROL);
        }

        return attrs;
    }
}
