/*
 * Shows the SSO welcome page for a customer whose SSO details come either from saved state or from
 * the launching intent's extras. onCreate resolves those details, and onResume checks them again,
 * including the customer's first name, before pushing the SSO page onto the inherited stack.
 * Whenever details or name are missing, it starts the default welcome activity and finishes
 * instead. Other code reads the details through getSsoDetails and can raise the failure dialog,
 * whose click starts interactive sign-in with the application's authentication manager and task
 * scheduler.
 */
package com.landeza.wholefoodsmarket;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.common.base.Optional;
import com.landeza.wholefoodsmarket.authentication.SsoDetails;
import com.landeza.wholefoodsmarket.authentication.SsoRequesterActivity;
import com.landeza.wholefoodsmarket.dialog.SsoFailedDialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Welcome activity for the SSO flow.
 */
public class SsoWelcomeActivity extends WelcomeActivity implements SsoFailedDialogFragment.Listener, SsoRequesterActivity {

    private static final String SSO_FAILED_DIALOG_TAG = "ssoFailedDialog";
    private static final Logger LOGGER =
            LoggerFactory.getLogger(SsoWelcomeActivity.class);

    /**
     * Stays null when onCreate redirects because neither source had details; onResume relies on
     * that null check.
     */
    private SsoDetails ssoDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefer the saved state, then fall back to the launching intent's extras
        Optional<SsoDetails> maybeSsoDetails = SsoDetails.fromWfmBundle(savedInstanceState);
        if (!maybeSsoDetails.isPresent()) {
            maybeSsoDetails = SsoDetails.fromWfmBundle(getIntent().getExtras());
            if (!maybeSsoDetails.isPresent()) {
                LOGGER.error("Expected SSO details not found; loading welcome view");
                // Without details the activity cannot show the SSO page; it hands off to the
                // default welcome view and closes.
                startActivity(new Intent(this, DefaultWelcomeActivity.class));
                finish();
                return;
            }
        }
        // Both lookups return early when empty, so get() here always has a value.
        ssoDetails = maybeSsoDetails.get();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null case covers the redirect path from onCreate; a missing first name also falls
        // back to the default view.
        if (ssoDetails == null || !ssoDetails.evaluateCustomerFirstName().isPresent()) {
            LOGGER.error("SSO details or customer name missing, defaulting to welcome view");
            startActivity(new Intent(this, DefaultWelcomeActivity.class));
            finish();
            return;
        }

        // Same route that getHomeRoute returns.
        stack.pushFragment("/wholefoodsapp/app/v1/content/welcome/sso.html");
    }

    @Override
    public String getHomeRoute() {
        return "/wholefoodsapp/app/v1/content/welcome/sso.html";
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected String getPageLoadMetric() {
        return "SsoWelcomePage";
    }

    @Override
    protected String getPageViewMetric() {
        return "SsoWelcomeView";
    }

    @Override
    protected String getPageViewTimeMetric() {
        return "SsoWelcomeViewTime";
    }

    @Override
    protected String getPageViewOfflineMetric() {
        return "SsoWelcomeViewOffline";
    }

    @Override
    protected String getPrimeStatusForMetric() {
        return "";
    }

    @Override
    public void pushUrlOntoStack(String url) {
        // no-op
    }

    @Override
    public SsoDetails getSsoDetails() {
        return ssoDetails;
    }

    @Override
    public void showSsoFailedDialog() {
        DialogFragment dialog = new SsoFailedDialogFragment();
        // The tag identifies this dialog within the support fragment manager.
        dialog.show(getSupportFragmentManager(), SSO_FAILED_DIALOG_TAG);
    }

    @Override
    public void onSsoFailedDialogClick(DialogFragment dialog) {
        WFMApplication application = WFMApplication.wfmInstance;
        // A click on the failure dialog retries through interactive sign-in, passing this class's
        // logger.
        startInteractiveSignIn(application.getAuthenticationManager(), application.getTaskScheduler(), LOGGER);
    }
}
