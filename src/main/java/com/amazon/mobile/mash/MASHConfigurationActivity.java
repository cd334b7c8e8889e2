/*
 * Hosts a fragment stack that opens the bundled config.html page in a web fragment with JavaScript
 * enabled, and maps the back button onto that stack. onCreate inflates the layout, hands the stack
 * the support fragment manager and pushes the first fragment. onBackPressed pops the stack while
 * it has history and only then lets the activity handle back.
 */
package com.amazon.mobile.mash;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.mobile.mash.api.NavigationParameters;
import com.amazon.mobile.mash.navigate.FragmentStack;
import com.amazon.mobile.mash.navigate.FragmentStateHandler;
import com.amazon.mobile.mash.navigate.NavigationFailedException;

/**
 * MASH Configuration Activity that hosts a fragment stack showing the local
 * configuration page.
 */
public final class MASHConfigurationActivity extends AppCompatActivity {

    private static final String TAG = MASHConfigurationActivity.class.getSimpleName();
    private FragmentStack mStack;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.config_activity);

        // The stack view comes from the config_activity layout, so setContentView must run before
        // this lookup or it would return null.
        mStack = (FragmentStack) findViewById(R.id.stack);
        mStack.setFragmentManager(getSupportFragmentManager());
        final MainWebFragment fragment = MainWebFragment
                .newInstance(NavigationParameters.get("file:///android_asset/smash/config.html"));
        mStack.pushFragment(fragment);

    }

    @Override
    public void onBackPressed() {
        // A failed back navigation is only logged, and the activity stays open instead of falling
        // through to the default back handling.
        if (mStack.canGoBack()) {
            try {
                mStack.goBack();
            } catch (final NavigationFailedException e) {
                Log.e(TAG, "Failed to navigate back", e);
            }
        } else {
            super.onBackPressed();
        }
    }

    public static class MainWebFragment extends MASHWebFragment {

        private MASHWebView mWebView;

        public static MainWebFragment newInstance(
                final NavigationParameters navigationParameters) {
            final MainWebFragment fragment = new MainWebFragment();
            fragment.setArguments(navigationParameters);
            return fragment;
        }
        
        /**
         * Returns a new MainWebFragment carrying the given parameters instead of reusing this
         * instance.
         */
        @Override
        public FragmentStateHandler createFragmentStateHandler(NavigationParameters navigationParameters) {
            final MainWebFragment fragment = new MainWebFragment();
            fragment.setArguments(navigationParameters);
            return fragment;
        }

        @Override
        protected MASHWebView createWebView() {
            // Keeps the created view in a field and turns on JavaScript before returning it.
            mWebView = super.createWebView();
            mWebView.getSettings().setJavaScriptEnabled(true);
            return mWebView;
        }
    }

}
