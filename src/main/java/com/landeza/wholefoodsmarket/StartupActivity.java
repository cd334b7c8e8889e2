package com.landeza.wholefoodsmarket;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.landeza.wholefoodsmarket.push.NotificationOptInActivity;
import com.landeza.wholefoodsmarket.util.DataStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point activity.
 * Initializes WFMApplication, starts the activity chosen for startup and finishes once that activity returns.
 */
public class StartupActivity extends Activity {

    /**
     * Set on every activity this one launches so it can tell it was started from the entry point.
     */
    public static final String CREATED_BY_STARTUP_BOOL_KEY = "createdByStartupBool";

    private static final int REQUEST_CODE = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger(StartupActivity.class);
    private WFMApplication application;
    private final AtomicBoolean startupHandled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = WFMApplication.wfmInstance;
        // Registered before init so the weblab-ready event posted during or after init is not
        // missed.
        application.getEventBus().register(this);
        application.init();
    }

    @Override
    protected void onResume() {
        LOGGER.debug("initializing startup activity");
        super.onResume();
        handleResume();
    }

    protected void handleResume() {
        // Wait until the weblab client is ready; the init success event retries this
        if (application.getWeblabManager().getWeblabClient() == null) {
            return;
        }
        // Run the startup logic only once, whether reached from onResume or the init event
        if (!startupHandled.compareAndSet(false, true)) {
            return;
        }

        Intent pushIntent = application.getPushNotificationManager().getNotificationDeepLinkIntent(
                getIntent().getExtras(),
                this);
        // A notification deep link takes precedence over the normal startup choice.
        if (null != pushIntent) {
            pushIntent.putExtra(CREATED_BY_STARTUP_BOOL_KEY, true);
            // Only starts the target if it is not already in front; a result still comes back
            // under REQUEST_CODE.
            startActivityIfNeeded(pushIntent, REQUEST_CODE);
            return;
        }

        StartupActivityPicker.determineAndHandleStartupIntent(this, new StartupActivityPicker.Callback() {
            @Override
            public void onIntentDecided(Intent intent) {
                LOGGER.info("Determined startup intent; starting now: {}", intent);
                intent.putExtra(CREATED_BY_STARTUP_BOOL_KEY, true);
                startActivityForResult(intent, REQUEST_CODE);
                showNotificationOptInIfNeeded();
            }
        });
    }

    /**
     * From Android 13 on, notifications need the customer's permission: once the welcome is done,
     * the opt-in screen asks for it over the first screen, one time.
     */
    private void showNotificationOptInIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || !application.getFeatureManager().isPushNotificationEnabled()
                || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                || !DataStore.getBoolean(DataStore.WELCOME_SCREEN_COMPLETED)
                || DataStore.containsPreference(DataStore.NOTIFICATION_OPT_IN_TIME)) {
            return;
        }
        DataStore.putLong(DataStore.NOTIFICATION_OPT_IN_TIME, System.currentTimeMillis());
        startActivity(new Intent(this, NotificationOptInActivity.class));
    }

    /**
     * POSTING runs on the poster's thread, so handleResume may run off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInitWeblabClientSuccessEvent(Events.InitWeblabClientSuccessEvent event) {
        handleResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Finish once the activity started from here returns
        if (requestCode == REQUEST_CODE) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Checked first because unregistering an object that is not registered is not assumed to
        // be harmless.
        if (application.getEventBus().isRegistered(this)) {
            application.getEventBus().unregister(this);
        }
        super.onDestroy();
    }
}
