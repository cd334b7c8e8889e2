/*
 * Runs the app's main screen: a content frame that swaps fragments on a back stack, a menu that
 * slides in from the right and stacks cards, a navigation drawer, and a header that shows favorite
 * and shopping-list counts and the home store. Fragments call back through the navigation
 * interfaces, and every content change goes through showContentFragment or
 * showFrameInContentLayout, whose tag names the back-stack entry and picks the drawer highlight
 * through updateNavigation. The fused location provider from Google Play services feeds the store
 * finder and a background lookup of the nearest store, whose answer comes back as a local
 * broadcast. Local broadcasts also carry favorite counts and shopping-list changes; their
 * receivers are registered in onResume and removed in onPause. The static helper classes share
 * package-private fields such as mCardCount and mAnimationInProgress, which the menu animation
 * listeners reset.
 */
package com.landeza.wholefoodsmarket.application.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.navigation.NavigationView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.janrain.android.Jump;
import com.newrelic.agent.android.NewRelic;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMShoppingListsAdapter;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.customviews.WFMMenuFrameLayout;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPodItemDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListDO;
import com.landeza.wholefoodsmarket.application.datamodel.WFMShoppingListItemDO;
import com.landeza.wholefoodsmarket.application.fragments.WFMAcceptTermsPoliciesFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMCollectionsFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMCouponFTUEFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMCreateAccountFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMEducationDetailFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMFavoritesFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMFeedbackFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMHomeFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMMenuFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMNewShoppingListFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMPrivacyFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMRecipeDetailFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMRecipeHomeFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMShoppingListFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMSignInFragment;
import com.landeza.wholefoodsmarket.application.fragments.WFMTermsConditionsFragment;
import com.landeza.wholefoodsmarket.application.scheduler.WFMScheduler;
import com.landeza.wholefoodsmarket.core.analytics.ContainerHolderSingleton;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsManager;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.common.CommonUtils;
import com.landeza.wholefoodsmarket.core.common.IWFMApplicationNavigation;
import com.landeza.wholefoodsmarket.core.common.IWFMShoppingListAdd;
import com.landeza.wholefoodsmarket.core.common.WFMDisplayNameUPMUpdater;
import com.landeza.wholefoodsmarket.core.common.WFMNewsletterUPMUpdater;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMTermsPrivacyUPMUpdater;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUUIDconverter;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUserRecordVO;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.core.service.WFMPostFeedbackTask;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreCouponsFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreDetailsFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreEventsFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreFlyersFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreHeaderFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreLocatorListFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreLocatorMapFragment;
import com.landeza.wholefoodsmarket.stores.fragments.WFMStoreSalesTabHostFragment;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.CompoundButton;

public class WFMMainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		WFMNewShoppingListFragment.ShoppingListAddListener, WFMShoppingListFragment.ShoppingListAddListener,
		IWFMApplicationNavigation, IWFMShoppingListAdd, WFMStoreCouponsFragment.WFMCreateAccountListener,
		WFMStoreCouponsFragment.WFMSignOnListener, WFMStoreFragment.WFMStoreFragmentListener,
		WFMStoreHeaderFragment.WFMStoreHeaderListener {

	/**
	 * Reads the stores with readAllStores, which can throw SQLException, and starts the
	 * nearest-store lookup whose answer arrives as the NEAREST_STORE broadcast.
	 */
	private WFMStoreDataManager mWFMStoreDataManager;
	private FavoriteReceiver mWFMFavoriteReceiver;
	private ShoppingListReceiver mWFMShoppingListReceiver;
	private NearestStoreReceiver mWFMNearestStoreReceiver;
	private LocationRequest mLocationRequest;
	/**
	 * Set by onConnected and cleared by onConnectionFailed; isLocationAvailable reports it, and
	 * the location-icon and current-location store searches query the fused provider only while it
	 * is true.
	 */
	private boolean mLocationServiceConnected = false;

	/**
	 * Set once a fix has been handed to a shown store fragment, so later fixes do not refresh that
	 * list again while this activity lives.
	 */
	private boolean hasUpdatedStoreList = false;
	private FragmentManager mFragmentManager;
	/**
	 * Cards stacked above the first one in the menu container. The card methods raise it for each
	 * card added while the menu is visible, back presses lower it, and the backward slide resets
	 * it to 0; with the menu shown and a count of 0, back slides the whole menu out.
	 */
	private int mCardCount = 0;
	/**
	 * True while a menu slide or a header icon zoom runs; onBackPressed ignores back presses until
	 * it is false again.
	 */
	boolean mAnimationInProgress = false;

	/**
	 * Last store search results, shared by the map and list views of the store finder;
	 * showStoreFragment empties it and onMapClick or onStoreClick refill it from the fragment when
	 * it is empty.
	 */
	private ArrayList<WFMStore> mStoreList = new ArrayList<WFMStore>();
	/**
	 * Reference point of the last search, handed to the store fragment as REF_LAT_LNG and refilled
	 * from the fragment the same way as mStoreList.
	 */
	private String mReferenceLatLng = "";
	static final String TAG = WFMMainActivity.class.getSimpleName();
	WFMMenuFrameLayout mMenuContainer;

	private TranslateAnimation mMenuForwardAnimation;
	private TranslateAnimation mMenuBackwardAnimation;
	private FrameLayout mContentContainer;
	private LinearLayout mLayoutForQaText;
	private TextView mQaTextHeader;
	private RelativeLayout mLayoutForIcons, mRecipeDetailToolbar;
	private View mVerticalDividerIV;
	private TextView mHeaderTitle;
	private TextView tvVersionName;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Last failed connection result; onConnected clears it, and while it is set the location icon
	 * shows the Play services error dialog instead of searching.
	 */
	private ConnectionResult mConnectionResult;

	private WFMStoreFragment mStoreFragment;

	private LocalBroadcastManager mLocalBroadcastManager;
	private FrameLayout mHeaderFrame;
	private android.widget.ImageView mHeaderStoreIcon;
	private TextView mHeaderStoreName;

	WFMPreferencesUtils mWfmPreferencesUtils;
	Location mLocation;
	// Spinner created when the exit confirmation is shown
	ProgressBar mClosingSpinner;

	/**
	 * Every store, loaded in onCreate and loaded again in onSearchComplete if it is still null;
	 * map updates get it as STORE_LIST.
	 */
	ArrayList<WFMStore> allStoresList;
	/**
	 * Items waiting for a list in the add dialog; a tap on a list or the SHOPPING_LIST_CREATED
	 * broadcast for a new list assigns and saves them, then it is set back to null.
	 */
	List<WFMShoppingListItemDO> mPendingShoppingListItem;
	private WFMRecipeDataManager mRecipeDataManager;
	/**
	 * The add-to-list dialog; dismissed once the pending items are saved into a list.
	 */
	AlertDialog mListDialog;

	/**
	 * This view and the two fields below are set only by addToShoppingList; ShoppingListReceiver
	 * and the dialog listeners use them afterwards.
	 */
	ListView lvShoppingList;
	WFMShoppingListDataManager shoppingListDataManager;
	WFMShoppingListsAdapter wfmShoppingListsAdapter;

	/**
	 * Builds the screen in order: window feature, analytics, the location client, managers and
	 * receivers, orientation, layout, home fragment, coupon flag, time zone, slide animations,
	 * header views and drawer; a restart request then shows its own fragment over home.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature takes effect only before content is set, so it runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		WFMAnalyticsTracker.enableVerboseLogging(this, true);
		NewRelic.withApplicationToken("YOUR_NEW_RELIC_APP_TOKEN").start(
				this.getApplication());
		initiateLocationUpdates();
		mWFMStoreDataManager = new WFMStoreDataManager(getApplicationContext());
		mFragmentManager = getSupportFragmentManager();
		mWFMNearestStoreReceiver = new NearestStoreReceiver();
		mWFMFavoriteReceiver = new FavoriteReceiver();
		mWFMShoppingListReceiver = new ShoppingListReceiver();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

		// Tablets are held in landscape and phones in portrait; the menu widths used by the card
		// methods differ between the two.
		if (getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_home_pure_layout);
		mContentContainer = (FrameLayout) findViewById(R.id.fragment_container);
		mMenuContainer = (WFMMenuFrameLayout) findViewById(R.id.menu_container);
		mMenuContainer.setNavigation(this);
		// The home fragment goes in without a back-stack entry, so the stack is empty while it
		// shows and back offers to exit instead of popping.
		if (mContentContainer != null) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			WFMHomeFragment fragment = new WFMHomeFragment();
			transaction.replace(R.id.fragment_container, fragment);
			transaction.commit();

			// A tap on the content while the menu is shown closes the menu.
			mContentContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					if (mMenuContainer.getVisibility() == View.VISIBLE) {
						closeGlobalMenu();
					}

				}
			});
		}

		mWfmPreferencesUtils = WFMPreferencesUtils.getInstance(getApplicationContext());
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String CountryCodeSIM = tm.getNetworkCountryIso();

		String CountryCodeLocale = getResources().getConfiguration().locale.getISO3Country();

		// Phones decide coupons by country: enabled when the network country is "us" or "usa";
		// when it is null or empty, the locale's three-letter country decides. Example: network ""
		// with locale en_US gives getISO3Country "USA", so enabled; network "ca" disables whatever
		// the locale. Tablets keep whatever flag is stored.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			if ((null != CountryCodeSIM) && (!CountryCodeSIM.equalsIgnoreCase(""))
					&& (CountryCodeSIM.equalsIgnoreCase("us") || CountryCodeSIM
						.equalsIgnoreCase("usa"))) {
				setCouponFeatureEnabled(true);
			} else if (((null == CountryCodeSIM) || CountryCodeSIM.equalsIgnoreCase(""))
					&& (CountryCodeLocale.equalsIgnoreCase("us") || CountryCodeLocale
						.equalsIgnoreCase("usa"))) {
				setCouponFeatureEnabled(true);
			} else {
				setCouponFeatureEnabled(false);
			}
		}
		// With coupons on, the sales screen reopens on its coupons tab.
		if (mWfmPreferencesUtils.isCouponsFeatureEnabled()) {
			mWfmPreferencesUtils.saveLastVisitedSalesTab("fragment_coupons");
		}
		// Sets the default time zone for the whole process, so any date formatted afterwards, here
		// or elsewhere in the app, uses the America/Chicago zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
		createAnimations();

		// The window pans instead of resizing when the keyboard opens, and the keyboard stays
		// hidden when the screen first shows.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mRecipeDataManager = WFMRecipeDataManager.getInstance(getApplicationContext());

		// initialize Views and Elements
		mLayoutForIcons = (RelativeLayout) findViewById(R.id.layoutForIcons);
		mLayoutForQaText = (LinearLayout) findViewById(R.id.layout_for_qa_build);
		mVerticalDividerIV = findViewById(R.id.header_seperatorHome);
		mHeaderTitle = (TextView) findViewById(R.id.header_title);
		mQaTextHeader = (TextView) findViewById(R.id.qa_text_id);
		mHeaderFrame = (FrameLayout) findViewById(R.id.customheaderContainer);
		mHeaderStoreIcon = (ImageView) findViewById(R.id.header_store_icon);
		mHeaderStoreName = (TextView) findViewById(R.id.header_store_name);
		mRecipeDetailToolbar = (RelativeLayout) findViewById(R.id.recipe_detail_footer_toolbar);
		tvVersionName = (TextView) findViewById(R.id.versionname_id);
		tvVersionName.setText(getString(R.string.mVersionName) + "2.1.0");
		mNavigationDrawer = (NavigationView) findViewById(R.id.navigationView);

		// setUpNavDrawer reads mNavigationDrawer, so it must follow the findViewById just above.
		setUpNavDrawer();

		// A screen restarted by CommonUtils.restartActivity shows the fragment its extras name.
		String restartFragment = getIntent().getStringExtra(CommonUtils.EXTRA_FRAGMENT_CLASS);
		// On a recreate the fragment manager brings back its own fragments, so the restart extra
		// is honored only on a fresh start; the fragment is made from its class name through the
		// fragment factory, gets the extra bundle as arguments, and its class name serves as both
		// tag and back-stack name.
		if (savedInstanceState == null && restartFragment != null) {
			Fragment fragment = mFragmentManager.getFragmentFactory().instantiate(getClassLoader(), restartFragment);
			fragment.setArguments(getIntent().getBundleExtra(CommonUtils.EXTRA_FRAGMENT_ARGUMENTS));
			showFrameInContentLayout(fragment, restartFragment);
		}

		// The analytics container is refreshed only after it has loaded.
		if (WFMAnalyticsManager.getInstance(this.getApplicationContext()).isContainerLoaded()
				&& ContainerHolderSingleton.getContainerHolder() != null) {
			ContainerHolderSingleton.getContainerHolder().refresh();
		}

		// Reads all stores on the main thread during start-up.
		allStoresList = getAllStoreList();

	}

	/**
	 * Copies every stored store into a new list; on SQLException it logs and returns whatever
	 * allStoresList already held, which is null on the first call.
	 */
	private ArrayList<WFMStore> getAllStoreList()
	{
		try {
			allStoresList = new ArrayList<WFMStore>(mWFMStoreDataManager.readAllStores());
		} catch (SQLException e) {
			Log.e("onMapClick", Log.getStackTraceString(e));
		}
		return allStoresList;
	}

	private boolean isCouponFeatureEnabled()
	{
		return mWfmPreferencesUtils.isCouponsFeatureEnabled();
	}

	private void setCouponFeatureEnabled(boolean isEnabled)
	{
		mWfmPreferencesUtils.setCouponFeatureFlag(isEnabled);
	}

	/**
	 * Builds the four slides. The distance is the screen width on phones or menu_width dp on
	 * tablets, minus menu_padding dp in pixels. Example: a phone 1080 px wide with 120 px of
	 * padding gives 960; the menu enters from +960 to 0 in 300 ms while the content moves 0 to
	 * -960 in 200 ms; leaving, the menu goes 0 to +960 in 400 ms and the content -960 to 0 in 300
	 * ms. setFillAfter keeps each at its end position.
	 */
	private void createAnimations()
	{
		final Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// Checking if the device is tablet or not
		if (getResources().getBoolean(R.bool.isTablet)) {
			width = WFMUtils.getPixelFromDP(this.getApplicationContext(),
				getResources().getInteger(R.integer.menu_width));
		}
		width = width
				- WFMUtils.getPixelFromDP(this.getApplicationContext(),
					getResources().getInteger(R.integer.menu_padding));

		final ViewGroup contentPageIV = (ViewGroup) findViewById(R.id.contentPage);

		TranslateAnimation contentSlideInAnimation = new TranslateAnimation(0, (-1.0f * width), 0,
				0);
		contentSlideInAnimation.setFillAfter(true);
		contentSlideInAnimation.setDuration(200);

		mMenuForwardAnimation = new TranslateAnimation((1.0f * width), 0, 0, 0);
		mMenuForwardAnimation.setDuration(300);
		mMenuForwardAnimation.setFillAfter(true);

		// The content slides start from the menu slides' listeners, so only the menu animation is
		// ever started by callers.
		mMenuForwardAnimation.setAnimationListener(new MenuForwardAnimationListener(this, contentPageIV,
			contentSlideInAnimation));

		mMenuBackwardAnimation = new TranslateAnimation(0, (1.0f * width), 0, 0);
		mMenuBackwardAnimation.setFillAfter(true);
		mMenuBackwardAnimation.setDuration(400);

		TranslateAnimation contentSlideOutAnimation = new TranslateAnimation((-1.0f * width), 0, 0,
				0);
		contentSlideOutAnimation.setDuration(300);
		contentSlideOutAnimation.setFillAfter(true);

		mMenuBackwardAnimation.setAnimationListener(new MenuBackwardAnimationListener(this, contentPageIV,
			contentSlideOutAnimation));
	}

	/**
	 * Counts load on a new background thread at each resume; the results reach the header through
	 * a broadcast and runOnUiThread.
	 */
	private void initGlobalMenuData()
	{
		new Thread(new GlobalMenuDataLoader(this)).start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Unregisters the three receivers that onResume registers, so no broadcast reaches them while
	 * the screen is paused.
	 */
	@Override
	protected void onPause()
	{
		mLocalBroadcastManager.unregisterReceiver(mWFMNearestStoreReceiver);
		mLocalBroadcastManager.unregisterReceiver(mWFMFavoriteReceiver);
		mLocalBroadcastManager.unregisterReceiver(mWFMShoppingListReceiver);
		super.onPause();
	}

	/**
	 * Reconnects the location client if a fix disconnected it, registers the three receivers,
	 * reloads the counts and checks the profile.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if ((mGoogleApiClient != null) && (!mGoogleApiClient.isConnected())) {
			mGoogleApiClient.connect();
		}
		mLocalBroadcastManager.registerReceiver(mWFMNearestStoreReceiver,
			new IntentFilter("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.NEAREST_STORE_INTENT"));

		// Listen for broadcasts when the favorite items count changes
		mLocalBroadcastManager.registerReceiver(mWFMFavoriteReceiver, new IntentFilter(
			"BROADCAST_FAVORITE_CHANGED_INTENT"));

		// The three shopping-list actions this screen handles by default;
		// onShoppingListFragmentStarted and onShoppingListFragmentStopped swap this set while the
		// list screen shows.
		IntentFilter shoppingListItemChanged = new IntentFilter();

		shoppingListItemChanged.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_CREATED");
		shoppingListItemChanged.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_ADDED");
		shoppingListItemChanged.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LISTS_READY");

		mLocalBroadcastManager.registerReceiver(mWFMShoppingListReceiver, shoppingListItemChanged);

		initGlobalMenuData();
		checkProfileDetails();
	}

	/**
	 * Compares what the user accepted locally with the dates the server holds and schedules the
	 * matching updater, then syncs the signed-in account record, then chooses between the terms
	 * screen and the coupon intro. At most one terms-or-privacy updater is scheduled per call, and
	 * it always gets both local dates.
	 */
	private void checkProfileDetails()
	{
		String jId = WFMPreferencesUtils.getInstance(this).getConvertedJanRainId();
		String profileId = WFMPreferencesUtils.getInstance(this).getProfileId(jId);
		String affinityNumber = WFMPreferencesUtils.getInstance(this).getAffinityNumber(jId);
		String tcPolicyAcceptedDate = WFMPreferencesUtils.getInstance(this).getServerDateTCAccepted(
			jId);
		String prPolicyAcceptedDate = WFMPreferencesUtils.getInstance(this)
				.getServerDatePrivacyAccepted(jId);
		// Local dates stay "" when no converted id is stored, and an empty local date skips both
		// updater branches.
		String tcDateLocal = "", prDateLocal = "";

		if (!jId.equalsIgnoreCase("")) {
			tcDateLocal = WFMPreferencesUtils.getInstance(this).getDateTCAcceptedLocally(jId);
			prDateLocal = WFMPreferencesUtils.getInstance(this).getDatePrivacyAcceptedLocally(jId);
		}

		if (jId != null && !jId.equals("") && profileId != null && !profileId.equals("")
				&& affinityNumber != null && !affinityNumber.equals("")) {
			// Terms are sent when a local date exists, differs from the server date and passes
			// latestTCAccepted; privacy is tried only when the terms branch does not match.
			if (!tcDateLocal.isEmpty()
					&& !WFMUtils.isDateAcceptedOnServer(tcDateLocal, tcPolicyAcceptedDate)
					&& WFMUtils.latestTCAccepted(tcDateLocal)) {
				String[] tCDates = new String[]{tcDateLocal, prDateLocal};
				WFMScheduler.executeNow(new WFMTermsPrivacyUPMUpdater(this, tCDates, profileId));
			} else if (!prDateLocal.isEmpty()
					&& !WFMUtils.isDateAcceptedOnServer(prDateLocal, prPolicyAcceptedDate)
					&& WFMUtils.latestPrivacyAccepted(prDateLocal)) {
				String[] privacyDates = new String[]{tcDateLocal, prDateLocal};
				WFMScheduler.executeNow(new WFMTermsPrivacyUPMUpdater(this, privacyDates,
					profileId));
			}
		}

		// When the signed-in record's id differs from the stored converted id, only the id
		// conversion runs; display-name and newsletter updates wait for a resume where the ids
		// match.
		if (WFMJanRainUtil.isUserSignedIn()) {
			WFMJanRainUserRecordVO janRainUserRecordVO = WFMJanRainManager.getJanRainUserRecordVO();
			String newEmail = janRainUserRecordVO.getEmail();
			if (!janRainUserRecordVO.getJid().equalsIgnoreCase(jId)) {
				WFMScheduler.executeNow(new WFMJanRainUUIDconverter(this));
			} else {
				String displayname = janRainUserRecordVO.getDisplayName();
				if (!WFMPreferencesUtils.getInstance(this).isDisplayNameOnServer(jId)) {
					WFMScheduler.executeNow(new WFMDisplayNameUPMUpdater(this, profileId,
						displayname, jId));
				}
				if (!WFMPreferencesUtils.getInstance(this).isNewsletterOptInOnServer(newEmail)) {
					WFMScheduler.executeNow(new WFMNewsletterUPMUpdater(this, profileId, newEmail));
				}
			}
		}
		// Since this runs at each resume, a signed-in user who has not accepted both the latest
		// terms and privacy gets the acceptance screen again each time until both are accepted;
		// everyone else may get the coupon intro.
		if (WFMJanRainUtil.isUserSignedIn()
				&& !(WFMUtils.latestTCAccepted(tcDateLocal) && WFMUtils
						.latestPrivacyAccepted(prDateLocal))) {
			showContentFragment(new WFMAcceptTermsPoliciesFragment(),
				WFMAcceptTermsPoliciesFragment.class.getName(),
				WFMAcceptTermsPoliciesFragment.class.getName());
		} else {
			showFTUE();
		}
	}

	/**
	 * Shows the coupon intro at most once: the first-run flag is cleared before the fragment is
	 * shown, and only when coupons are on.
	 */
	private void showFTUE()
	{
		if (mWfmPreferencesUtils.isCouponsFeatureEnabled() && mWfmPreferencesUtils.isFirstRun()) {
			mWfmPreferencesUtils.setFistRunFlag(false);
			showContentFragment(new WFMCouponFTUEFragment(),
				WFMCouponFTUEFragment.class.getName(), WFMCouponFTUEFragment.class.getName());
		}
	}

	/**
	 * Clears the failure state and asks for balanced-power updates every 5 seconds. If a fix is
	 * already known, the client is disconnected at once and the nearest store is looked up on a
	 * background thread; otherwise the first onLocationChanged does that.
	 */
	@Override
	public void onConnected(Bundle dataBundle)
	{
		mLocationServiceConnected = true;
		mConnectionResult = null;
		mResolvingError = false;

		// mLocationRequest comes from initiateLocationUpdates in onCreate, which always runs
		// before the client can connect.
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		// Set the update interval to 5 seconds
		mLocationRequest.setInterval(5000);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
			(LocationListener) this);
		if (mLocation != null) {
			mGoogleApiClient.disconnect();
			Thread thread = new Thread(new ConnectedLocationRunnable(this));
			thread.start();

		}
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		Log.i("LOCATIONS", "GoogleApiClient connection has been suspend");
	}

	/*
	 * For Location updates
	 */
	private void initiateLocationUpdates()
	{
		// The client is built once with this activity as both callback listeners; onStart connects
		// it and onStop disconnects it.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		mLocationRequest = LocationRequest.create();
	}

	/**
	 * Attaches header listeners, schedules WFMPostFeedbackTask, connects the location client and
	 * starts Apptentive; the event manager fetched here is used by onBackPressed and
	 * selectDrawerItem.
	 */
	@Override
	protected void onStart()
	{
		addClickListenerToHeader();
		super.onStart();
		WFMScheduler.executeNow(new WFMPostFeedbackTask(this.getApplicationContext()));
		mGoogleApiClient.connect();
		Apptentive.onStart(this);
		mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();

	}

	/*
	 * Add click listener to header icons
	 */
	public void addClickListenerToHeader()
	{
		// Listeners are attached only to header views present in the current layout.
		if (findViewById(R.id.hamburger_icon) != null) {
			findViewById(R.id.hamburger_icon).setOnClickListener(null);
			findViewById(R.id.hamburger_icon).setOnClickListener(new HamburgerClickListener(this));
		}

		RelativeLayout headerFavRL = (RelativeLayout) findViewById(R.id.header_fav_rl);
		if (headerFavRL != null) {
			headerFavRL.setOnClickListener(new HeaderFavoriteClickListener(this));
		}
		RelativeLayout headerListRL = (RelativeLayout) findViewById(R.id.header_list_rl);

		if (headerListRL != null) {
			headerListRL.setOnClickListener(new HeaderListClickListener(this));
		}

	}

	/**
	 * Saves the Jump state to disk and disconnects the location client so no updates arrive while
	 * stopped.
	 */
	@Override
	protected void onStop()
	{
		Jump.saveToDisk(this.getApplicationContext());
		// Disconnect the client.
		mGoogleApiClient.disconnect();
		Apptentive.onStop(this);
		super.onStop();
	}

	/*
	 * Google Play services can resolve some errors it detects. If the error has a resolution, try
	 * sending an Intent to start a Google Play services activity that can resolve error.
	 */
	private boolean mResolvingError = false;
	/**
	 * Request code passed both to the resolution activity and to the error dialog of
	 * onLocationIconClick.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;

	/*
	 * Called by Location Services if the connection to the location client drops because of an error.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		// mResolvingError stops a second failure from starting another resolution while one is on
		// screen; onConnected resets it. A failure without a resolution does nothing more here,
		// but the stored result makes the location icon show the error dialog.
		mLocationServiceConnected = false;
		mConnectionResult = result;
		if (!mResolvingError) {
			if (result.hasResolution()) {
				try {
					mResolvingError = true;
					result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
				} catch (IntentSender.SendIntentException e) {
					// error with resolution intent try again
					mGoogleApiClient.connect();
				}
			}
		}

	}

	/**
	 * Reports a connection, not a fix; getCurrentLocation can still return null while this is
	 * true.
	 */
	@Override
	public boolean isLocationAvailable()
	{
		return mLocationServiceConnected;
	}

	@Override
	public Location getCurrentLocation()
	{
		return mLocation;
	}

	/**
	 * The first non-null fix refreshes a shown store fragment once. Each non-null fix then
	 * disconnects the client, so updates stop after one fix until the next onStart or onResume
	 * reconnects, and the nearest store is looked up on a new thread.
	 */
	@Override
	public void onLocationChanged(Location location)
	{

		mLocation = location;
		if ((mLocation != null) && (!hasUpdatedStoreList)) {

			mStoreFragment = (WFMStoreFragment) getSupportFragmentManager().findFragmentByTag(
				WFMStoreFragment.class.getName());
			if (mStoreFragment != null) {
				hasUpdatedStoreList = true;
				mStoreFragment.updateStoreListForLocation(mLocation);
			}
		}
		if (mLocation != null) {
			mGoogleApiClient.disconnect();
			Thread thread = new Thread(new LocationChangedRunnable(this));
			thread.start();
		}
	}

	/**
	 * Order of checks: an open drawer closes; during an animation nothing happens; a visible menu
	 * with one card slides out; an empty back stack asks to exit; otherwise one entry pops, taking
	 * a card off the count when the menu is visible. The Apptentive event fires for every press
	 * that reaches the animation check.
	 */
	@Override
	public void onBackPressed()
	{
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
			return;
		} else if (!mAnimationInProgress) {

			if ((mMenuContainer.getVisibility() == View.VISIBLE) && (mCardCount == 0)) {
				mMenuContainer.setClickable(false);
				mMenuContainer.startAnimation(mMenuBackwardAnimation);
			} else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				// The spinner is made now but added to the content only if exit is confirmed;
				// scaled to a fifth of its size.
				mClosingSpinner = new ProgressBar(this, null,
						android.R.attr.progressBarStyleLarge);
				mClosingSpinner.setScaleY(0.2f);
				mClosingSpinner.setScaleX(0.2f);

				WFMRecipeUtils.showAlertDialog(this, null, WFMRecipeUtils.getStringFromResource(
					getApplicationContext(), R.string.app_exit_confirm_message),
					WFMRecipeUtils.getStringFromResource(getApplicationContext(), R.string.yes),
					new ExitConfirmClickListener(this), WFMRecipeUtils.getStringFromResource(getApplicationContext(),
						R.string.no), new ExitCancelClickListener(this));
			} else {
				if (mMenuContainer.getVisibility() == View.VISIBLE) {
					mCardCount--;
				}
				// The navigation highlight is taken from the back-stack entry that becomes the top
				// once the pop happens, or Home when none remains.
				int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
				// Example: with entries A, B, C, the highlight comes from B at index 1; with one
				// entry it is null, which highlights Home. The highlight is set before
				// super.onBackPressed pops.
				updateNavigation(backStackCount > 1 ? getSupportFragmentManager().getBackStackEntryAt(
					backStackCount - 2).getName() : null);
				super.onBackPressed();
			}
			mWFMApptentiveEventManager.triggerApptentiveEvent(this);
		}

	}

	/**
	 * Tablets get WFMShoppingListFragment and phones WFMNewShoppingListFragment; updateNavigation
	 * compares ignoring case, so "shopping list" still highlights the shopping entry.
	 */
	@Override
	public void showShoppingListFragment()
	{
		if (getResources().getBoolean(R.bool.isTablet)) {
			showFrameInContentLayout(new WFMShoppingListFragment(), "shopping list");
		} else {
			showFrameInContentLayout(new WFMNewShoppingListFragment(), "shopping list");
		}
	}

	@Override
	public void showGlobalMenu()
	{
		// A null tag keeps the first card off the back stack, so back closes the menu rather than
		// popping.
		showMenuCardFragment(new WFMMenuFragment(), null);
	}

	/**
	 * Slides the menu out and pops one entry per stacked card. Example: mCardCount 2 pops at 2 and
	 * at 1, skips at 0 and ends at -1; the backward slide's end then sets it to 0. The drawer is
	 * set up again and the keyboard closed even when the menu was hidden.
	 */
	@Override
	public void closeGlobalMenu()
	{
		if (mMenuContainer.getVisibility() == View.VISIBLE) {
			mMenuContainer.setClickable(false);
			mMenuContainer.startAnimation(mMenuBackwardAnimation);

			while (mCardCount >= 0) {
				if (mCardCount != 0) {
					getSupportFragmentManager().popBackStack();
				}
				mCardCount--;
			}
		}
		setUpNavDrawer();
		WFMRecipeUtils.closeSoftKeyboard(this);
	}

	@Override
	public void signOn()
	{
		showFrameInContentLayout(new WFMSignInFragment(), "signIn");
	}

	/**
	 * Uses the same back-stack tag as the drawer's create-account entry; updateNavigation maps it
	 * to navigation_dummy.
	 */
	@Override
	public void createAccount()
	{
		showFrameInContentLayout(new WFMCreateAccountFragment(), "forgotPassword");

	}

	/**
	 * Stops the scheduler with shutDownNow before finishing the activity.
	 */
	public void closeApplication()
	{
		WFMScheduler.shutDownNow();
		finish();

	}

	/**
	 * Toggles the drawer; closing it also hides an exit spinner if one was created.
	 */
	@Override
	public void openNavigationDrawer()
	{
		if (!mDrawerLayout.isDrawerOpen(mNavigationDrawer)) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		} else {
			mDrawerLayout.closeDrawers();
			if (mClosingSpinner != null) {
				mClosingSpinner.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void closeNavigationDrawer()
	{
		if (mDrawerLayout.isDrawerOpen(mNavigationDrawer)) {
			mDrawerLayout.closeDrawers();
		}
	}

	/**
	 * Maps a tag, ignoring case, to the checked drawer entry. Example: both "fragment_sale" and
	 * "fragment_sales_coupons_tab_fragment" check sales, the WFMStoreFragment class name checks
	 * find-a-store, any unknown tag checks navigation_dummy, and null checks Home.
	 */
	public void updateNavigation(String currentTag)
	{
		if (currentTag != null) {
			if (currentTag.equalsIgnoreCase("home_fragment")) {
				mNavigationDrawer.setCheckedItem(R.id.navigation_home);
			} else if (currentTag.equalsIgnoreCase(WFMStoreFragment.class.getName())) {
				mNavigationDrawer.setCheckedItem(R.id.navigation_find_store);
			} else if (currentTag.equalsIgnoreCase("fragment_recipe_landing")) {
				mNavigationDrawer.setCheckedItem(R.id.navigation_recipes);
			} else if (currentTag.equalsIgnoreCase("fragment_sale")) {
				mNavigationDrawer.setCheckedItem(R.id.navigation_sales_coupons);
			} else if (currentTag.equalsIgnoreCase("fragment_sales_coupons_tab_fragment")) {
				mNavigationDrawer.setCheckedItem(R.id.navigation_sales_coupons);
			} else if (currentTag.equalsIgnoreCase("favourites")) {
				mNavigationDrawer.setCheckedItem(R.id.navigation_favorites);
			} else if (currentTag.equalsIgnoreCase("Shopping List")) {
				mNavigationDrawer.setCheckedItem(R.id.navigation_shopping);
			} else if (currentTag.equalsIgnoreCase("FEEDBACK")) {
				mNavigationDrawer.setCheckedItem(R.id.navigation_feedback);
			} else if (currentTag.equalsIgnoreCase("Terms & Conditions")) {
				mNavigationDrawer.setCheckedItem(R.id.navigation_terms);
			} else if (currentTag.equalsIgnoreCase("PRIVACY POLICY")) {
				mNavigationDrawer.setCheckedItem(R.id.navigation_privacy);
			} else {
				mNavigationDrawer.setCheckedItem(R.id.navigation_dummy);
			}
		} else {
			mNavigationDrawer.setCheckedItem(R.id.navigation_home);
		}
	}

	@Override
	public void showCard(Fragment fragment, String tag)
	{
		showMenuCardFragment(fragment, tag);
	}

	/**
	 * Works like showMenuCardFragment but keeps the container's layout params and only sets left
	 * padding, with the tablet padding on tablets.
	 */
	@Override
	public void showCustomCard(Fragment fragment, String tag, int width)
	{
		if (mMenuContainer != null) {
			int menuPadding = WFMUtils.getPixelFromDP(this.getApplicationContext(), getResources()
					.getInteger(R.integer.menu_padding));
			// Checking if the device is tablet or not
			if (getResources().getBoolean(R.bool.isTablet)) {
				menuPadding = WFMUtils.getPixelFromDP(this.getApplicationContext(), getResources()
						.getInteger(R.integer.menu_padding_tablet));
			}
			mMenuContainer.setPadding(menuPadding, 0, 0, 0);
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			if (mMenuContainer.getVisibility() == View.VISIBLE) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.fade_in, R.anim.fade_out,
					R.anim.slide_out);
				mCardCount++;
			}
			if ((tag != null) && (!tag.isEmpty())) {
				fragmentTransaction.addToBackStack(tag);
			}
			fragmentTransaction.replace(R.id.menu_container, fragment);
			fragmentTransaction.commit();
			if (mMenuContainer.getVisibility() != View.VISIBLE) {
				slideMenuForward();
				mCardCount = 0;
			}
		}
	}

	/**
	 * The container becomes visible only in the forward listener's onAnimationStart; clicks are
	 * re-enabled here.
	 */
	private void slideMenuForward()
	{
		mMenuContainer.startAnimation(mMenuForwardAnimation);
		mMenuContainer.setClickable(true);
	}

	/**
	 * Pins the menu container to the right: tablets get a fixed menu_width with left padding,
	 * phones full width with right padding. A card replaced while the menu is visible slides in
	 * and is counted; the first card, shown while hidden, slides the menu in and resets the count.
	 * Tagged cards go on the back stack so back returns to the card below.
	 */
	void showMenuCardFragment(Fragment fragment, String tag)
	{
		FrameLayout.LayoutParams layoutParams;
		if (mMenuContainer != null) {
			int menuPadding = WFMUtils.getPixelFromDP(this.getApplicationContext(), getResources()
					.getInteger(R.integer.menu_padding));
			// Checking if the device is tablet or not
			if (getResources().getBoolean(R.bool.isTablet)) {
				int menuWidth = WFMUtils.getPixelFromDP(this.getApplicationContext(),
					getResources().getInteger(R.integer.menu_width));
				layoutParams = new FrameLayout.LayoutParams(menuWidth, FrameLayout.LayoutParams.MATCH_PARENT);
				mMenuContainer.setPadding(menuPadding, 0, 0, 0);
			} else {
				layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
				mMenuContainer.setPadding(0, 0, menuPadding, 0);
			}
			layoutParams.gravity = Gravity.RIGHT;
			mMenuContainer.setLayoutParams(layoutParams);
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			// Visibility is read before commit and before the slide starts, so the first card is
			// never counted.
			if (mMenuContainer.getVisibility() == View.VISIBLE) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.fade_in, R.anim.fade_out,
					R.anim.slide_out);
				mCardCount++;
			}
			if ((tag != null) && (!tag.isEmpty())) {
				fragmentTransaction.addToBackStack(tag);
			}
			fragmentTransaction.replace(R.id.menu_container, fragment);
			fragmentTransaction.commit();
			if (mMenuContainer.getVisibility() != View.VISIBLE) {
				slideMenuForward();
				mCardCount = 0;
			}
		}
	}

	/**
	 * "home_fragment" becomes the back-stack name and checks Home; the home fragment added in
	 * onCreate has no entry.
	 */
	@Override
	public void showHomeFragment()
	{
		showContentFragment(new WFMHomeFragment(), "home_fragment");
	}

	/**
	 * Resets the finder state and hands the fragment an empty list and reference. Its fragment tag
	 * is its class name because onLocationChanged, onMapClick and the other store callbacks find
	 * it by that tag.
	 */
	@Override
	public void showStoreFragment()
	{
		mStoreList = new ArrayList<WFMStore>();
		mReferenceLatLng = "";
		mStoreFragment = new WFMStoreFragment();
		Bundle args = new Bundle();
		args.putSerializable("STORE_LIST", mStoreList);
		args.putString("REF_LAT_LNG", mReferenceLatLng);
		mStoreFragment.setArguments(args);
		showContentFragment(mStoreFragment, WFMStoreFragment.class.getName(),
			WFMStoreFragment.class.getName());
	}

	@Override
	public void showFrameInContentLayout(Fragment fragment, String tag)
	{
		showContentFragment(fragment, tag, tag);
	}

	/**
	 * Like showContentFragment with a tag, but with the caller's enter and exit animations and no
	 * fragment tag.
	 */
	@Override
	public void showFrameInContentLayout(Fragment fragment, String tag, int enter, int exit)
	{
		if ((mContentContainer != null) && (fragment != null)) {
			updateNavigation(tag);
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(enter, exit);
			fragmentTransaction.replace(R.id.fragment_container, fragment);
			if ((tag != null) && (!tag.isEmpty())) {
				fragmentTransaction.addToBackStack(tag);
			}
			// A visible menu slides out while the content changes beneath it.
			if (mMenuContainer.getVisibility() == View.VISIBLE) {
				slideMenuBackward();
			}
			fragmentTransaction.commit();
		}
	}

	@Override
	public void showFavoriteFragment()
	{
		showFrameInContentLayout(new WFMFavoritesFragment(), "favourites");
	}

	/**
	 * The tag is both the drawer highlight key and the back-stack name; a null or empty tag adds
	 * no entry. No fragment tag is set, so findFragmentByTag cannot find this fragment.
	 */
	void showContentFragment(Fragment fragment, String tag)
	{
		if ((mContentContainer != null) && (fragment != null)) {
			updateNavigation(tag);
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, fragment);
			if ((tag != null) && (!tag.isEmpty())) {
				fragmentTransaction.addToBackStack(tag);
			}
			if (mMenuContainer.getVisibility() == View.VISIBLE) {
				slideMenuBackward();
			}
			fragmentTransaction.commit();
		}
	}

	/**
	 * fTag is the fragment tag used by findFragmentByTag; tag stays the highlight key and
	 * back-stack name.
	 */
	void showContentFragment(Fragment fragment, String tag, String fTag)
	{
		if ((mContentContainer != null) && (fragment != null)) {
			updateNavigation(tag);
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, fragment, fTag);
			if ((tag != null) && (!tag.isEmpty())) {
				fragmentTransaction.addToBackStack(tag);
			}
			if (mMenuContainer.getVisibility() == View.VISIBLE) {
				slideMenuBackward();
			}
			fragmentTransaction.commit();
		}
	}

	/**
	 * Clicks are disabled before the slide; the backward listener hides the container and removes
	 * its card when the slide ends.
	 */
	private void slideMenuBackward()
	{
		mMenuContainer.setClickable(false);
		mMenuContainer.startAnimation(mMenuBackwardAnimation);
	}

	/**
	 * While the list screen is started, only SHOPPING_LISTS_READY reaches this receiver, so
	 * created and item-added broadcasts are not handled here. Unregistering first makes the new
	 * filter replace the old one.
	 */
	@Override
	public void onShoppingListFragmentStarted()
	{
		mLocalBroadcastManager.unregisterReceiver(mWFMShoppingListReceiver);
		IntentFilter shoppingListItemChanged = new IntentFilter();
		shoppingListItemChanged.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LISTS_READY");
		mLocalBroadcastManager.registerReceiver(mWFMShoppingListReceiver, shoppingListItemChanged);
	}

	/**
	 * Restores the three actions that onResume registers.
	 */
	@Override
	public void onShoppingListFragmentStopped()
	{
		mLocalBroadcastManager.unregisterReceiver(mWFMShoppingListReceiver);
		IntentFilter shoppingListItemChanged = new IntentFilter();
		shoppingListItemChanged.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_CREATED");
		shoppingListItemChanged.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_ADDED");
		shoppingListItemChanged.addAction("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LISTS_READY");
		mLocalBroadcastManager.registerReceiver(mWFMShoppingListReceiver, shoppingListItemChanged);
	}

	// Broadcast receiver for nearest store updates
	class NearestStoreReceiver extends BroadcastReceiver
	{
		private NearestStoreReceiver()
		{
		}

		// Called when the BroadcastReceiver gets an Intent it's registered to
		// receive
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// Each nearest-store broadcast is handled on a new thread, which saves the store from
			// its STORE extra.
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			}
			Thread thread = new Thread(new NearestStoreRunnable(this, context,
				intent));
			thread.start();
		}
	}

	/**
	 * The count is read on the calling thread, a background one when GlobalMenuDataLoader calls;
	 * only the header text is set on the UI thread.
	 */
	public void updateShoppingListItemsCount(final boolean calcFromShoppingListTable)
	{
		runOnUiThread(new ShoppingListCountUpdater(this,
				new WFMShoppingListDataManager(getApplicationContext())
						.getShoppingListItemsCount(calcFromShoppingListTable)));
	}

	/**
	 * Broadcast receiver for shopping list items and count updates
	 */
	private class ShoppingListReceiver extends BroadcastReceiver
	{
		/**
		 * READY recounts the header. CREATED with an id adds that list to the dialog, moves any
		 * pending items into it, saves them and dismisses the dialog. ITEM_ADDED adds the size
		 * extra to the header count and shows a toast.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LISTS_READY")) {
				updateShoppingListItemsCount(false);
			} else if (intent.getAction().equals("com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_CREATED")) {
				// -1 is the fallback when the id extra is missing and is treated as no list
				// created.
				int id = intent.getIntExtra("id", -1);
				if (id != -1) {
					Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT)
							.show();
					wfmShoppingListsAdapter.add(shoppingListDataManager.getShoppingList(id));
					// Pending items exist only when the list was made from the add dialog.
					if (mPendingShoppingListItem != null) {
						for (WFMShoppingListItemDO item : mPendingShoppingListItem) {
							item.shoppingListDO = shoppingListDataManager.getShoppingList(id);
						}
						shoppingListDataManager.addItemsToList(mPendingShoppingListItem);
						mPendingShoppingListItem = null;
						mListDialog.dismiss();
					}
				}
			} else if (intent.getAction().equals(
				"com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager.SHOPPING_LIST_ITEM_ADDED")) {
				int size = intent.getIntExtra("size", 0);
				onShoppingListItemsUpdated(size);
				Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Adds itemsAdded to the number shown. Example: "3" plus 2 gives "5" and zooms the icon for
	 * signed-in users; plus 0 leaves the text equal, so nothing animates. The header text must
	 * hold a plain integer for parseInt.
	 */
	@Override
	public void onShoppingListItemsUpdated(int itemsAdded)
	{
		if (findViewById(R.id.header_list_count) != null) {
			TextView listCount = ((TextView) findViewById(R.id.header_list_count));
			String totalCount = String.valueOf(Integer.parseInt(listCount.getText().toString())
					+ itemsAdded);
			if (!listCount.getText().toString().equals(totalCount)) {
				// Animate the icon when the count changed
				if (WFMJanRainUtil.isUserSignedIn()) {
					ImageView listIcon = (ImageView) findViewById(R.id.header_list_icon);
					Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.zoom_out);
					myAnim.setAnimationListener(new ListIconAnimationListener(this));
					listIcon.setImageResource(R.drawable.header_recipe_list_selected);
					listIcon.startAnimation(myAnim);
				}
			}
			listCount.setText(totalCount);
		}
	}

	/**
	 * Shows BROADCAST_FAVORITE_COUNT, or 0 when the extra is missing; a changed count zooms the
	 * icon for signed-in users and replaces the text, an unchanged one does nothing.
	 */
	class FavoriteReceiver extends BroadcastReceiver
	{

		private FavoriteReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			long favCount = intent.getLongExtra("BROADCAST_FAVORITE_COUNT", 0);
			String count = String.valueOf(favCount);
			if (findViewById(R.id.header_fav_count) != null) {
				TextView favCountIV = (TextView) findViewById(R.id.header_fav_count);
				if (!count.equals(favCountIV.getText().toString())) {
					if (WFMJanRainUtil.isUserSignedIn()) {
						ImageView headerFavIcon = (ImageView) findViewById(R.id.header_fav_icon);
						Animation myAnim = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.zoom_out);
						myAnim.setAnimationListener(new FavoriteIconAnimationListener(this));
						headerFavIcon
								.setImageResource(R.drawable.homescreen_auth_faveicon_orange);
						headerFavIcon.startAnimation(myAnim);
					}
					favCountIV.setText(count);
				}
			}

		}

	}

	/**
	 * Shows the home store's name and icon, each opening its details, only when the store has a
	 * non-empty name; otherwise both are hidden.
	 */
	private void setHomeStore()
	{
		WFMStore store = mWfmPreferencesUtils.getHomeStore();
		if (store != null && store.getName() != null && !store.getName().isEmpty()) {
			mHeaderStoreIcon.setVisibility(View.VISIBLE);
			mHeaderStoreName.setVisibility(View.VISIBLE);
			mHeaderStoreName.setText(store.getName());
			mHeaderStoreName.setOnClickListener(new HeaderStoreNameClickListener(this, store));
			mHeaderStoreIcon.setOnClickListener(new HeaderStoreIconClickListener(this, store));
		} else {
			mHeaderStoreIcon.setVisibility(View.GONE);
			mHeaderStoreName.setVisibility(View.GONE);
		}
	}

	/**
	 * Landing screens hide the whole header; every other screen shows it.
	 */
	public void hideHeader(boolean isLandingFragment)
	{
		if (isLandingFragment) {
			mHeaderFrame.setVisibility(View.GONE);
		} else {
			mHeaderFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Modes: 6 and any unknown mode hide the header; 1, 3 and 5 show icons, the given title and,
	 * on tablets, the divider; 2 hides the icons and shows a fixed title on tablets only. The QA
	 * layout, QA text and version label are hidden on each call. On tablets, mode 3 alone shows
	 * the home store and mode 5 alone the recipe toolbar.
	 */
	@Override
	public void updateHeader(int mode, String title)
	{
		mLayoutForQaText.setVisibility(View.GONE);
		mQaTextHeader.setVisibility(View.GONE);
		tvVersionName.setVisibility(View.GONE);
		switch (mode) {
			case 6:
				mHeaderFrame.setVisibility(View.GONE);
				break;
			case 1:
				mLayoutForIcons.setVisibility(View.VISIBLE);
				mHeaderTitle.setVisibility(View.VISIBLE);
				mHeaderTitle.setText(title);
				if ((mVerticalDividerIV != null) && getResources().getBoolean(R.bool.isTablet)) {
					mVerticalDividerIV.setVisibility(View.VISIBLE);
				}
				mHeaderFrame.setVisibility(View.VISIBLE);
				break;
			case 2:
				mLayoutForIcons.setVisibility(View.INVISIBLE);
				if (getResources().getBoolean(R.bool.isTablet)) {
					mHeaderTitle.setVisibility(View.VISIBLE);
					mHeaderTitle
							.setText(getResources().getString(R.string.homepage_header_title));
				} else {
					mHeaderTitle.setVisibility(View.GONE);
				}
				if ((mVerticalDividerIV != null) && getResources().getBoolean(R.bool.isTablet)) {
					mVerticalDividerIV.setVisibility(View.INVISIBLE);
				}
				mHeaderFrame.setVisibility(View.VISIBLE);
				break;
			case 3:
				mLayoutForIcons.setVisibility(View.VISIBLE);
				mHeaderTitle.setVisibility(View.VISIBLE);
				mHeaderTitle.setText(title);
				mHeaderFrame.setVisibility(View.VISIBLE);
				if ((mVerticalDividerIV != null) && getResources().getBoolean(R.bool.isTablet)) {
					mVerticalDividerIV.setVisibility(View.VISIBLE);
				}
				break;
			case 5:
				mLayoutForIcons.setVisibility(View.VISIBLE);
				mHeaderTitle.setVisibility(View.VISIBLE);
				mHeaderTitle.setText(title);
				if ((mVerticalDividerIV != null) && getResources().getBoolean(R.bool.isTablet)) {
					mVerticalDividerIV.setVisibility(View.VISIBLE);
				}
				mHeaderFrame.setVisibility(View.VISIBLE);
				break;
			default:
				mHeaderFrame.setVisibility(View.GONE);
				break;
		}
		if (getResources().getBoolean(R.bool.isTablet)) {
			if (mode == 3) {
				setHomeStore();
			} else {
				mHeaderStoreIcon.setVisibility(View.GONE);
				mHeaderStoreName.setVisibility(View.GONE);
			}
			if (mode == 5) {
				mRecipeDetailToolbar.setVisibility(View.VISIBLE);
			} else {
				mRecipeDetailToolbar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With the menu visible and focused (focus is taken at the end of its slide), touches left of
	 * its left edge, plus 40 dp on phones, are consumed and an up closes it. Example: a left edge
	 * at 100 px and 40 dp as 120 px consume touches below raw x 220. Otherwise the touch
	 * dispatches normally, and an unhandled up outside a focused EditText hides the keyboard.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (mMenuContainer.getVisibility() == View.VISIBLE) {
			if (mMenuContainer.isFocused()) {
				int menuRightEdge = mMenuContainer.getLeft();
				if (!getResources().getBoolean(R.bool.isTablet)) {
					menuRightEdge = menuRightEdge
							+ WFMUtils.getPixelFromDP(getApplicationContext(), 40);

				}
				if (menuRightEdge > ev.getRawX()) {
					if (ev.getAction() == MotionEvent.ACTION_UP) {
						closeGlobalMenu();
					}
					return true;
				}
			}
		}

		final boolean ret = super.dispatchTouchEvent(ev);
		View v = getCurrentFocus();
		if (v instanceof EditText && !ret) {
			View w = v;
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Moves the raw screen point into the EditText's parent frame. Example: left 20 in its
			// parent, 50 on screen, raw x 300 gives 270, compared with left and right.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
						.getBottom())) {
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getWindow() != null && getWindow().getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				}
			}

		}

		return ret;
	}

	/**
	 * Rewrites a "wfm:" action to "http:" so java.net.URL parses it, then the host picks the
	 * destination. Values are the text between the first and second "=" of the query. A malformed
	 * action is ignored.
	 */
	@Override
	public void performPodAction(Object object)
	{
		try {
			WFMContentPodItemDO pod = (WFMContentPodItemDO) object;
			String action = pod.action;
			action = action.replace("wfm:", "http:");
			URL url = new URL(action);

			String host = url.getHost();
			if (host.equals("recipe-results")) {
				String query = url.getQuery();
				// Example: "id=12&id=34" becomes "id=12,34", splits to "id" and "12,34", and
				// RECIPEIDS gets "12,34".
				query = query.replace("&id=", ",");
				String[] recipes = query.split("=");
				Bundle bundle = new Bundle();
				bundle.putString("RECIPEIDS", recipes[1]);
				bundle.putString("TITLE", pod.title);
				Fragment f = new WFMCollectionsFragment();
				f.setArguments(bundle);

				showContentFragment(f, "COLLECTION_RESULTS_FRAGMENT");
			} else if (host.equals("recipe-flag")) {
				String query = url.getQuery();
				String[] queryy = query.split("=");
				Bundle bundle = new Bundle();
				try {
					// The flag value is URL-decoded, or passed raw when decoding throws.
					bundle.putString("FLAGVALUE", URLDecoder.decode(queryy[1], "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					bundle.putString("FLAGVALUE", queryy[1]);
				}
				Fragment collectionByTagFragment = new WFMCollectionsFragment();
				collectionByTagFragment.setArguments(bundle);
				showContentFragment(collectionByTagFragment, "COLLECTION_RESULTS_FRAGMENT");
			} else if (host.equals("recipe-detail")) {
				String query = url.getQuery();
				String[] queryy = query.split("=");

				// An id missing from the recipe database is logged and nothing is shown.
				if (!mRecipeDataManager.recipeExists(queryy[1])) {
					Log.e("WFMMainActivity", "Recipe not in database. _id: "
							+ pod.contentItem._id);
					return;
				}

				Fragment collectionByIDsFragment = WFMRecipeDetailFragment.newInstance(queryy[1]);
				showContentFragment(collectionByIDsFragment, "fragment_recipe_details");
			} else if (host.equals("webview")) {
				String query = url.getQuery();
				String[] queryy = query.split("=");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(queryy[1])));
			} else if (host.equals("embedded-webview")) {
				String query = url.getQuery();
				String[] queryy = query.split("=");
				String webPage = queryy[1];
				// Backslashes are removed from the page address before it is handed to the browser
				// screen.
				webPage = webPage.replaceAll("\\\\", "");
				Intent intent = new Intent(getApplicationContext(), WFMBrowserActivity.class);
				intent.putExtra("WEB_PAGE", webPage);
				intent.putExtra("TITLE", pod.title);
				startActivity(intent);
			} else if ("guides".contains(host)) {
				showFrameInContentLayout(WFMEducationDetailFragment.newInstance(pod),
					WFMEducationDetailFragment.class.getName(), R.anim.slide_in,
					R.anim.slide_out_left);
			} else if (host.equals("video")) {
				// Example: path "/abc123" becomes " abc123" and trims to "abc123"; every "/" turns
				// into a space, so "/a/b" gives "a b".
				String query = url.getPath().replace('/', ' ');
				Intent intent = new Intent(getApplicationContext(), WFMVideoPlayerActivity.class);
				intent.putExtra("VIDEO_ID", query.trim());
				intent.putExtra("TITLE", pod.title);
				startActivity(intent);
				WFMAnalyticsTracker.pushCustomEvent(this, "Video", "Play", pod.title,
					pod.contentItem.title);
			} else if (host.equals("store-onsale")) {
				// Without a home store: online, a toast and the store finder; offline, the network
				// error dialog.
				if (mWfmPreferencesUtils.getHomeStore() != null) {
					if (isCouponFeatureEnabled()) {
						showFrameInContentLayout(WFMStoreSalesTabHostFragment.newInstance(
							"fragment_sales_coupons_tab_fragment", "fragment_sale",
							mWfmPreferencesUtils.getHomeStore()),
							"fragment_sales_coupons_tab_fragment");
					} else {
						showFrameInContentLayout(WFMStoreFlyersFragment.getInstance(
							"fragment_sale", mWfmPreferencesUtils.getHomeStore()),
							"fragment_sale");
					}
				} else {
					if (WFMUtils.isNetworkAvailable(getApplicationContext())) {
						Toast.makeText(getApplicationContext(),
							getText(R.string.storeNotAvailableForSale), Toast.LENGTH_SHORT).show();
						showStoreFragment();
					} else {
						WFMUtils.showNetworkErrorDialog("FIND_A_STORE_LINK_OFFLINE_ALERT_FROM_MENU",
							getApplicationContext(), getSupportFragmentManager());
					}
				}
			} else if (host.equals("shopping-list")) {
				if (getResources().getBoolean(R.bool.isTablet)) {
					showFrameInContentLayout(WFMShoppingListFragment.newInstance(),
						"Shopping List");
				} else {
					showFrameInContentLayout(WFMNewShoppingListFragment.newInstance(),
						"Shopping List");
				}

			} else {
				Log.e(TAG, "Unhandled action in performPodAction()!");
			}
		} catch (MalformedURLException e) {
		}
	}

	/**
	 * Fills the local list and reference from the fragment when empty. FIRST_SHOP_LAT_LNG is the
	 * first store as "lat,lon", e.g. "30.2,-97.7". The map gets all stores plus a copy of the
	 * results, so later in-place changes to mStoreList by onSearchComplete do not reach it.
	 */
	@Override
	public void onMapClick()
	{
		mStoreFragment = (WFMStoreFragment) getSupportFragmentManager().findFragmentByTag(
			WFMStoreFragment.class.getName());
		if (mStoreFragment != null) {
			Bundle args = new Bundle();
			if (mStoreList == null || mStoreList.isEmpty()) {
				mStoreList = mStoreFragment.getmStoreList();
			}
			if (mReferenceLatLng == null || mReferenceLatLng.isEmpty()) {
				mReferenceLatLng = mStoreFragment.getmReferenceLatLng();
			}
			if (!mStoreList.isEmpty()) {
				String firstShopLatLng = String.valueOf(mStoreList.get(0).getLat()) + ","
						+ String.valueOf(mStoreList.get(0).getLon());
				args.putString("FIRST_SHOP_LAT_LNG",
					firstShopLatLng);
			}
			ArrayList<WFMStore> mSelectedStoreList = new ArrayList<WFMStore>(mStoreList);
			args.putSerializable("STORE_LIST", allStoresList);
			args.putSerializable("SELECTED_STORE_LIST", mSelectedStoreList);
			args.putString("REF_LAT_LNG", mReferenceLatLng);
			mStoreFragment.updateMapFragment(args);
		}
	}

	/**
	 * The list view gets mStoreList itself, not a copy, along with the reference.
	 */
	@Override
	public void onStoreClick()
	{
		mStoreFragment = (WFMStoreFragment) getSupportFragmentManager().findFragmentByTag(
			WFMStoreFragment.class.getName());
		if (mStoreFragment != null) {
			Bundle args = new Bundle();
			if (mStoreList == null || mStoreList.isEmpty()) {
				mStoreList = mStoreFragment.getmStoreList();
			}
			if (mReferenceLatLng == null || mReferenceLatLng.isEmpty()) {
				mReferenceLatLng = mStoreFragment.getmReferenceLatLng();
			}
			args.putSerializable("STORE_LIST", mStoreList);
			args.putString("REF_LAT_LNG", mReferenceLatLng);
			mStoreFragment.updateListFragment(args);
		}
	}

	/**
	 * Location off shows the location alert. A stored failure shows the Play services error
	 * dialog. Connected and not connecting, the last known fix, or mLocation when that is null,
	 * refreshes the store fragment's list.
	 */
	@Override
	public void onLocationIconClick()
	{
		if (WFMUtils.isLocationEnabled(getApplicationContext())) {
			if (mConnectionResult != null) {
				GooglePlayServicesUtil
						.getErrorDialog(mConnectionResult.getErrorCode(), this,
							REQUEST_RESOLVE_ERROR).show();
			} else if (mLocationServiceConnected && null != mGoogleApiClient
					&& !mGoogleApiClient.isConnecting()) {
				Location currentLocation = null;
				try {
					currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				} catch (Exception e) {
					Log.i("SEARCH", "Exception while getting new location");
				}
				if (currentLocation == null && mLocation != null) {
					Log.i("SEARCH", "currentLocation == null");
					currentLocation = mLocation;
				}
				if (currentLocation != null) {
					mStoreFragment = (WFMStoreFragment) getSupportFragmentManager().findFragmentByTag(
						WFMStoreFragment.class.getName());
					mStoreFragment.updateStoreListForLocation(currentLocation);
				}
			}
		} else {
			WFMUtils.showLocationAlertDialog(this);
		}
	}

	/**
	 * When the store fragment shows both its map and list children, the tapped store is selected
	 * in place; otherwise its details open on the back stack.
	 */
	@Override
	public void onStoreListItemClick(WFMStore mStore)
	{
		mStoreFragment = (WFMStoreFragment) getSupportFragmentManager().findFragmentByTag(
			WFMStoreFragment.class.getName());
		if (mStoreFragment != null
				&& mStoreFragment.getChildFragmentManager().findFragmentByTag(
					WFMStoreLocatorMapFragment.class.getName()) != null
				&& mStoreFragment.getChildFragmentManager().findFragmentByTag(
					WFMStoreLocatorListFragment.class.getName()) != null) {
			Bundle args = new Bundle();
			args.putSerializable("STORE", mStore);
			mStoreFragment.updateSelectedStore(args);
		} else {
			showFrameInContentLayout(WFMStoreDetailsFragment.newInstance(mStore),
				WFMStoreDetailsFragment.class.getName());
		}
	}

	/**
	 * Signed-out users are asked to sign in. Otherwise the items are logged joined by commas,
	 * turned into list items, kept as pending, and a dialog lists the stored shopping lists; a tap
	 * on a list saves them, and its header asks for a new list.
	 */
	@Override
	public void addToShoppingList(List<String> data)
	{
		if (WFMJanRainUtil.isUserSignedIn()) {
			if (data != null) {
				if (WFMJanRainUtil.isUserSignedIn()) {
					WFMAnalyticsTracker.pushCustomEvent(this.getApplicationContext(),
						"Shopping List",
						"Add Item",
						org.apache.commons.lang3.StringUtils.join(data, ','),
						"Shopping List");
					List<WFMShoppingListItemDO> items = new ArrayList<WFMShoppingListItemDO>();
					if (data != null) {
						for (String strItem : data) {
							WFMShoppingListItemDO item = new WFMShoppingListItemDO();
							// Html.fromHtml strips markup and decodes entities, e.g. "salt &amp;
							// pepper" becomes "salt & pepper".
							item.name = Html.fromHtml(strItem).toString();
							items.add(item);
						}
					}
					mPendingShoppingListItem = items;

					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialogView = inflater.inflate(R.layout.dialog_add_to_shopping_list, null);
					builder.setView(dialogView);
					mListDialog = builder.create();
					mListDialog.show();
					lvShoppingList = (ListView) dialogView.findViewById(R.id.lvShoppingLists);
					shoppingListDataManager = new WFMShoppingListDataManager(
						getApplicationContext());
					List<WFMShoppingListDO> shoppingLists = shoppingListDataManager
							.getShoppingListsFromDB();
					wfmShoppingListsAdapter = new WFMShoppingListsAdapter(
						getApplicationContext(), shoppingLists, shoppingListDataManager);
					lvShoppingList.setAdapter(wfmShoppingListsAdapter);
					lvShoppingList.setOnItemClickListener(new ShoppingListSelectListener(this, items));
					dialogView.findViewById(R.id.addShoppingListHeader).setOnClickListener(
						new AddShoppingListClickListener(this, dialogView, shoppingLists));
				}
			}
		} else {
			WFMRecipeUtils.confirmUserSignIn(this, getSupportFragmentManager());
		}

	}

	/**
	 * Compares the trimmed name with each stored name ignoring case; stored names are not trimmed.
	 * Example: "Weekly " against "weekly" is a duplicate. A null list has none.
	 */
	final boolean checkIfDuplicate(String name, List<WFMShoppingListDO> list)
	{
		if (list != null) {
			for (WFMShoppingListDO bean : list) {
				if (bean.name.toLowerCase().equals(name.trim().toLowerCase())) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Location on: the same search as the location icon, without the error dialog, and any
	 * exception from getLastLocation falls back to mLocation. Location off: the fragment loads all
	 * stores.
	 */
	@Override
	public void loadStoresForCurrentLocation()
	{
		if (WFMUtils.isLocationEnabled(getApplicationContext())) {
			if (mLocationServiceConnected && null != mGoogleApiClient && !mGoogleApiClient.isConnecting()) {
				Location currentGeoLocation = null;
				try {
					currentGeoLocation = LocationServices.FusedLocationApi
							.getLastLocation(mGoogleApiClient);
				} catch (Exception e) {
				}
				if ((null == currentGeoLocation) && (null != mLocation)) {
					currentGeoLocation = mLocation;
				}
				if (null != currentGeoLocation) {
					Location storeLocation = currentGeoLocation;
					if (storeLocation != null) {
						mStoreFragment = (WFMStoreFragment) getSupportFragmentManager().findFragmentByTag(
							WFMStoreFragment.class.getName());
						if (mStoreFragment != null) {
							mStoreFragment.updateStoreListForLocation(storeLocation);
						}
					}
				}
			}
		} else {
			mStoreFragment = (WFMStoreFragment) getSupportFragmentManager().findFragmentByTag(
				WFMStoreFragment.class.getName());
			if (mStoreFragment != null) {
				mStoreFragment.loadAllStores();
			}
		}
	}

	/**
	 * Both share codes push the same analytics event, the plain one only on RESULT_OK and the
	 * special one on any result; super passes results on to fragments.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == WFMStoreEventsFragment.STORE_EVENT_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {
				WFMAnalyticsTracker.pushCustomEvent(getApplicationContext(),
					"User Generated",
					"Share Event",
					WFMStoreEventsFragment.mStoreEventShareText,
					"Store Events");

			}
		} else if (requestCode == WFMStoreEventsFragment.STORE_EVENT_SPECIAL_REQUEST_CODE) {
			WFMAnalyticsTracker.pushCustomEvent(getApplicationContext(),
				"User Generated",
				"Share Event",
				WFMStoreEventsFragment.mStoreEventShareText,
				"Store Events");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies the results into mStoreList in place and keeps the reference, then hands the fragment
	 * the reference, results, all stores and home store. If loading all stores throws while the
	 * list is still null, STORE_LIST is left out.
	 */
	@Override
	public void onSearchComplete(ArrayList<WFMStore> mSearchStoreList, String referenceLatLng)
	{
		mStoreList.clear();
		mStoreList.addAll(mSearchStoreList);
		mReferenceLatLng = referenceLatLng;
		mStoreFragment = (WFMStoreFragment) getSupportFragmentManager().findFragmentByTag(
			WFMStoreFragment.class.getName());
		if (mStoreFragment != null) {
			Bundle args = new Bundle();
			args.putString("REF_LAT_LNG", mReferenceLatLng);
			args.putSerializable("SELECTED_STORE_LIST", mStoreList);
			try {
				Log.i("SEARCH", "onSearchComplete before all store query"
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
				if (allStoresList == null) {
					allStoresList = new ArrayList<WFMStore>(mWFMStoreDataManager.readAllStores());
				}
				Log.i("SEARCH", "onSearchComplete after all store query"
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
				args.putSerializable("STORE_LIST", allStoresList);
				Log.i("SEARCH", "WFMMainActivity: Lat & Long: " + referenceLatLng);
			} catch (SQLException e) {
				Log.e("onMapClick", Log.getStackTraceString(e));
			}
			args.putSerializable("STORE",
				mWfmPreferencesUtils.getHomeStore());
			mStoreFragment.updateLocations(args);
		}
	}

	/**
	 * true shows the nine content entries and hides the three account entries; false hides the
	 * content entries and shows sign-out when signed in, or sign-in and create-account when not.
	 */
	public void setDefaultNavigation(boolean mHomeFragment)
	{
		MenuItem mAccountSigIn = mNavigationDrawer.getMenu().findItem(R.id.navigation_sign_in);
		MenuItem mAccountSignOut = mNavigationDrawer.getMenu().findItem(R.id.navigation_sign_out);
		MenuItem mAccountCreateAc = mNavigationDrawer.getMenu().findItem(R.id.navigation_create_account);
		MenuItem mHome = mNavigationDrawer.getMenu().findItem(R.id.navigation_home);
		MenuItem mFindStore = mNavigationDrawer.getMenu().findItem(R.id.navigation_find_store);
		MenuItem mRecipes = mNavigationDrawer.getMenu().findItem(R.id.navigation_recipes);
		MenuItem mSalesCoupons = mNavigationDrawer.getMenu().findItem(R.id.navigation_sales_coupons);
		MenuItem mFavorites = mNavigationDrawer.getMenu().findItem(R.id.navigation_favorites);
		MenuItem mShopping = mNavigationDrawer.getMenu().findItem(R.id.navigation_shopping);
		MenuItem mFeedback = mNavigationDrawer.getMenu().findItem(R.id.navigation_feedback);
		MenuItem mTerms = mNavigationDrawer.getMenu().findItem(R.id.navigation_terms);
		MenuItem mPrivacy = mNavigationDrawer.getMenu().findItem(R.id.navigation_privacy);
		if (mHomeFragment) {
			mAccountSigIn.setVisible(false);
			mAccountSignOut.setVisible(false);
			mAccountCreateAc.setVisible(false);
			mHome.setVisible(true);
			mFindStore.setVisible(true);
			mRecipes.setVisible(true);
			mSalesCoupons.setVisible(true);
			mFavorites.setVisible(true);
			mShopping.setVisible(true);
			mFeedback.setVisible(true);
			mTerms.setVisible(true);
			mPrivacy.setVisible(true);
		} else {
			if (WFMJanRainUtil.isUserSignedIn()) {
				mAccountSigIn.setVisible(false);
				mAccountSignOut.setVisible(true);
				mAccountCreateAc.setVisible(false);
			} else {
				mAccountSigIn.setVisible(true);
				mAccountSignOut.setVisible(false);
				mAccountCreateAc.setVisible(true);
			}
			mHome.setVisible(false);
			mFindStore.setVisible(false);
			mRecipes.setVisible(false);
			mSalesCoupons.setVisible(false);
			mFavorites.setVisible(false);
			mShopping.setVisible(false);
			mFeedback.setVisible(false);
			mTerms.setVisible(false);
			mPrivacy.setVisible(false);
		}
	}

	/**
	 * Set in setUpNavDrawer; the drawer view below is found in onCreate before that call.
	 */
	DrawerLayout mDrawerLayout;
	NavigationView mNavigationDrawer;

	/**
	 * Shows the chosen screen, logs screenname (which stays "Home" for unknown entries), clears
	 * Apptentive data and sets the title. Find-a-store and shopping list need a network; offline,
	 * they show the error dialog but the screen name is still logged.
	 */
	public void selectDrawerItem(MenuItem menuItem)
	{
		String screenname = "Home";
		switch (menuItem.getItemId()) {
			case R.id.navigation_home:
				showHomeFragment();
				screenname = "Home";
				break;
			case R.id.navigation_find_store:
				if (WFMUtils.isNetworkAvailable(this)) {
					showStoreFragment();
				} else {
					WFMUtils.showNetworkErrorDialog("FIND_A_STORE_LINK_OFFLINE_ALERT_FROM_MENU",
						getApplicationContext(), getSupportFragmentManager());
				}
				screenname = "Find a Store";
				break;
			case R.id.navigation_recipes:
				showFrameInContentLayout(new WFMRecipeHomeFragment(), "fragment_recipe_landing");
				screenname = "Recipes";
				break;
			case R.id.navigation_sales_coupons:
				// With coupons on, the tab host opens on "default_tab"; otherwise the flyers open
				// and are logged as "On Sale".
				if (WFMPreferencesUtils.getInstance(this)
						.isCouponsFeatureEnabled()) {

					showFrameInContentLayout(
						WFMStoreSalesTabHostFragment.newInstance(
							"fragment_sales_coupons_tab_fragment", "default_tab",
							WFMPreferencesUtils.getInstance(this)
									.getHomeStore()), "fragment_sales_coupons_tab_fragment");
					screenname = "Sales & Coupons";
				} else {
					showFrameInContentLayout(WFMStoreFlyersFragment.getInstance("fragment_sale",
						WFMPreferencesUtils.getInstance(this).getHomeStore()),
						"fragment_sale");
					screenname = "On Sale";
				}
				break;
			case R.id.navigation_favorites:
				showFrameInContentLayout(new WFMFavoritesFragment(), "favourites");
				screenname = "Favorites";
				break;
			case R.id.navigation_shopping:
				if (WFMUtils.isNetworkAvailable(this)) {
					if (getResources().getBoolean(R.bool.isTablet)) {
						showFrameInContentLayout(WFMShoppingListFragment.newInstance(),
							"Shopping List");
					} else {
						showFrameInContentLayout(WFMNewShoppingListFragment.newInstance(),
							"Shopping List");
					}
				} else {
					WFMUtils.showNetworkErrorDialog("SHOPPING_LIST_LINK_MENU_OFFLINE_ALERT",
						getApplicationContext(), getSupportFragmentManager());
				}
				screenname = "Shopping List";
				break;
			case R.id.navigation_feedback:

				showFrameInContentLayout(new WFMFeedbackFragment(), "FEEDBACK");
				screenname = "App Feedback";
				break;
			case R.id.navigation_terms:

				showFrameInContentLayout(new WFMTermsConditionsFragment(), "Terms & Conditions");
				screenname = "Terms & Conditions";
				break;
			case R.id.navigation_privacy:
				showFrameInContentLayout(new WFMPrivacyFragment(), "PRIVACY POLICY");
				screenname = "Privacy Policy";
				break;
			case R.id.navigation_sign_in:
				showFrameInContentLayout(new WFMSignInFragment(), "signIn");
				screenname = "Sign-In";
				break;
			case R.id.navigation_create_account:
				showFrameInContentLayout(new WFMCreateAccountFragment(), "forgotPassword");
				screenname = "Create Account";
				break;
			case R.id.navigation_sign_out:
				// Logs the user out first, then returns to Home.
				WFMRecipeUtils.logOutUser(this);
				showHomeFragment();
				screenname = "Sign-Out";
				break;
			default:
				showFrameInContentLayout(new WFMRecipeHomeFragment(), "fragment_recipe_landing");
				break;
		}
		WFMAnalyticsTracker.pushCustomEvent(this, "Navigation", "Menu Selection", screenname,
			"Menu");
		mWFMApptentiveEventManager.clearApptentievData();
		setTitle(menuItem.getTitle());
	}

	/**
	 * Runs from onCreate and from each closeGlobalMenu; the header is inflated only once so the
	 * drawer never gets a second one, while its listeners are replaced on each call. Without
	 * coupons the sales entry is retitled; below SDK 19 the header padding is removed.
	 */
	private void setUpNavDrawer()
	{
		mDrawerLayout = (DrawerLayout) findViewById(R.id.container);
		if (!WFMPreferencesUtils.getInstance(this).isCouponsFeatureEnabled()) {
			mNavigationDrawer.getMenu().findItem(R.id.navigation_sales_coupons).setTitle(
				R.string.drawermenuSalestext);
		}
		if (mNavHeaderView == null) {
			mNavHeaderView = mNavigationDrawer.inflateHeaderView(R.layout.navigation_header);
			if (Build.VERSION.SDK_INT < 19) {
				mNavHeaderView.setPadding(0, 0, 0, 0);
			}
		}
		// Get Views
		mWelcomeTv = (TextView) mNavHeaderView.findViewById(R.id.welcome_tv);
		mBranchNameTv = (TextView) mNavHeaderView.findViewById(R.id.branch_tv);
		final ToggleButton toggle = (ToggleButton) mNavHeaderView.findViewById(R.id.nav_up_down_button);
		mDrawerLayout.setDrawerListener(new NavDrawerListener(this, toggle));
		toggle.setOnCheckedChangeListener(new NavToggleCheckedChangeListener(this));

		mNavigationDrawer.setNavigationItemSelectedListener(new NavItemSelectedListener(this));
	}

	/**
	 * Null until the first setUpNavDrawer call inflates it.
	 */
	private View mNavHeaderView;
	TextView mWelcomeTv;
	TextView mBranchNameTv;
	/**
	 * Set in onStart, then used by onBackPressed and selectDrawerItem.
	 */
	private WFMApptentiveEventManager mWFMApptentiveEventManager;

	/**
	 * A store of the store list (phones): its details, as a tap on the store itself shows them.
	 */
	@Override
	public void onListItemClick(int position, ArrayList<WFMStore> storeList, String refLatLng)
	{
		// Keeps the list and reference so later map or list switches use them; position must be a
		// valid index into storeList.
		mStoreList = storeList;
		mReferenceLatLng = refLatLng;
		onStoreListItemClick(storeList.get(position));
	}

	/**
	 * The fragment manager of the recipe details on screen (for the dialogs its comments open), or
	 * this screen's when none is shown.
	 */
	public FragmentManager getRecipeDetailFragmentManager()
	{
		// The detail fragment's child manager is used only when it is the current content and
		// attached.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (shown instanceof WFMRecipeDetailFragment && shown.isAdded()) {
			return shown.getChildFragmentManager();
		}
		return getSupportFragmentManager();
	}

	/** Starts this screen's sub-screens for a result. */
	public LeftActivityUtils getLeftActivityUtils()
	{
		// Returns a new helper on each call; the helper holds no state.
		return new LeftActivityUtils();
	}

	/** Starts a sub-screen with the extras of an intent and waits for its result. */
	public class LeftActivityUtils
	{
		/**
		 * The intent's extras are kept and its target set to subActivity; the result comes back
		 * through onActivityResult with requestCode.
		 */
		public void startSubActivityForResult(Class<?> subActivity, Intent intent, int requestCode)
		{
			intent.setClass(WFMMainActivity.this, subActivity);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * The menu sliding in: the content slides away with it; input waits until it is in, then the
	 * menu takes the focus (touches beside it close it).
	 */
	static class MenuForwardAnimationListener implements Animation.AnimationListener
	{

		/**
		 * The activity whose menu container and flags the listener updates.
		 */
		private final WFMMainActivity mActivity;
		private final ViewGroup mContentPage;
		private final Animation mContentAnimation;

		MenuForwardAnimationListener(WFMMainActivity activity, ViewGroup contentPage, Animation contentAnimation)
		{
			mActivity = activity;
			mContentPage = contentPage;
			mContentAnimation = contentAnimation;
		}

		/**
		 * The container turns visible here, so it is seen while sliding in; mAnimationInProgress
		 * blocks back presses meanwhile.
		 */
		@Override
		public void onAnimationStart(Animation animation)
		{
			mActivity.mAnimationInProgress = true;
			mActivity.mMenuContainer.setVisibility(View.VISIBLE);
			if (mContentPage != null) {
				mContentPage.startAnimation(mContentAnimation);
			}
		}

		/**
		 * Taking focus satisfies dispatchTouchEvent's isFocused check, which enables closing by a
		 * touch beside the menu.
		 */
		@Override
		public void onAnimationEnd(Animation animation)
		{
			mActivity.mAnimationInProgress = false;
			mActivity.mMenuContainer.setFocusableInTouchMode(true);
			mActivity.mMenuContainer.requestFocus();
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
			// The animation does not repeat.
		}
	}

	/**
	 * The menu sliding out: the content slides back; once out, the menu is hidden and its card
	 * removed.
	 */
	static class MenuBackwardAnimationListener implements Animation.AnimationListener
	{

		/**
		 * The activity whose menu container, card and count the listener clears.
		 */
		private final WFMMainActivity mActivity;
		private final ViewGroup mContentPage;
		private final Animation mContentAnimation;

		MenuBackwardAnimationListener(WFMMainActivity activity, ViewGroup contentPage, Animation contentAnimation)
		{
			mActivity = activity;
			mContentPage = contentPage;
			mContentAnimation = contentAnimation;
		}

		/**
		 * Blocks back presses while the menu slides out.
		 */
		@Override
		public void onAnimationStart(Animation animation)
		{
			mActivity.mAnimationInProgress = true;
			if (mContentPage != null) {
				mContentPage.startAnimation(mContentAnimation);
			}
		}

		/**
		 * clearAnimation drops the fill-after offset before hiding; commitAllowingStateLoss lets
		 * the card be removed even when this ends after the state was saved; then the count resets
		 * and back presses work again.
		 */
		@Override
		public void onAnimationEnd(Animation animation)
		{
			mActivity.mMenuContainer.clearAnimation();
			mActivity.mMenuContainer.setVisibility(View.GONE);
			Fragment menuCard = mActivity.mFragmentManager.findFragmentById(R.id.menu_container);
			if (menuCard != null) {
				mActivity.mFragmentManager.beginTransaction().remove(menuCard).commitAllowingStateLoss();
			}
			mActivity.mCardCount = 0;
			mActivity.mAnimationInProgress = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
			// The animation does not repeat.
		}
	}

	/**
	 * Loads what the menu and the header show: the number of favorites (announced as a favorite
	 * change) and the number of shopping list items.
	 */
	static class GlobalMenuDataLoader implements Runnable
	{

		/**
		 * The activity whose managers and broadcast manager the loader uses.
		 */
		private final WFMMainActivity mActivity;
		GlobalMenuDataLoader(WFMMainActivity activity)
		{
			mActivity = activity;
		}

		/**
		 * Runs on a background thread; the favorites broadcast reaches FavoriteReceiver,
		 * registered in onResume before this thread starts. On SQLException the favorites count is
		 * skipped but the shopping-list count still loads.
		 */
		@Override
		public void run()
		{
			try {
				Intent favorites = new Intent("BROADCAST_FAVORITE_CHANGED_INTENT");
				favorites.putExtra("BROADCAST_FAVORITE_COUNT", mActivity.mRecipeDataManager.getFavouritesCount());
				mActivity.mLocalBroadcastManager.sendBroadcast(favorites);
			} catch (SQLException e) {
				Log.e(TAG, "Favorites not counted", e);
			}
			mActivity.updateShoppingListItemsCount(false);
		}
	}

	/** With a location known, asks for the store nearest to it (answered by a broadcast). */
	static class ConnectedLocationRunnable implements Runnable
	{

		/**
		 * The activity whose location and store manager the lookup reads.
		 */
		private final WFMMainActivity mActivity;
		ConnectedLocationRunnable(WFMMainActivity activity)
		{
			mActivity = activity;
		}

		/**
		 * Runs off the main thread and checks mLocation again before the lookup.
		 */
		@Override
		public void run()
		{
			if (mActivity.mLocation != null) {
				mActivity.mWFMStoreDataManager.getNearestStoreForLocation(mActivity.mLocation);
			}
		}
	}

	/** The location changed: asks for the store nearest to the new one. */
	static class LocationChangedRunnable extends ConnectedLocationRunnable
	{
		/**
		 * Runs the same lookup; onLocationChanged starts this type.
		 */
		LocationChangedRunnable(WFMMainActivity activity)
		{
			super(activity);
		}
	}

	/**
	 * The nearest store arrived: it is kept as the nearest store, which the home screens show
	 * when the user chose no home store.
	 */
	class NearestStoreRunnable implements Runnable
	{
		/**
		 * The nearest-store broadcast whose STORE extra is read.
		 */
		private final Intent mIntent;

		NearestStoreRunnable(NearestStoreReceiver receiver, Context context, Intent intent)
		{
			mIntent = intent;
		}

		/**
		 * Runs on the receiver's new thread; a missing STORE extra leaves the saved nearest store
		 * unchanged.
		 */
		@Override
		public void run()
		{
			WFMStore nearest = (WFMStore) mIntent.getSerializableExtra("STORE");
			if (nearest != null) {
				mWfmPreferencesUtils.setNearestStore(nearest);
			}
		}
	}

	/** The hamburger icon opens the navigation drawer. */
	static class HamburgerClickListener implements View.OnClickListener
	{

		/**
		 * The activity whose drawer the icon toggles.
		 */
		private final WFMMainActivity mActivity;
		HamburgerClickListener(WFMMainActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public void onClick(View v)
		{
			// Opens the drawer, or closes it if it is already open.
			mActivity.openNavigationDrawer();
		}
	}

	/** The header's favorites icon shows the favorite recipes. */
	static class HeaderFavoriteClickListener implements View.OnClickListener
	{

		/**
		 * The activity that shows the favorites screen.
		 */
		private final WFMMainActivity mActivity;
		HeaderFavoriteClickListener(WFMMainActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public void onClick(View v)
		{
			mActivity.showFavoriteFragment();
		}
	}

	/** The header's list icon shows the shopping lists. */
	static class HeaderListClickListener implements View.OnClickListener
	{

		/**
		 * The activity that shows the shopping-list screen.
		 */
		private final WFMMainActivity mActivity;
		HeaderListClickListener(WFMMainActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public void onClick(View v)
		{
			mActivity.showShoppingListFragment();
		}
	}

	/** Yes, exit: the spinner shows while the app closes. */
	static class ExitConfirmClickListener implements DialogInterface.OnClickListener
	{

		/**
		 * The activity to finish.
		 */
		private final WFMMainActivity mActivity;
		ExitConfirmClickListener(WFMMainActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// The spinner is added only when the back press created one.
			if (mActivity.mClosingSpinner != null && mActivity.mContentContainer != null) {
				mActivity.mContentContainer.addView(mActivity.mClosingSpinner);
			}
			mActivity.finish();
		}
	}

	/** No: the app stays open. */
	static class ExitCancelClickListener implements DialogInterface.OnClickListener
	{

		/**
		 * The activity whose spinner is dropped.
		 */
		private final WFMMainActivity mActivity;
		ExitCancelClickListener(WFMMainActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// Dropping the spinner leaves openNavigationDrawer none to hide; the next back press
			// makes a new one.
			mActivity.mClosingSpinner = null;
		}
	}

	/** Writes the shopping list item count into the header. */
	static class ShoppingListCountUpdater implements Runnable
	{

		/**
		 * The activity whose header is updated and the count, computed before posting.
		 */
		private final WFMMainActivity mActivity;
		private final int mCount;

		ShoppingListCountUpdater(WFMMainActivity activity, int count)
		{
			mActivity = activity;
			mCount = count;
		}

		@Override
		public void run()
		{
			// Runs on the UI thread; layouts without the count view are skipped.
			TextView listCount = (TextView) mActivity.findViewById(R.id.header_list_count);
			if (listCount != null) {
				listCount.setText(String.valueOf(mCount));
			}
		}
	}

	/** A header icon that zoomed to show a change comes back to its size afterwards. */
	static class HeaderIconAnimationListener implements Animation.AnimationListener
	{

		/**
		 * The activity and the id of the icon to reset.
		 */
		private final WFMMainActivity mActivity;
		private final int mIconId;

		HeaderIconAnimationListener(WFMMainActivity activity, int iconId)
		{
			mActivity = activity;
			mIconId = iconId;
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			// Blocks back presses while the icon zooms.
			mActivity.mAnimationInProgress = true;
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// The icon is found by id when the zoom ends and its animation cleared, which returns
			// it to its size.
			View icon = mActivity.findViewById(mIconId);
			if (icon != null) {
				icon.clearAnimation();
			}
			mActivity.mAnimationInProgress = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
			// The animation does not repeat.
		}
	}

	/** The list icon's zoom when the item count changed. */
	static class ListIconAnimationListener extends HeaderIconAnimationListener
	{
		ListIconAnimationListener(WFMMainActivity activity)
		{
			// Resets the header's list icon.
			super(activity, R.id.header_list_icon);
		}
	}

	/** The favorites icon's zoom when the favorites count changed. */
	class FavoriteIconAnimationListener extends HeaderIconAnimationListener
	{
		FavoriteIconAnimationListener(FavoriteReceiver receiver)
		{
			// Bound to the enclosing activity and the header's favorites icon.
			super(WFMMainActivity.this, R.id.header_fav_icon);
		}
	}

	/** The header's store name shows that store's details. */
	static class HeaderStoreNameClickListener implements View.OnClickListener
	{

		/**
		 * The store is captured when setHomeStore runs, so a click shows that store until
		 * setHomeStore runs again.
		 */
		private final WFMMainActivity mActivity;
		private final WFMStore mHeaderStore;

		HeaderStoreNameClickListener(WFMMainActivity activity, WFMStore store)
		{
			mActivity = activity;
			mHeaderStore = store;
		}

		@Override
		public void onClick(View v)
		{
			mActivity.showFrameInContentLayout(WFMStoreDetailsFragment.newInstance(mHeaderStore),
				WFMStoreDetailsFragment.class.getName());
		}
	}

	/** The header's store icon does what the store name does. */
	static class HeaderStoreIconClickListener extends HeaderStoreNameClickListener
	{
		HeaderStoreIconClickListener(WFMMainActivity activity, WFMStore store)
		{
			// Opens the same details as the name.
			super(activity, store);
		}
	}

	/** A list in the "add to shopping list" dialog: the pending items go into it. */
	static class ShoppingListSelectListener implements AdapterView.OnItemClickListener
	{

		/**
		 * mItems is the same list the activity keeps as pending.
		 */
		private final WFMMainActivity mActivity;
		private final List<WFMShoppingListItemDO> mItems;

		ShoppingListSelectListener(WFMMainActivity activity, List<WFMShoppingListItemDO> items)
		{
			mActivity = activity;
			mItems = items;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The tapped list gets every pending item, they are saved together, the pending list
			// is cleared and the dialog closes.
			WFMShoppingListDO list = (WFMShoppingListDO) parent.getItemAtPosition(position);
			for (WFMShoppingListItemDO item : mItems) {
				item.shoppingListDO = list;
			}
			mActivity.shoppingListDataManager.addItemsToList(mItems);
			mActivity.mPendingShoppingListItem = null;
			mActivity.mListDialog.dismiss();
		}
	}

	/**
	 * "New list" in the "add to shopping list" dialog: asks for the name; an empty name or the name
	 * of another list is refused; otherwise the list is made, and the pending items go into it
	 * when it is announced.
	 */
	static class AddShoppingListClickListener implements View.OnClickListener
	{

		/**
		 * The lists as read when the add dialog opened; names are checked against this snapshot.
		 */
		private final WFMMainActivity mActivity;
		private final List<WFMShoppingListDO> mLists;

		AddShoppingListClickListener(WFMMainActivity activity, View dialogView, List<WFMShoppingListDO> lists)
		{
			mActivity = activity;
			mLists = lists;
		}

		@Override
		public void onClick(View v)
		{
			final EditText name = new EditText(mActivity);
			new AlertDialog.Builder(mActivity)
					.setMessage(R.string.enter_list_name)
					.setView(name)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The name is trimmed; empty shows the blank-name alert, a duplicate a
							// toast; otherwise the list is saved, and the pending items wait for
							// ShoppingListReceiver to handle SHOPPING_LIST_CREATED.
							String listName = name.getText().toString().trim();
							if (listName.isEmpty()) {
								WFMRecipeUtils.blankListAlertDialog(mActivity);
							} else if (mActivity.checkIfDuplicate(listName, mLists)) {
								Toast.makeText(mActivity, R.string.older_list_name_taken, Toast.LENGTH_SHORT).show();
							} else {
								WFMShoppingListDO list = new WFMShoppingListDO();
								list.name = listName;
								mActivity.shoppingListDataManager.addShoppingList(list);
							}
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		}
	}

	/**
	 * The drawer: opened, it greets the user and names the store; closed, it shows its content
	 * entries again.
	 */
	static class NavDrawerListener extends DrawerLayout.SimpleDrawerListener
	{

		/**
		 * The activity whose header views are filled, and the header arrow to reset.
		 */
		private final WFMMainActivity mActivity;
		private final ToggleButton mToggle;

		NavDrawerListener(WFMMainActivity activity, ToggleButton toggle)
		{
			mActivity = activity;
			mToggle = toggle;
		}

		@Override
		public void onDrawerOpened(View drawerView)
		{
			// Uses the display name only when signed in; without a home store the branch label is
			// empty.
			WFMJanRainUserRecordVO user = WFMJanRainUtil.isUserSignedIn() ? WFMJanRainManager.getJanRainUserRecordVO() : null;
			mActivity.mWelcomeTv.setText(user == null ? "Welcome" : "Welcome, " + user.getDisplayName());
			WFMStore store = mActivity.mWfmPreferencesUtils.getHomeStore();
			mActivity.mBranchNameTv.setText(store == null ? "" : store.getName());
		}

		@Override
		public void onDrawerClosed(View drawerView)
		{
			// Unchecking the arrow fires NavToggleCheckedChangeListener when it was checked, so a
			// reopened drawer starts with the content entries.
			mToggle.setChecked(false);
		}
	}

	/** The arrow of the drawer's header: shows the account entries, or the content entries. */
	static class NavToggleCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{

		/**
		 * The activity whose drawer entries are switched.
		 */
		private final WFMMainActivity mActivity;
		NavToggleCheckedChangeListener(WFMMainActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Checked shows the account entries, unchecked the content entries.
			mActivity.setDefaultNavigation(!isChecked);
		}
	}

	/** An entry of the drawer: its screen shows and the drawer closes. */
	static class NavItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener
	{

		/**
		 * The activity that handles the chosen entry.
		 */
		private final WFMMainActivity mActivity;
		NavItemSelectedListener(WFMMainActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public boolean onNavigationItemSelected(MenuItem menuItem)
		{
			mActivity.selectDrawerItem(menuItem);
			mActivity.closeNavigationDrawer();
			// Returning true marks the entry as the selected one.
			return true;
		}
	}
}
