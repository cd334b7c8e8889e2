/*
 * Shows either a sign-in prompt or the shopping list web view in the tab's fragment container,
 * depending on whether a signed-in id is stored. Each resume re-checks sign-in, and a tap on the
 * prompt starts a sign-in task whose success callback swaps in the web view. Fragment swaps happen
 * only between onPostResume and onSaveInstanceState; a check asked for outside that window is
 * flagged and run on the next onPostResume.
 */
package com.landeza.wholefoodsmarket.tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.identity.auth.device.api.Callback;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.authentication.AuthenticationManager;
import com.landeza.wholefoodsmarket.authentication.SignInTask;
import com.landeza.wholefoodsmarket.shoppinglist.ASLWebViewFragment;
import com.landeza.wholefoodsmarket.util.DataStore;
import com.landeza.wholefoodsmarket.webview.WfmWebViewFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShoppingListActivity extends WfmWebViewTabActivity implements UnauthenticatedFragment.SignInClickListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShoppingListActivity.class);
    /**
     * Kept apart from the base class's flag, which is private; true only from onPostResume until
     * the next onSaveInstanceState.
     */
    private boolean isFragmentTransactionSafe = false;
    /**
     * Set when a check or post-sign-in swap was deferred; onPostResume uses it to run the check
     * once the swap can be committed.
     */
    private boolean hasPendingAuthCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate already adds an ASLWebViewFragment when none was restored, so a
        // signed-out user briefly gets that fragment until the resume check replaces it.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Show the sign-in prompt or the shopping list depending on authentication status
        checkAuthenticationAndUpdateUI();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        isFragmentTransactionSafe = true;
        
        // If we have a pending authentication check, do it now
        if (hasPendingAuthCheck) {
            // On the first resume, onResume runs while the flag is still false, so its check is
            // deferred and actually runs here. If the activity was only paused, the flag stayed
            // true, the check ran in onResume, and nothing is pending.
            checkAuthenticationAndUpdateUI();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isFragmentTransactionSafe = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getBottomNavigationBarItemId() {
        return R.id.shopping_list;
    }

    @Override
    protected WfmWebViewFragment getWebViewFragment() {
        return new ASLWebViewFragment();
    }

    private void checkAuthenticationAndUpdateUI() {
        // Replacing fragments after state is saved would make commit throw, so the work is
        // postponed instead of attempted.
        if (!isFragmentTransactionSafe) {
            hasPendingAuthCheck = true;
            return; // Wait for onPostResume to be called
        }
        
        hasPendingAuthCheck = false;
        boolean isSignedIn = isCustomerSignedIn();
        
        // Check what fragment is currently being shown
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        
        if (isSignedIn) {
            // User is signed in - should show shopping list web view
            if (!(currentFragment instanceof ASLWebViewFragment)) {
                showWebViewFragment();
            }
        } else {
            // User is not signed in - should show unauthenticated fragment
            if (!(currentFragment instanceof UnauthenticatedFragment)) {
                showUnauthenticatedFragment();
            }
        }
    }

    private boolean isCustomerSignedIn() {
        // Check if user has valid authentication data
        return DataStore.getString("signedInDirectedId") != null;
    }

    private void showUnauthenticatedFragment() {
        LOGGER.debug("Showing unauthenticated fragment - user needs to sign in");
        UnauthenticatedFragment unauthFragment = new UnauthenticatedFragment();
        // The prompt reports taps back here, which leads to onSignInClicked.
        unauthFragment.setSignInClickListener(this);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        // Replace without a back stack entry, so Back never returns to the prompt after the list
        // is shown.
        transaction.replace(R.id.fragment_container, unauthFragment);
        transaction.commit();
    }

    private void showWebViewFragment() {
        LOGGER.debug("Showing shopping list WebView fragment - user is signed in");
        WfmWebViewFragment webViewFragment = getWebViewFragment();
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(R.id.fragment_container, webViewFragment);
        // Uses commit rather than a state-loss variant, so callers must check that the activity
        // has not saved state.
        transaction.commit();
    }

    @Override
    public void onSignInClicked() {
        LOGGER.info("User clicked sign in button from shopping list");
        startSignInFlow();
    }

    private void startSignInFlow() {
        final AuthenticationManager authenticationManager = WFMApplication.wfmInstance
                .getAuthenticationManager();
        final WFMApplication application = WFMApplication.wfmInstance;
        
        new SignInTask(ShoppingListActivity.this, authenticationManager, new Callback() {
            @Override
            public void onSuccess(Bundle result) {
                LOGGER.info("Sign in successful from shopping list");
                // The account id is read from the sign-in result bundle under this key and passed
                // on to handleSignIn.
                String accountId = result.getString("com.amazon.dcp.sso.property.account.acctId");
                authenticationManager.handleSignIn(accountId, application);
                
                // Refresh the UI to show the shopping list, or defer until onPostResume
                if (isFragmentTransactionSafe) {
                    showWebViewFragment();
                } else {
                    // The deferred path re-runs the full check in onPostResume, so the web view
                    // appears only if a signed-in id is stored by then.
                    hasPendingAuthCheck = true;
                }
            }

            @Override
            public void onError(Bundle errorBundle) {
                LOGGER.error("Sign in failed from shopping list");
                // Keep showing the unauthenticated fragment
            }
        }).execute();
    }

    @Override
    protected String getPageLoadMetric() {
        return "ShoppingListTab";
    }

    @Override
    protected String getPageViewMetric() {
        return "ShoppingListTabView";
    }

    @Override
    protected String getPageViewOfflineMetric() {
        return "ShoppingListTabViewOffline";
    }

    @Override
    protected String getPageViewTimeMetric() {
        return "ShoppingListTabViewTime";
    }
}
