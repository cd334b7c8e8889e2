package com.amazon.mobile.mash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amazon.mobile.mash.api.MASHCordovaInterface;
import com.amazon.mobile.mash.api.MASHCordovaInterfaceAdapter;
import com.amazon.mobile.mash.api.NavigationParameters;
import com.amazon.mobile.mash.jungo.SimpleMessageDispatcher;
import com.amazon.mobile.mash.navigate.FragmentStack;
import com.amazon.mobile.mash.navigate.FragmentStackItem;
import com.amazon.mobile.mash.navigate.FragmentStateHandler;
import com.amazon.mobile.mash.navigate.NavigationFailedException;
import com.amazon.mobile.mash.navigate.NavigationStack;
import com.amazon.mobile.mash.navigate.WebViewNavigationState;
import com.amazon.mobile.mash.transition.TransitionManager;
import com.amazon.mobile.mash.transition.TransitionType;
import com.amazon.mobile.mash.transition.ViewRegistry;
import com.amazon.mobile.mash.urlrules.NavigationRequest;
import com.amazon.mobile.mash.util.ApplicationStateListener;
import com.amazon.mobile.mash.util.ContextPermissionChecker;
import com.amazon.mobile.mash.util.MASHLog;
import com.amazon.mobile.mash.util.MASHNavigationTimeUtil;
import com.amazon.mobile.mash.util.PermissionChecker;
import com.amazon.mobile.mash.util.WebViewStateCacheManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class MASHWebFragment extends Fragment implements FragmentStateHandler, MASHCordovaInterface,
        MASHWebViewClient.NavigationListener {
    public static final String PENDING_LOAD = "pendingLoad";
    private static final String TAG = MASHWebFragment.class.getSimpleName();
    private static final String APP_WILL_REAPPEAR_JS =
            "javascript:if(window['app'] && typeof app.willReappear === 'function'){app.willReappear();}";
    private static final String SAVED_FRAGMENT_ID_KEY = "SMASH_FRAGMENT_ID";
    private static final int MESSAGE_CLEAR_SNAPSHOT = 0;
    private static final int MESSAGE_DO_ANIMATION = 1;
    private static final long TRANSITION_DELAY_DURATION_MILLIS = 300L;
    private static final String SAVED_WEBVIEW_STATE_KEY = "SMASH_WEBVIEW_STATE";
    /**
     * The creation time prefixes the id so ids from separate process runs differ, and the instance
     * counter is appended per fragment.
     */
    private static final String CLASS_ID = System.currentTimeMillis() + MASHWebFragment.class.getSimpleName();
    private static volatile long sInstanceCount = 0L;
    private static ExecutorService sThreadPool = Executors.newCachedThreadPool();

    private MASHWebView mWebView;
    private CordovaPlugin mCordovaPlugin;
    private FragmentStackItem mNavigationItem;
    private FragmentStack mFragmentStack;
    private SnapshotView mSnapshot;
    private ViewGroup mContainer;
    private PendingTransition mPendingTransition = new NoTransition();
    private boolean mContainerAttached;
    private boolean mInitialLifeCycle = true;
    private boolean mStoppedState = false;
    private SparseArray<PermissionRequester> mPendingPermissionRequesters;
    private TransitionManager mEnteringTransitionManager;
    private TransitionManager mExitingTransitionManager;
    private boolean mNeedShowTransparentView;

    // The system clock time at which this fragment's "onCreate" method is called.
    // This value is configured for all fragments and used as a fallback value for setting the real
    // click time whenever the fragment or its containing Activity were destroyed and recreated
    // without a navigation start time.
    private long mFragmentOnCreateTime;
    private String mFragmentId;
    private boolean mSaveToDiskEnabled;
    private Bundle mWebViewState = new Bundle();
    private final PermissionChecker mPermissionChecker = new ContextPermissionChecker();
    private final CordovaInterface mCordovaInterface = new MASHCordovaInterfaceAdapter(this);

    private final InnerHandler mHandler = new InnerHandler(this);

    /**
     * The handler holds the fragment only weakly, so a delayed message does not keep a destroyed
     * fragment alive. Messages that arrive after it is collected are dropped.
     */
    private static class InnerHandler extends Handler {

        private final WeakReference<MASHWebFragment> mFragmentRef;

        public InnerHandler(final MASHWebFragment fragment) {
            mFragmentRef = new WeakReference<MASHWebFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final MASHWebFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MESSAGE_CLEAR_SNAPSHOT:
                        fragment.clearSnapshot();
                        break;
                    case MESSAGE_DO_ANIMATION:
                        fragment.startTransition();
                        break;
                }
            }
        }
    }

    /**
     * Standard factory method for getting a new web fragment.
     *
     * @param uri The URI that the new fragment should load.
     * @return A new {@link MASHWebFragment}.
     */
    public static MASHWebFragment newInstance(final String uri) {

        final NavigationParameters params = NavigationParameters.get(uri);

        return newInstance(params);
    }

    /**
     * Standard factory method for getting a new web fragment.
     *
     * @param params The parameters that the new fragment should load with.
     * @return A new {@link MASHWebFragment}.
     */
    public static MASHWebFragment newInstance(final NavigationParameters params) {
        MASHWebFragment fragment = new MASHWebFragment();

        fragment.setArguments(params);

        return fragment;
    }

    @Override
    public void setNavigationState(final FragmentStackItem item) {
        // A null item is rejected at once rather than failing on later child stack use.
        if (item == null) {
            throw new NullPointerException("navigationItem");
        }

        mNavigationItem = item;
    }

    @Override
    public void flush(final FragmentStackItem outgoing) {
        final NavigationStack<WebViewNavigationState> stack = outgoing.getChildStack();
        if (mWebView == null) {
            // Without a WebView there is no page history to match, so the child stack is emptied.
            stack.clear();
        } else {
            final int size = stack.size();
            // back is the number of history entries up to and including the current page, so the
            // child stack is trimmed or padded to that count. For example, with current index 2,
            // back is 3: a stack of size 5 loses 2 entries, and a stack of size 1 gains 2 NONE
            // states.
            final int back = mWebView.copyBackForwardList().getCurrentIndex() + 1;
            if (size > back) {
                stack.pop(size - back);
            } else if (size < back) {
                for (int i = size; i < back; ++i) {
                    stack.push(new WebViewNavigationState(TransitionType.NONE));
                }
            }
        }
    }

    public MASHWebView getWebView() {
        return mWebView;
    }

    /**
     * @return this fragment as Cordova's interface, for the web view, its clients and plugins
     */
    public CordovaInterface getCordovaInterface() {
        return mCordovaInterface;
    }

    public boolean hasIntraPageCount() {
        return !mNavigationItem.getChildStack().isEmpty();
    }

    /**
     * Stores the navigation parameters as this fragment's arguments.
     *
     * @param params parameters for this fragment state handler
     */
    protected void setArguments(final NavigationParameters params) {
        // Null parameters are rejected, so PENDING_LOAD is always set by this path.
        if (params == null) {
            throw new IllegalArgumentException("params");
        }

        final Bundle bundle = new Bundle();
        bundle.putParcelable(PENDING_LOAD, params);
        setArguments(bundle);
    }

    @Override
    public FragmentStack getFragmentStack() {
        return mFragmentStack;
    }

    @Override
    public FragmentStateHandler createFragmentStateHandler(final NavigationParameters params) {
        return newInstance(params);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Set the fragment create time so that it can be used as a fallback in case a destroyed
        // fragment doesn't have a navigation start time set from before its destruction (and
        // therefore cannot use that for setting the real click time).
        mFragmentOnCreateTime = System.currentTimeMillis();
        MASHLog.v(TAG, "Fragment is created at time:" + mFragmentOnCreateTime);
        super.onCreate(savedInstanceState);

        mSaveToDiskEnabled = true;
        if (savedInstanceState != null) {
            // Using ID to restore state in saveState method if this fragment is destroyed by activity
            mFragmentId = savedInstanceState.getString(SAVED_FRAGMENT_ID_KEY);
            // The id saved in the bundle is reused so the cached state written under it can be
            // found again.
            readSavedStateFromDisk(mFragmentId);
        }

        // If app is restored from a killed/destroyed status,
        // the restored web fragment needs a new fragment Id
        if (mFragmentId == null) {
            mFragmentId = generateNextId();
        }

        // A null manager means no entering transition was configured; isEnteringFromTransition
        // depends on this.
        mEnteringTransitionManager = TransitionManager.fromIntent(getActivity().getIntent());
    }

    private static String generateNextId() {
        ++sInstanceCount;
        return CLASS_ID + sInstanceCount;
    }

    private void readSavedStateFromDisk(final String fragmentId) {
        if (fragmentId == null) {
            return;
        }
        Bundle savedState = null;
        try {
            savedState = WebViewStateCacheManager.getInstance().get(fragmentId);
        } catch (IOException e) {
            Log.d(TAG, "Error retrieving WebViewStateCacheManager instance: " + e.getMessage());
        }
        if (savedState != null) {
            mWebViewState = savedState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is made. mContainerAttached stays false, which skips setup,
        // view cleanup and WebView shutdown later.
        if (container == null) {
            mContainerAttached = false;
            return null;
        }

        final ViewParent parent = container.getParent();
        if (parent instanceof FragmentStack) {
            mFragmentStack = (FragmentStack) parent;
        }

        // The container and WebView are made only once and reused when the view is recreated, so
        // page state survives.
        if (mContainer == null) {
            ViewGroup container2 = (ViewGroup) inflater.inflate(R.layout.web_fragment, container, false);
            MASHWebView webView = createWebView();
            mWebView = webView;
            mContainer = container2;
            // Index 0 places the WebView first among the container's children, behind views
            // declared in the layout such as the snapshot.
            mContainer.addView(mWebView, 0);

            mSnapshot = (SnapshotView) mContainer.findViewById(R.id.snapshot);
        }

        if (isEnteringFromTransition()) {
            // To be faster, we want to hide the containing view for now to start showing
            // the web fragment contents behind the Activity's entering transition.
            mContainer.setVisibility(View.INVISIBLE);
            // If there's an enter transition, continue it if necessary.
            mEnteringTransitionManager.continueActivityTransaction(this.mFragmentStack,
                    getActivity().getIntent());
            // Notify once the enter transition is complete.
            mEnteringTransitionManager.addAnimationDoneListener(new Runnable() {
                @Override
                public void run() {
                    onEnteringAnimationFinished();
                }
            });
        }

        mContainerAttached = true;
        return mContainer;
    }

    /**
     * Shows the web view container and tells the entering transition manager that the
     * destination is shown.
     */
    public void showWebViewContainer() {
        mContainer.setVisibility(View.VISIBLE);
        // The transition manager is told only when an entering transition exists.
        if (isEnteringFromTransition()) {
            mEnteringTransitionManager.destinationShown();
        }
    }

    /**
     * @return True if entering transition configuration was passed from the starting Activity.
     */
    protected boolean isEnteringFromTransition() {
        return mEnteringTransitionManager != null;
    }

    /**
     * @return Transition manager used for entering transitions.
     */
    public TransitionManager getEnteringTransitionManager() {
        return mEnteringTransitionManager;
    }

    /**
     * Create a WebView for use in this Fragment.
     *
     * @return The WebView or subclass for use in this Fragment.
     */
    protected MASHWebView createWebView() {
        return new MASHWebView(getActivity(), getCordovaInterface());
    }

    /**
     * Called once the MASH WebView has its clients set. Override it to add bridging of CoreBridge dependent objects
     */
    protected void bindJavaScriptClients(){}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs only on the first lifecycle and only when a view was created. Without a
        // container there is no WebView to set up.
        if (mInitialLifeCycle & mContainerAttached) {

            FragmentActivity activity = getActivity();

            SimpleMessageDispatcher dispatcher = new SimpleMessageDispatcher();
            dispatcher.addParameter(getFragmentStack());
            dispatcher.addParameter(new ViewRegistry());
            dispatcher.addParameter(activity);
            dispatcher.subscribe(activity);
            dispatcher.subscribe(activity, R.array.jungo_fragment_stack_contracts);

            // The core bridge is enabled before the clients are set and before any page load, so
            // the first page can reach the dispatcher.
            mWebView.enableCoreBridge(dispatcher);

            MASHWebViewClient webViewClient = createWebViewClient();
            webViewClient.setNavigationListener(this);
            mWebView.setWebViewClient(webViewClient);
            mWebView.setWebChromeClient(createWebChromeClient());

            onLoadInitialPage();

            // Try to set the real click time for this page as early as possible in its lifecycle (either
            // from the intent used to start the containing Activity or from a field contained in the
            // arguments bundle for subsequent pages in the same WebView navigation stack) to make
            // sure that it happens before any navigations are initiated.
            setRealClickTime(savedInstanceState);

            // restoreState returns null when nothing was restored, and the initial page is then
            // loaded from the arguments instead. bindJavaScriptClients runs before
            // loadInitialPage, so the page sees the bound objects.
            if (savedInstanceState != null && mWebView.restoreState(mWebViewState) != null) {
                bindJavaScriptClients();
            } else {
                bindJavaScriptClients();
                loadInitialPage();
            }
        }
    }

    private void setRealClickTime(Bundle savedInstanceState) {
        long realClickTime;
        if (savedInstanceState != null) {
            // After a restore, the app start time is used only when the application was created
            // for this activity. Otherwise the fragment's create time is used.
            if (ApplicationStateListener.getInstance().isApplicationCreatedFor(getActivity())) {
                // We restored a destroyed Activity and the Application was destroyed as well.
                // Get the latest app startup time so that the CSM logs show it as part of the
                // page navigation time.
                realClickTime = ApplicationStateListener.getInstance().getApplicationTime().getAppStartTime();
                MASHNavigationTimeUtil.putCSMAppStart(getActivity().getIntent());
                MASHLog.v(TAG, "Restore a destroyed fragment when app starts, realClickTime:" + realClickTime);
            } else {
                // We restored a destroyed Activity, but the Application did not start with this
                // Activity instance. In this case we fall back to the actual time that
                // this fragment was created.
                realClickTime = mFragmentOnCreateTime;
                MASHLog.v(TAG, "Restore a destroyed fragment, realClickTime:" + realClickTime);
            }
        } else {
            // The default case. We had actually navigated to this activity, so the time set here
            // is the time when the user actually navigated to this fragment.
            realClickTime = MASHNavigationTimeUtil.getAndRemoveNavigationStartTime(getActivity().getIntent());
            // A value of 0 means no start time was stored, so the next source is tried. The order
            // is the activity intent, then the fragment arguments, then the create time.
            if (realClickTime != 0L) {
                MASHLog.v(TAG, "realClickTime from starting activity: " + realClickTime);
            } else {
                realClickTime = MASHNavigationTimeUtil.getAndRemoveNavigationStartTime(getArguments());
                if (realClickTime != 0L) {
                    MASHLog.v(TAG, "realClickTime for subsequent webviews in the stack: "
                            + realClickTime);
                } else {
                    // fall back to the fragment create time if one could not be found in the
                    // Activity intent or in the arguments for this fragment.
                    realClickTime = mFragmentOnCreateTime;
                MASHLog.w(TAG, "No realClickTime set, fallback to fragment create time:" + realClickTime);
                }
            }
        }
        mWebView.setRealClickTime(realClickTime);
    }

    /**
     * Called once the initial page load/restore should occur in onActivityCreated.
     * onLoadInitialPage is called before the initial page is loaded. RealClickTime is set after this,
     * which could lead to instances where the wrong real click time is set for a page.
     * bindJavaScriptClients should be used instead to add properties/functions to the page. This is
     * also still called if the page is restored from a Bundle.
     */
    protected void onLoadInitialPage() {
    }

    protected MASHWebViewClient createWebViewClient() {
        return new MASHWebViewClient(getCordovaInterface(), mWebView);
    }

    protected MASHWebChromeClient createWebChromeClient() {
        return new MASHWebChromeClient(getCordovaInterface(), mWebView);
    }

    private void loadInitialPage() {
        final Bundle args = getArguments();
        if (args != null) {
            final NavigationParameters pending = args.getParcelable(PENDING_LOAD);
            if (pending != null) {
                pending.loadInto(mWebView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first onResume is skipped because the Cordova resume should follow only an earlier
        // pause.
        if (mInitialLifeCycle) {
            mInitialLifeCycle = false;
        } else {
            if (mExitingTransitionManager != null) {
                mExitingTransitionManager.reset();
            }

            // Only tell the Core that the webview is resuming if it's not the initial lifecycle.
            if (mWebView != null) {
                mWebView.getCordovaWebView().handleResume(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The willReappear hook is sent only when a stop came before this start, not on the first
        // start.
        if (mStoppedState) {
            if (mWebView != null) {
                mWebView.loadUrl(APP_WILL_REAPPEAR_JS);
            }
            mStoppedState = false;
        }

        // The flag is one-shot. The WebView is made fully transparent once, and the flag is then
        // cleared.
        if (mNeedShowTransparentView) {
            getWebView().setAlpha(0f);
            mNeedShowTransparentView = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        final FragmentActivity activity = getActivity();
        // The Cordova pause is skipped when the activity is finishing.
        if (!activity.isFinishing() && mWebView != null) {
            mWebView.getCordovaWebView().handlePause(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        mStoppedState = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            mWebView.saveState(mWebViewState);
        }

        // With disk saving on, only the id goes into the bundle and the state goes to the cache
        // under that id. Otherwise the whole WebView state is put in the bundle.
        if (mSaveToDiskEnabled) {
            saveWebViewStateToCache();
            outState.putString(SAVED_FRAGMENT_ID_KEY, mFragmentId);
        } else {
            outState.putBundle(SAVED_WEBVIEW_STATE_KEY, mWebViewState);
        }
    }

    private void saveWebViewStateToCache() {
        try {
            WebViewStateCacheManager instance = WebViewStateCacheManager.getInstance();
            if (instance != null) {
                instance.put(mFragmentId, mWebViewState);
            }
        } catch (IOException e) {
            Log.d(TAG, "Error retrieving WebViewStateCacheManager instance: " + e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        if (mContainerAttached) {
            // To make sure the fragment can re-enter correctly
            getView().clearAnimation();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        if (mContainerAttached) {
            // Permission requesters still waiting are dropped, so no result reaches them after
            // destroy.
            if (mPendingPermissionRequesters != null && mPendingPermissionRequesters.size() > 0) {
                mPendingPermissionRequesters.clear();
                MASHLog.w(TAG, "There're pending permission requests");
            }

            if (null != mWebView) {
                mWebView.getCordovaWebView().hideCustomView();
                // Turn off the javascript.
                mWebView.getSettings().setJavaScriptEnabled(false);
                mContainer.removeView(mWebView);

                mWebView.shutdown();
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean canGoBack(final int numberOfSteps) {
        // Negative counts are rejected here, while zero is allowed.
        if (numberOfSteps < 0) {
            throw new IllegalArgumentException("The back steps cannot be negative number!");
        }

        boolean result;
        // Zero steps always counts as possible, even without a WebView, so stack pops keep working
        // during teardown.
        if (mWebView == null || numberOfSteps <= 0) {
            // mWebView could be null if fragment is in the process of being destroyed, but we want
            // to make sure pops on the back stack still work.
            result = numberOfSteps == 0;
        } else {
            // A negative offset asks the WebView about going back that many entries.
            result = mWebView.canGoBackOrForward(-numberOfSteps);
        }

        return result;
    }

    @Override
    public void goBack(final int numberOfSteps) {
        // Zero steps passes the check, and startGoBack then does nothing.
        if (numberOfSteps < 0) {
            throw new IllegalArgumentException("The back steps cannot be negative number!");
        }

        startGoBack(numberOfSteps);
    }

    private void startGoBack(int numberOfSteps) {
        Log.v(TAG, "Going back " + numberOfSteps + " pages");

        // Nothing happens for zero steps or without a WebView; the click time, transition and
        // stack pop all wait for a real back move.
        if (mWebView != null && numberOfSteps > 0) {
            // Set the real click time now that an action has occurred which we consider to be
            // initiated by the user (tapping the back button in the web view).
            mWebView.setRealClickTime(System.currentTimeMillis());

            final NavigationStack<WebViewNavigationState> stack = mNavigationItem.getChildStack();
            // The top state is read before the pop, so the transition follows the exiting type of
            // the page being left.
            final WebViewNavigationState s = stack.peek();
            PendingTransition transition;
            switch (s.getExitingTransitionType()) {
                case SLIDE:
                    transition = new BackTransition();
                    break;
                default:
                    transition = new NoTransition();
                    break;
            }
            prepareTransition(transition);

            // The WebView moves first and the child stack is popped afterwards by the same count,
            // which keeps the two in step.
            mWebView.goBackOrForward(-numberOfSteps);
            stack.pop(numberOfSteps);
        }
    }

    @Override
    public boolean canDestroy() {
        boolean result = true;
        if (mWebView != null) {
            WebBackForwardList pageHistory = mWebView.copyBackForwardList();
            final int currentIndex = pageHistory.getCurrentIndex();
            // Only a history with more than one entry is checked. Any visited URL carrying a
            // fragment part keeps this handler from being destroyed.
            if (currentIndex > 0) {
                for (int index = 0; index <= currentIndex; ++index) {
                    WebHistoryItem historyItem = pageHistory.getItemAtIndex(index);
                    if (historyItem != null) {
                        String url = historyItem.getUrl();
                        if (url != null && Uri.parse(url).getFragment() != null) {
                            result = false;
                            break;
                        }
                    }
                }
            }
        }

       return result;
    }

    @Override
    public boolean isEmpty() {
        return (mWebView == null);
    }

    private int offsetOfBookmark(final String bookmark) {
        return WebViewNavigationState.findBookmark(mNavigationItem.getChildStack(), bookmark);
    }

    @Override
    public void setBookmark(final String bookmark) {

        // The item is updated from this handler first, so the child stack matches the WebView
        // history before the top state is marked.
        mNavigationItem.update(this);

        final WebViewNavigationState state = mNavigationItem.getChildStack().peek();
        if (state == null) {
            Log.e(TAG, "Failed to set bookmark " + bookmark + " because there is no current state");
        } else {
            state.setBookmark(bookmark);
        }

    }

    @Override
    public boolean canGotoBookmark(final String bookmark) {
        return offsetOfBookmark(bookmark) != -1;
    }

    @Override
    public void gotoBookmark(final String bookmark) {
        final int numberOfSteps = offsetOfBookmark(bookmark);

        // -1 means the bookmark is not on the child stack. Any other value is the number of back
        // steps to reach it.
        if (numberOfSteps != -1) {
            startGoBack(numberOfSteps);
        } else {
            Log.w(TAG, "No such bookmark: '" + bookmark + "'");
        }
    }

    @Override
    public void clearHistory() {
        //Clears the entire back/forward history
        mWebView.clearHistory();
    }

    @Override
    public Intent getModalLaunchIntent(NavigationParameters params) {
        // we don't support modals
        return null;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is held until the next onActivityResult, which delivers to it once and clears
        // it.
        mCordovaPlugin = command;
        // Do an actual activity startup using Android standard activity result scheme, reusing
        // the incoming request code.
        startActivityForResult(intent, requestCode);
    }

    /**
     * The returned value, not the plugin's requestCode, is the code handed to the platform, and
     * results are looked up by it. SparseArray keys are kept in ascending order, so keyAt(size -
     * 1) is the largest code in use.
     */
    private int allocateRequestCode(CordovaPlugin plugin, int requestCode) {
        int codeIndex = mPendingPermissionRequesters.size();
        if (codeIndex != 0) {
            // The latest allocated request code won't be re-allocated to prevent the ambiguity.
            int maxAllocatedCode = mPendingPermissionRequesters.keyAt(codeIndex - 1);
            int lastEmptyIndex = -1;
            // We cannot iterate from 0 to size to try to find the latest empty flag since the
            // requester at code 'size' might be still in pending list
            for (int i = 0; i < maxAllocatedCode; ++i) {
                if (mPendingPermissionRequesters.get(i) == null) {
                    lastEmptyIndex = i;
                }
            }
            // No gap below the maximum means the keys are 0..max with none missing, so the size
            // (max + 1) is the next free code. For keys {0,1} that gives 2.
            if (lastEmptyIndex != -1) {
                codeIndex = lastEmptyIndex;
            }
        }
        PermissionRequester requester = new PermissionRequester(plugin, requestCode);
        mPendingPermissionRequesters.put(codeIndex, requester);
        return codeIndex;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequester requester = mPendingPermissionRequesters != null
                ? mPendingPermissionRequesters.get(requestCode) : null;
        if (requester != null) {
            requester.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The code is freed after delivery so it can be handed out again.
            mPendingPermissionRequesters.remove(requestCode);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setActivityResultCallback(final CordovaPlugin plugin) {
        mCordovaPlugin = plugin;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The callback is one-shot. Later results with no plugin set go only to the superclass.
        if (mCordovaPlugin != null) {
            mCordovaPlugin.onActivityResult(requestCode, resultCode, intent);
            mCordovaPlugin = null;
        }
    }

    @Override
    public ExecutorService getThreadPool() {
        return sThreadPool;
    }

    @Override
    public void requestPermission(final CordovaPlugin plugin, final int requestCode, final String permission) {
        requestPermissions(plugin, requestCode, new String[]{permission});
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, final int requestCode, final String[] permissions) {
        // The map is made on the first permission request. onRequestPermissionsResult allows it to
        // still be null.
        if (mPendingPermissionRequesters == null) {
            mPendingPermissionRequesters = new SparseArray<PermissionRequester>();
        }
        requestPermissions(permissions, allocateRequestCode(plugin, requestCode));
    }

    @Override
    public boolean hasPermission(final String permission) {
        return mPermissionChecker.hasPermission(getContext(), permission);
    }

    @Override
    public Object onMessage(final String backchannelMessage, final Object data) {
        return null;
    }

    /**
     * Pushes a {@link WebViewNavigationState} on to the {@link #mNavigationItem}'s child stack and
     * prepares the matching transition.
     *
     * <p>The {@code incoming} argument specifies how the WebView content should enter on screen
     * while the {@code outgoing} argument is used as the exiting transition for the WebView already
     * on the stack. Undefined types fall back to a slide.
     *
     * @param incoming How the WebView content enters the top of the destination
     *                 {@link FragmentStack} item.
     * @param outgoing How the WebView content exits the current page in the destination
     *                 {@link FragmentStack} item.
     */
    public void forward(TransitionType incoming, TransitionType outgoing) {
        // UNDEFINED becomes SLIDE before the state is stored, so the stack never holds an
        // undefined type.
        if (incoming == TransitionType.UNDEFINED) {
            incoming = TransitionType.SLIDE;
        }
        if (outgoing == TransitionType.UNDEFINED) {
            outgoing = TransitionType.SLIDE;
        }

        final WebViewNavigationState state = new WebViewNavigationState(incoming, outgoing);
        // The state is pushed before the transition is prepared, so a later back step finds this
        // page's exiting type on top.
        mNavigationItem.getChildStack().push(state);

        PendingTransition transition;
        if (incoming == TransitionType.SLIDE) {
            transition = new ForwardTransition();
        } else if (incoming == TransitionType.NONE) {
            transition = new NoTransition();
        } else {
            Log.e(TAG, "Unsupported transition: " + incoming + ", falling back to none");
            transition = new NoTransition();
        }
        prepareTransition(transition);
    }

    /**
     * Prepares default forward transition for the current page.
     */
    void prepareForwardTransition() {
        prepareTransition(new ForwardTransition());
    }

    private void prepareTransition(PendingTransition transition) {
        // Transitions are prepared only when a fragment stack with animations enabled is present.
        // Otherwise the pending transition stays as it is.
        if (mFragmentStack != null && mFragmentStack.isTransitionAnimationEnabled()) {
            transition.prepare();
        }
    }

    private void startTransition() {
        mPendingTransition.start();
    }

    private void startTransitionDelayed() {
        mHandler.sendEmptyMessageDelayed(MESSAGE_DO_ANIMATION, TRANSITION_DELAY_DURATION_MILLIS);
    }

    private void startAnimation(final int exitingAnimId, final int enteringAnimId) {
        // Animations run only while the snapshot is visible, and only when the fragment still has
        // an activity.
        if (mSnapshot.getVisibility() == View.VISIBLE) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                final Animation exitingAnimation = AnimationUtils.loadAnimation(activity, exitingAnimId);
                final Animation enteringAnimation = AnimationUtils.loadAnimation(activity, enteringAnimId);

                // Start animation for WebView
                mWebView.startAnimation(enteringAnimation);

                exitingAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(final Animation animation) {
                        // Nothing to do here
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // The snapshot is cleared through the handler, after the exit animation
                        // ends, rather than inside the listener callback.
                        sendClearSnapshotMessage();
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                        // Nothing to do here
                    }
                });
                mSnapshot.startAnimation(exitingAnimation);
            }
        }
    }

    public void setExitingTransitionManager(TransitionManager transitionManager) {
        mExitingTransitionManager = transitionManager;
    }

    @Override
    public void setNeedShowTransparentView(Boolean needShowTransparentView) {
        mNeedShowTransparentView = needShowTransparentView;
    }

    private void clearSnapshot() {
        mSnapshot.hide(mWebView);
    }

    private void sendClearSnapshotMessage() {
        mHandler.sendEmptyMessage(MESSAGE_CLEAR_SNAPSHOT);
    }

    @Override
    public boolean shouldOverrideForwardNavigation(final NavigationRequest navigationRequest) {
        Uri uri = navigationRequest.getUri();
        Log.d(TAG, "Navigating to URL: " + uri);

        // Check if it's a special navigation type in a query.
        if (mFragmentStack != null) {
            FragmentStateHandler fragmentStateHandler = createFragmentStateHandler(
                    NavigationParameters.Builder.withUri(uri).build());
            if (fragmentStateHandler != null) {
                MASHWebFragment webFragment = (MASHWebFragment) fragmentStateHandler;
                // The request's start time goes into the new fragment's arguments.
                // setRealClickTime reads it there when the intent holds none.
                MASHNavigationTimeUtil.putNavigationStartTime(webFragment.getArguments(),
                        navigationRequest.getNavigationStartTime());
                // A value of none replaces the top fragment instead of pushing a new one, and no
                // child state is pushed.
                if ("none".equals(uri.getQueryParameter("app-nav-type"))) {
                    // Replace the top fragment on the fragment stack with the navigated-to fragment.
                    try {
                        mFragmentStack.replace(fragmentStateHandler);
                    } catch (NavigationFailedException e) {
                        MASHLog.e(TAG, "app-nav-type navigation failed");
                    }
                } else {
                    // A SLIDE state is pushed on the current item before the new fragment goes on
                    // the stack, so going back leaves with a slide.
                    if (mNavigationItem != null) {
                        WebViewNavigationState webViewNavigationState =
                                new WebViewNavigationState(TransitionType.SLIDE);
                        mNavigationItem.getChildStack().push(webViewNavigationState);
                    }
                    mFragmentStack.pushFragment(fragmentStateHandler);
                }
                // Returning true stops the WebView from loading the URL itself.
                return true;
            }
        }
        // The snapshot is taken before the WebView loads the URL in place, so the old page can
        // animate out.
        prepareForwardTransition();
        return false;
    }

    @Override
    public void onPageStarted(final WebView view, final String url) {
    }

    @Override
    public void onFirstPageStarted(WebView view, String url) {
        // On the first page start the transition runs at once when a snapshot exists.
        if (mSnapshot.hasSnapshot()) {
            mSnapshot.show();
            startTransition();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // After the page finishes, the transition waits 300 ms so the new content can draw first.
        if (mSnapshot.hasSnapshot()) {
            mSnapshot.show();
            startTransitionDelayed();
        }
    }

    public void onEnteringAnimationFinished() {
        // Empty by default. Subclasses should override to handle entering animation events.
    }

    @Override
    public void onUnhandledGoback() {
    }

    @Override
    public FragmentStateHandler getFragmentStateHandler() {
        return this;
    }

    /**
     * prepare records this transition as pending. start resets the pending one to NoTransition
     * first, so starting twice only clears the snapshot.
     */
    private abstract class PendingTransition {
        void prepare() {
            mPendingTransition = this;
        }

        void start() {
            mPendingTransition = new NoTransition();
        }
    }

    private class NoTransition extends PendingTransition {

        @Override
        void start() {
            super.start();
            sendClearSnapshotMessage();
        }
    }

    private class ForwardTransition extends PendingTransition {

        @Override
        void prepare() {
            super.prepare();
            // The snapshot is taken at prepare time, while the old page is still showing.
            mSnapshot.takeSnapshot(mWebView);
        }

        @Override
        void start() {
            super.start();
            int incomingAnim, exitingAnim;
            if (mFragmentStack != null) {
                incomingAnim = mFragmentStack.getPushInAnimationResourceId();
                exitingAnim = mFragmentStack.getPushOutAnimationResourceId();
            } else {
                incomingAnim = R.anim.smash_transition_push_in;
                exitingAnim = R.anim.smash_transition_push_out;
            }
            startAnimation(exitingAnim, incomingAnim);
        }
    }

    private class BackTransition extends PendingTransition {

        @Override
        void start() {
            super.start();
            int incomingAnim, exitingAnim;
            if (mFragmentStack != null) {
                incomingAnim = mFragmentStack.getPopInAnimationResourceId();
                exitingAnim = mFragmentStack.getPopOutAnimationResourceId();
            } else {
                incomingAnim = R.anim.smash_transition_pop_in;
                exitingAnim = R.anim.smash_transition_pop_out;
            }
            startAnimation(exitingAnim, incomingAnim);
        }
    }

    /**
     * The layer type is restored from a posted task after the animation ends. mView is cleared, so
     * the restore happens at most once.
     */
    private static class ResetLayerTypeAnimationListener implements Animation.AnimationListener, Runnable {
        private final Handler mHandler;
        private View mView;
        private final int mInitialLayerType;

        public ResetLayerTypeAnimationListener(final Handler handler, final View view, final int initialLayerType) {
            mHandler = handler;
            mView = view;
            mInitialLayerType = initialLayerType;
        }

        @Override
        public void run() {
            if (mView != null) {
                mView.setLayerType(mInitialLayerType, null);
                mView = null;
            }
        }

        @Override
        public void onAnimationStart(final Animation animation) {
            // Nothing to do here
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            mHandler.post(this);
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
            // Nothing to do here
        }
    }

}
