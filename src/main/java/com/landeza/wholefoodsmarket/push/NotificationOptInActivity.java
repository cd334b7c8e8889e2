/*
 * Full-screen prompt that asks the user to allow push notifications. onCreate initialises the
 * application, counts and logs the page load, then wires two buttons. "Not now" records its own
 * metric and leaves. The turn-on button asks the system for the notification permission, records
 * its metric and leaves. The back key is disabled, so the buttons are the way out; they call the
 * parent's onBackPressed directly to bypass this class's empty override.
 */
package com.landeza.wholefoodsmarket.push;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.WFMActivity;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

public class NotificationOptInActivity extends WFMActivity {

    protected MetricsFactory metricsFactory;
    protected ClickstreamMetricsHelper clickstreamMetricsHelper;
    private static int POST_NOTIFICATIONS_REQUEST_CODE = 1;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WFMApplication application = WFMApplication.wfmInstance;
        // Runs before the metrics factory and clickstream helper are read from the application.
        application.init();

        metricsFactory = application.getMetricsFactory();
        clickstreamMetricsHelper = application.getClickstreamMetricsHelper();
        MetricsHelper.recordCounter(metricsFactory, "PushOptInLoad", "Count", 1.0);
        clickstreamMetricsHelper.logAppEvent("PushPermission", "PushOptInLoad");

        setContentView(R.layout.activity_notification_permission);
        TextView notificationPermissionButton1 = findViewById(R.id.notification_permission_button1);
        TextView notificationPermissionButton2 = findViewById(R.id.notification_permission_button2);

        // Not Now Button
        notificationPermissionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetricsHelper.recordCounter(metricsFactory, "PushOptInNotNowButton", "Count", 1.0);
                clickstreamMetricsHelper.logAppEvent(
                        "PushPermission",null,
                        "PushOptInNotNowButton", null, null, null, null);
                // Uses the superclass version because this class's onBackPressed does nothing; a
                // plain onBackPressed() call here would leave the screen open.
                NotificationOptInActivity.super.onBackPressed();
            }
        });

        // Turn on Push Notification Button
        notificationPermissionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] perms = {"android.permission.POST_NOTIFICATIONS"};
                // The permission request is asynchronous, so the metric and the close below run
                // before the user answers the system dialog.
                requestPermissions(perms,POST_NOTIFICATIONS_REQUEST_CODE);

                MetricsHelper.recordCounter(metricsFactory, "PushOptInTurnOnButton", "Count", 1.0);
                clickstreamMetricsHelper.logAppEvent(
                        "PushPermission",null,
                        "PushOptInTurnOnButton", null, null, null, null);

                NotificationOptInActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // do nothing when the back button is clicked.
    }
}
