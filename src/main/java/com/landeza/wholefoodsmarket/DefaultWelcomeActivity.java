/*
 * A WelcomeActivity that pushes the fixed welcome page route onto the inherited stack on every
 * resume. It reports that same route as home and supplies its own page-view metric names.
 * pushUrlOntoStack does nothing, so URLs handed to it are dropped.
 */
package com.landeza.wholefoodsmarket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultWelcomeActivity extends WelcomeActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultWelcomeActivity.class);

    @Override
    protected void onResume() {
        super.onResume();
        stack.pushFragment("/wholefoodsapp/app/v1/content/welcome/welcome.html");
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    public String getHomeRoute() {
        return "/wholefoodsapp/app/v1/content/welcome/welcome.html";
    }

    @Override
    protected String getPageViewMetric() {
        return "WelcomeView";
    }

    @Override
    protected String getPageViewTimeMetric() {
        return "WelcomeViewTime";
    }

    @Override
    protected String getPageViewOfflineMetric() {
        return "WelcomeViewOffline";
    }

    @Override
    protected String getPageLoadMetric() {
        return "WelcomePage";
    }

    /**
     * The empty body means requests to push other URLs are ignored on this screen.
     */
    @Override
    public void pushUrlOntoStack(final String url) {

    }

    @Override
    protected String getPrimeStatusForMetric() {
        // Reports an empty prime status in metrics.
        return "";
    }
}
