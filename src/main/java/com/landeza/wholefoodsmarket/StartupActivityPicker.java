/*
 * Decides which Activity opens at launch and hands the chosen Intent to a Callback instead of
 * returning it, because on the SSO path the answer is known only once the authentication manager's
 * bootstrap calls back. Flags stored in DataStore (welcome screen completed, a stored signed-in
 * directed id) choose between a welcome screen and a tabbed screen. For the tabbed screen, the
 * customer's WFM-benefits flag picks PrimeCodeActivity or SalesFlyerActivity.
 */
package com.landeza.wholefoodsmarket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.landeza.wholefoodsmarket.authentication.BootstrapSsoCallback;
import com.landeza.wholefoodsmarket.tabs.PrimeCodeActivity;
import com.landeza.wholefoodsmarket.tabs.SalesFlyerActivity;
import com.landeza.wholefoodsmarket.util.DataStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartupActivityPicker {
    // change this value to enable SSO
    private static final boolean SSO_ENABLED = false;
    static final Logger LOGGER = LoggerFactory.getLogger(StartupActivityPicker.class);

    /**
     * Determine launch screen flow for startup based on user info.
     * If sso is enabled then bootstrap sso
     * @param context The context
     * @param callback Callback to execute with the correct intent created within
     */
    public static void determineAndHandleStartupIntent(final Context context, final Callback callback) {
        // Read once and reused below, so the branch choice and the cookie step both see the same
        // sign-in state.
        final boolean isCustomerSignedIn = isCustomerSignedIn();
        // If user is signed in via MAP, welcome screen by passed entirely.
        if (!isWelcomeScreenComplete() && !isCustomerSignedIn) {
            // The welcome path is taken only when the welcome screen was never completed and
            // nobody is signed in. Because SSO_ENABLED is the constant false, this path always
            // ends in the default welcome Intent.
            if(SSO_ENABLED) {
                final BootstrapSsoCallback bootstrapSsoCallback = new BootstrapSsoCallback() {
                    @Override
                    public void onBootstrapSuccess(Bundle bundle) {
                        LOGGER.info("Successful response from SSO bootstrap. Loading SSO welcome view");
                        callback.onIntentDecided(createSsoWelcomeActivityWithBundle(context, bundle));
                    }

                    @Override
                    public void onBootstrapFailure() {
                        LOGGER.info("Unsuccessful response from SSO bootstrap. Loading default welcome view");
                        callback.onIntentDecided(createDefaultWelcomeActivity(context));
                    }
                };
                // The callback fires from the bootstrap result. On success, the returned Bundle
                // becomes the extras of the SSO welcome Intent; on failure, the default welcome
                // Intent is used.
                WFMApplication.fromContext(context).getAuthenticationManager().bootstrapSSO(bootstrapSsoCallback);
            } else {
                // Create and open a DefaultWelcomeActivity.
                returnWelcomeActivity(context, callback);
            }
        } else {
            final Class activeTabbedActivity = getStartupTabbedActivityClass();
            if (isCustomerSignedIn) {
                // A signed-in customer gets the SSO cookie set before the tabbed Intent is
                // delivered. A signed-out user who has finished the welcome screen skips this
                // step.
                WFMApplication.wfmInstance.getAuthenticationManager().setSsoCookie();
            }
            callback.onIntentDecided(new Intent(context, activeTabbedActivity));
        }
    }

    /**
     * PrimeCodeActivity for a signed-in customer with WFM benefits, SalesFlyerActivity otherwise.
     */
    public static Class getStartupTabbedActivityClass() {
        // Short-circuit order means prime info is read only for a signed-in customer. For example,
        // a signed-in customer without WFM benefits still gets SalesFlyerActivity.
        if (!isCustomerSignedIn() || !isCustomerPrime()) {
            LOGGER.info("Customer is not logged in or not Prime; loading default intent for Savings view");
            return SalesFlyerActivity.class;
        } else {
            LOGGER.info("Customer is logged in ; loading intent for PrimeCode view");
            return PrimeCodeActivity.class;
        }
    }

    //-------------------------------------Helper methods----------------------------------------------------------------
    private static boolean isWelcomeScreenComplete() {
        return DataStore.getBoolean("welcomeScreenCompleted");
    }

    private static boolean wasSsoSignInPerformed() {
        return DataStore.getBoolean("ssoSignInPerformed");
    }

    private static boolean isCustomerSignedIn() {
        // Signed-in means any non-null directed id is stored under this key.
        return DataStore.getString("signedInDirectedId") != null;
    }

    private static boolean isCustomerPrime() {
        // Relies on the DAO returning a prime info object; within this class it is reached only
        // after the sign-in check in getStartupTabbedActivityClass.
        return WFMApplication.wfmInstance.getPrimeInfoDao().getPrimeInfo().getHasWfmBenefits();
    }

    private static void returnWelcomeActivity(Context context, Callback callback) {
        callback.onIntentDecided(createDefaultWelcomeActivity(context));
    }

    static Intent createDefaultWelcomeActivity(Context context) {
        return new Intent(context, DefaultWelcomeActivity.class);
    }

    static Intent createSsoWelcomeActivityWithBundle(Context context, Bundle bundle) {
        final Intent intent = new Intent(context, SsoWelcomeActivity.class);
        // Copies the bootstrap Bundle's entries into the Intent's extras, so SsoWelcomeActivity
        // receives what the SSO bootstrap returned.
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Receives the decided launch Intent. On the non-SSO paths it is invoked before
     * determineAndHandleStartupIntent returns.
     */
    public interface Callback {
        void onIntentDecided(Intent intent);
    }
}
