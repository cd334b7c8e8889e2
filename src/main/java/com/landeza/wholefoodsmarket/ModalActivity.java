package com.landeza.wholefoodsmarket;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.amazon.mobile.mash.api.NavigationParameters;
import com.amazon.mobile.mash.constants.WebConstants;
import com.amazon.mobile.mash.navigate.NavigationFailedException;
import com.landeza.wholefoodsmarket.smash.WFMSmashActivity;
import com.landeza.wholefoodsmarket.smash.WFMSmashWebFragment;
import com.landeza.wholefoodsmarket.smash.WFMSmashWebView;
import com.landeza.wholefoodsmarket.util.AndroidUtils;
import com.landeza.wholefoodsmarket.util.RouteConstants;
import com.landeza.wholefoodsmarket.util.UrlBuilderUtil;

import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModalActivity extends WFMSmashActivity implements StoreSelector {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModalActivity.class);

    protected String modalPageUrl;
    protected String modalMetric;
    protected View contentView;

    public ProgressBar spinner;

    /**
     * Resizes the modal container to the visible frame while the soft keyboard is up, so the web
     * content stays above it.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();

            // define the rect for the visible area (screen area minus bottom keyboard area),
            // i.e. when a keyboard is shown on the screen
            Rect visibleWindowRect = new Rect();
            contentView.getWindowVisibleDisplayFrame(visibleWindowRect);

            // Compute the height of the area below the visible frame
            // (includes the keyboard size when shown)
            int screenHeight = contentView.getRootView().getHeight();
            // The space below the visible frame. For example, a 2000 px root with a visible bottom
            // at 1200 gives 800, which counts as keyboard shown; a nav bar of 100 px or less does
            // not.
            int heightDiff = screenHeight - visibleWindowRect.bottom;

            // If the height difference is more than 100 pixels (keyboard pops up)
            // then resize the layout container "modal_container" to the visible
            // area so that the webView does not end up hidden behind the keyboard

            if (heightDiff > 100) {
                params.height = visibleWindowRect.height();
            } else {
                // Otherwise the keyboard is hidden, so use the full root view height.
                params.height = screenHeight;
            }

            // Reset the layout container height for the changes to take effect
            contentView.requestLayout();

        }

    };

    /**
     * The listener is added in onStart and removed in onStop, so it is only active while the
     * activity is visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the modal metric is read before super.onCreate() because the
        // page view metric getters depend on it
        modalMetric = getIntent().getStringExtra("ModalMetric");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_container);

        contentView = findViewById(R.id.modal_container);
        spinner = (ProgressBar) findViewById(R.id.spinner);
        spinner.getIndeterminateDrawable().setTint(getResources().getColor(R.color.moss));

        // The URL is taken from the intent, optionally tagged with the native version, then built.
        // An empty result pushes no fragment, and the stack stays empty.
        this.modalPageUrl = UrlBuilderUtil.buildUrl(UrlBuilderUtil.injectNativeVersionStringIfNecessary(getUrlFromIntent()));
        stack = (WFMFragmentStack) this.findViewById(R.id.modal_fragment);
        stack.setFragmentManager(getSupportFragmentManager());

        if (!TextUtils.isEmpty(modalPageUrl)) {
            stack.pushFragment(WFMSmashWebFragment.newInstance(modalPageUrl));
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // The result carries a navigation, such as a POST, to replay into the current top web
        // view.
        if(intent != null && intent.hasExtra("postData")) {
            NavigationParameters np = intent.getParcelableExtra("postData");
            LOGGER.info("Navigating to: " + np.getTargetUri() + "with Method: " + np.getMethod());
            np.loadInto(getModalWebView());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = this.getWindow();
        View view = window.getDecorView();

        // Forces the decor window to the full display size, anchored at the bottom centre,
        // regardless of any size the theme declares.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        final Point screenSize = AndroidUtils.getDisplaySize(this);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = screenSize.x;
        lp.height = screenSize.y;

        WindowManager wm = getWindowManager();
        wm.updateViewLayout(view, lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check guards against registering twice, since onStart can run again after onStop.
        if (!WFMApplication.wfmInstance.getEventBus().isRegistered(this)) {
            WFMApplication.wfmInstance.getEventBus().register(this);
        }

        // Add a layout change events listener
        addOnGlobalLayoutListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Remove the layout changes listener
        removeOnGlobalLayoutListener();
        super.onStop();
        // Unregistering in onStop means events such as WebViewLoadedEvent are missed while the
        // activity is not visible.
        WFMApplication.wfmInstance.getEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Goes back within the fragment stack first, and closes the modal only when nothing is
            // left to pop. A failed navigation is only logged, and the modal stays open.
            if (stack.canGoBack()) {
                stack.goBack();
            } else {
                finish();
            }
        } catch (NavigationFailedException e) {
            LOGGER.debug(e.getMessage());
        }
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    public void showErrorView() {

    }

    /**
     * Every metric name derives from the "ModalMetric" extra. For example, "Cart" gives
     * "CartView".
     */
    @Override
    protected String getPageViewMetric() {
        return String.format("%sView", modalMetric);

    }

    @Override
    protected String getPageViewOfflineMetric() {
        return String.format("%sViewOffline", modalMetric);
    }

    @Override
    protected String getPageViewTimeMetric() {
        return String.format("%sViewTime", modalMetric);
    }

    @Override
    protected String getPageLoadMetric() {
        return String.format("%sPage", modalMetric);
    }

    @Override
    public String getHomeRoute() {
        return getUrlFromIntent();
    }

    /**
     * Gets the fragment on top of the stack
     * @return the top fragment, or null when there is no stack
     */
    protected WFMSmashWebFragment getTopFragment() {
        // Null when the stack has not been set yet. The cast assumes every pushed fragment is a
        // WFMSmashWebFragment.
        return (stack != null? (WFMSmashWebFragment) stack.peekFragment(): null);
    }

    public WFMSmashWebView getModalWebView() {
        return (getTopFragment() != null? (WFMSmashWebView)(getTopFragment().getWebView()): null);
    }

    @Subscribe
    public void onWebViewLoadedEvent( final Events.WebViewLoadedEvent e ) {
        stack.setVisibility(View.VISIBLE);
    }

    @Override
    public void pushUrlOntoStack(String url) {
        // When the modal was opened with a "navigationTab" extra, a URL matching a tabbed route
        // opens that tab and finishes the modal; any other URL is pushed onto the modal's stack.
        Intent targetIntent;
        String navigationTab = getIntent().getStringExtra("navigationTab");
        if (navigationTab != null) {

            for (String internalRoute : RouteConstants.TABBED_ROUTES.keySet()) {
                if (url.matches(internalRoute)) {
                    targetIntent = getTabIntent(RouteConstants.TABBED_ROUTES.get(internalRoute));
                    targetIntent.putExtra(WebConstants.getWebViewUrlKey(), url);
                    // navigate to the matching tab
                    startActivityIfNeeded(targetIntent, 0);
                    finish();
                    return;
                }
            }
        }

        stack.pushFragment(url);
    }

    /******
     * BEGIN KEEP CONTENT ABOVE KEYBOARD
     *******/
    /**
     * Add onGlobalLayout() Listener
     */
    private void addOnGlobalLayoutListener() {
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Remove onGlobalLayout() Listener
     */
    private void removeOnGlobalLayoutListener() {
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }
    /******
     * END KEEP CONTENT ABOVE KEYBOARD
     *******/
}
