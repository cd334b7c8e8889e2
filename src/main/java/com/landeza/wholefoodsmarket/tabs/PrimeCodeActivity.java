/*
 * Runs the home tab as a tab of the shared tabbed activity base, supplying its route, layout,
 * fragment stack, menu item and metric names. Its only own behaviour is the account button, which
 * starts the account tab or brings it forward with the flag that makes it show its home page.
 */
package com.landeza.wholefoodsmarket.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.smash.SMASHTabbedActivity;
import com.landeza.wholefoodsmarket.util.RouteConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Home tab: the Prime code page, with a button to the account screen.
 */
public class PrimeCodeActivity extends SMASHTabbedActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(PrimeCodeActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup runs after super.onCreate; the layout that holds account_button must be in
        // place by then, or findViewById returns null and the call throws.
        findViewById(R.id.account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getTabIntent(AccountActivity.class);
                // An account screen already running gets this intent in onNewIntent, where the
                // flag sends it back to its home page.
                intent.putExtra(AccountActivity.SHOW_ACCOUNT_HOME_PAGE_KEY, true);
                // startActivityIfNeeded starts nothing when the intent resolves to this same
                // activity; the request code 0 is not read anywhere in this class.
                startActivityIfNeeded(intent, 0);
            }
        });
    }

    @Override
    public String getHomeRoute() {
        return RouteConstants.PRIME_CODE_ROUTE;
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_prime_code;
    }

    @Override
    protected int getNavigationMenuItemId() {
        // The same id the account screen reports, so both screens highlight one navigation item.
        return R.id.prime_code;
    }

    @Override
    protected int getWFMFragmentStack() {
        return R.id.prime_code_stack;
    }

    @Override
    protected String getPageLoadMetric() {
        return "PrimeCodePage";
    }

    @Override
    protected String getPageViewMetric() {
        return "PrimeCodeTabView";
    }

    @Override
    protected String getPageViewOfflineMetric() {
        return "PrimeCodeTabViewOffline";
    }

    @Override
    protected String getPageViewTimeMetric() {
        return "PrimeCodeTabViewTime";
    }
}
