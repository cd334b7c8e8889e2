/*
 * Shows the store's coupons as cards in a RecyclerView, with the signed-in user's barcode, or a
 * sign-in prompt for guests. fetchStoreCouponsContent reads the coupon list from the local
 * database when the fragment starts. Local broadcasts later report a new list, a coupon error, a
 * ready profile or a successful sign-in. Coupon lists pass through updateCouponDetails, which
 * filters them to valid coupons and calls setListView; empty and fully redeemed results go to
 * setNoListView. Receivers are registered in onStart and onResume and unregistered in onStop and
 * onPause, so updates arrive only while the fragment is visible. The hosting activity supplies the
 * sign-on and create-account callbacks.
 */
package com.landeza.wholefoodsmarket.stores.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.WFMIntentManager;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicAppCompatButton;
import com.landeza.wholefoodsmarket.core.customviews.WFMLucidaSansRegularTextView;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUserRecordVO;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUtil;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMCouponItem;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMCouponList;
import com.landeza.wholefoodsmarket.core.sageapi.model.WFMStore;
import com.landeza.wholefoodsmarket.core.utilities.WFMApptentiveEventManager;
import com.landeza.wholefoodsmarket.core.utilities.WFMBarcodeGenerator;
import com.landeza.wholefoodsmarket.stores.R;
import com.landeza.wholefoodsmarket.stores.adapters.WFMCouponsAdapter;
import com.landeza.wholefoodsmarket.stores.adapters.WFMCouponsCardAdapter;
import com.landeza.wholefoodsmarket.stores.common.WFMCouponRotator;
import com.landeza.wholefoodsmarket.stores.manager.WFMStoreCouponDataManager;

import java.sql.SQLException;
import java.util.List;

/**
 * A simple {@link WFMBaseFragment} subclass.
 * Use the {@link WFMStoreCouponsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WFMStoreCouponsFragment extends WFMBaseFragment implements WFMCouponsAdapter.CouponListItemListener, WFMCouponsCardAdapter.CouponCardItemListener {

    public final static String TAG = WFMStoreCouponsFragment.class.getSimpleName();

    /**
     * onAttach casts the hosting activity to this interface, and the sign-in button on the guest
     * view calls signOn.
     */
    public interface WFMSignOnListener {
        void signOn();
    }

    /**
     * onAttach also casts the activity to this interface, and the create-account link on the guest
     * view calls it.
     */
    public interface WFMCreateAccountListener {
        void createAccount();
    }
    
    /**
     * Created once with the fragment, so the instance registered in onResume is the same one
     * unregistered in onPause.
     */
    private final BroadcastReceiver mSignInStateReceiver = new SignInStateReceiver();
    private static final String SIGN_IN_FROM_COUPONS_TAB = "Sign In from Coupons TAB";
    private static final String COUPONS = "CouponsParam";
    private WFMApptentiveEventManager mWFMApptentiveEventManager;
    private RecyclerView mRecView;
    private String mCoupons;
    private ListView mListView;
    private ImageView mBarcode;
    private ImageView mNoBarcode;
    private View mCouponsFooter;
    private View mBarcode_view;
    private View mCouponsView;
    private View mGradientTransparency;
    private View mNoBarcode_view;
    private View mCouponsHeader;
    private TextView mOnSaleItemNameTV;
    private View mUnAuthenticatedView;
    private TextView mCreateAccount;
    private WFMCouponList mWfmCoupons;
    /**
     * The coupons left after WFMUtils.getValidCoupons filters mWfmCoupons; SignInStateReceiver
     * redraws the list only when this is non-empty.
     */
    private List<WFMCouponItem> mValidCoupons;
    private WFMCouponsCardAdapter mCouponAdapter;
    /**
     * Read from the "wfmcouponredeemed" extra; setNoListView uses it to choose between the
     * all-redeemed layout and the no-coupons layout. It stays false until a coupon-list broadcast
     * that carries a profile id arrives.
     */
    private boolean mHaveCouponsBeenRedeemed;
    /**
     * True while no affinity number is stored and the barcode area shows the waiting animation;
     * fetchStoreCouponsContent then skips the spinner so two loading indicators are not shown at
     * once.
     */
    private boolean mDisplayingBarcodeProgress;
    private WFMLucidaSansRegularTextView mAffinityNumberTextView;
    private WFMLucidaSansRegularTextView mPresentToCashierTextView;
    private WFMLucidaSansRegularTextView mValidWhileTextView;
    private WFMLucidaSansRegularTextView mValidAtTextView;
    private LinearLayout mAllCouponsRedeemedLayout;
    private LinearLayout mNoCouponsLayout;
    private WFMLegalGothicAppCompatButton mSignInForCouponsButton;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ProfileIdReceiver mProfileIdReceiver;
    private CouponItemsDataReceiver mCouponItemsDataReceiver;
    
    private AnimationDrawable mBallsAnimation;
    /**
     * Set when the authenticated view is drawn, and no code here clears it. It makes onResume
     * re-enable the rotation sensor and makes ProfileIdReceiver redraw the barcode.
     */
    private boolean mDisplayingBarcode;
	WFMSignOnListener mSignOnFraglistener;
	WFMCreateAccountListener mCreateAccountListener;
	private LinearLayout mCouponsHeaderLayout;

	/**
	 * Held statically, so whichever instance last ran initializeViews decides which spinner
	 * showProgress and hideProgress act on.
	 */
	private static ProgressBar mCouponsProgressBar;

    /**
     * Enabled by setBarcode (portrait only), setListView and onResume; disabled by onPause and by
     * the no-coupons branch of setNoListView.
     */
    WFMCouponRotator mCouponRotator;

    /**
     * Registered for both "profileidready" and "wfmprofile", but it acts only on "wfmprofile", and
     * only when the coupons feature is on and a user is signed in. It reloads coupons, and when
     * the barcode is already shown it redraws it so setBarcode re-reads the stored affinity
     * number.
     */
    private class ProfileIdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean enableFeature = WFMPreferencesUtils.getInstance(getActivity()).isCouponsFeatureEnabled();
            if (enableFeature &&  intent != null && intent.getAction().equals("wfmprofile")&&
            		WFMJanRainUtil.isUserSignedIn()) {
            	
                fetchStoreCouponsContent();

                if (mDisplayingBarcode) {
                    setBarcode();
                }
            }
        }
    }

    /**
     * Reads coupons from the database synchronously. A signed-in user loads only when the record's
     * jid matches the stored converted id (ignoring case) and a non-empty profile id is stored for
     * that jid. Guests load under the "no_profile_id" key. When the ids do not match, no profile
     * id is stored, or the query throws, mWfmCoupons keeps its previous value.
     */
    private void fetchStoreCouponsContent() {
        if (WFMJanRainUtil.isUserSignedIn()) {
            WFMJanRainUserRecordVO janRainUserRecord = WFMJanRainManager.getJanRainUserRecordVO();
            if(janRainUserRecord != null) {
                String janRaidId = janRainUserRecord.getJid();

                if (janRaidId.equalsIgnoreCase(WFMPreferencesUtils.getInstance(getActivity().getApplicationContext()).getConvertedJanRainId())) {
                    WFMStoreCouponDataManager couponDataMgr = new WFMStoreCouponDataManager(getActivity());
                    String mProfileId = WFMPreferencesUtils.getInstance(getActivity()).getProfileId(janRaidId);
                    if (mProfileId != null && !mProfileId.isEmpty()){
                        try {
                            mWfmCoupons = couponDataMgr.getOnSaleCouponsListDB(mProfileId, false);
                        } catch (SQLException sq) {
                            sq.printStackTrace();
                        }
                    }
                }
            }
        } else {
            WFMStoreCouponDataManager mStoreCouponDataMgr = new WFMStoreCouponDataManager(getActivity());
            try {
                mWfmCoupons = mStoreCouponDataMgr.getOnSaleCouponsListDB("no_profile_id", false);
            } catch (SQLException sq) {
                sq.printStackTrace();
            }
        }

        // If the list has items, it goes to updateCouponDetails. Otherwise the list is cleared and
        // the spinner shown; CouponItemsDataReceiver hides the spinner on its next broadcast while
        // the feature is enabled.
        if ( mWfmCoupons != null && mWfmCoupons.getCouponItems() != null && !mWfmCoupons.getCouponItems().isEmpty()){
            updateCouponDetails(mWfmCoupons);
        } else {
        	mRecView.setAdapter(null);
            if (! mDisplayingBarcodeProgress) {
            	showProgress();
            }

        }
    }

    public WFMStoreCouponsFragment() {
        // Required empty public constructor
    }

	/**
     * Creates a new instance of this fragment with the given title.
     * The store is not used.
     */
    public static WFMStoreCouponsFragment newInstance(String param1, WFMStore store) {
        WFMStoreCouponsFragment fragment = new WFMStoreCouponsFragment();
        Bundle args = new Bundle();
        args.putString("title", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCoupons = getArguments().getString(COUPONS);
        }

        mCouponItemsDataReceiver = new CouponItemsDataReceiver();
        mProfileIdReceiver = new ProfileIdReceiver();
        // The receivers are built once here, so onStart/onStop register and unregister the same
        // instances.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        mCouponRotator = new WFMCouponRotator(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCouponsView = inflater.inflate(R.layout.fragment_wfmstore_coupons, container, false);

        // The FAQ link opens the page only when online; otherwise isNetworkAvailable shows the
        // offline dialog instead.
        TextView tv_how_does_this_work = (TextView) mCouponsView.findViewById(R.id.tv_how_does_this_work);
        tv_how_does_this_work.setOnClickListener(new HowDoesThisWorkClickListener(this));

        return mCouponsView;
    }

    /**
     * The null check covers calls made before initializeViews has found the spinner.
     */
    private void hideProgress() {
    	if (mCouponsProgressBar != null) {
    		mCouponsProgressBar.setVisibility(View.GONE);
    	}
	}

	private void showProgress() {
    	if (mCouponsProgressBar != null) {
    		mCouponsProgressBar.setVisibility(View.VISIBLE);
    	}
	}
	
    /**
     * Forwards the tap to the activity's signOn through mSignOnFraglistener, which onAttach sets.
     */
    private class SignInClickListener implements View.OnClickListener {
        WFMStoreCouponsFragment mFragment = null;

        SignInClickListener(WFMStoreCouponsFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View view) {
            if (mFragment != null) {
                mFragment.mSignOnFraglistener.signOn();
            }
        }
    }

    /**
     * Forwards the tap to the activity's createAccount through mCreateAccountListener, which
     * onAttach sets.
     */
    private class CreateAccountClickListener implements View.OnClickListener {
        WFMStoreCouponsFragment mFragment = null;

        CreateAccountClickListener(WFMStoreCouponsFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View view) {
            if (mFragment != null) {
                mFragment.mCreateAccountListener.createAccount();
            }
        }
    }

    
    private class HowDoesThisWorkClickListener implements View.OnClickListener {
        WFMStoreCouponsFragment mFragment = null;
        
        HowDoesThisWorkClickListener(WFMStoreCouponsFragment fragment) {
            mFragment = fragment;
        }
        
        @Override
        public void onClick(View view) {
            if (mFragment != null) {
                if (mFragment.isNetworkAvailable()) {
                	WFMIntentManager.launchCouponsFAQHtmPage(mFragment.getActivity());
                }
            }
        }
    }

    /**
     * Closes the coupon detail dialog that was passed in when this listener was created.
     */
    private class DialogOkClickListener implements View.OnClickListener {
        WFMStoreCouponsFragment mFragment = null;
        Dialog mDialog;
        
        DialogOkClickListener(WFMStoreCouponsFragment fragment, Dialog detailDialog) {
            mFragment = fragment;
            mDialog = detailDialog;
        }
        
        @Override
        public void onClick(View view) {
            if (mFragment != null && mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

	/**
	 * initializeViews must run before setAuthenticatedView or setUnAuthenticatedView, because both
	 * call mRecView without a null check. The sign-in state at this moment picks the first view
	 * shown.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initializeViews();
		
		if (WFMJanRainUtil.isUserSignedIn()) {
			setAuthenticatedView();
		} else {
			setUnAuthenticatedView();
		}

		// shows the offline alert when there is no connection
		isNetworkAvailable();
	}

    /**
     * Looks up every view field used by later methods from mCouponsView. The barcode image, the
     * placeholder image and the affinity text are found inside their container views, so those
     * containers must be present in the layout, or the lookups throw.
     */
    private void initializeViews() {
		mCouponsProgressBar = (ProgressBar) mCouponsView.findViewById(R.id.loading_spinner);			// initialize the progress spinner 
		mUnAuthenticatedView = mCouponsView.findViewById(R.id.unAuthView);	// initialize the unauth view
        mGradientTransparency = mCouponsView.findViewById(R.id.gradient_fade);
		mBarcode_view = mCouponsView.findViewById(R.id.show_at_checkout);
        mNoBarcode_view = mCouponsView.findViewById(R.id.waiting_barcode);
		mSignInForCouponsButton = (WFMLegalGothicAppCompatButton) mUnAuthenticatedView.findViewById(R.id.sign_in_button);
		mBarcode = (ImageView) mBarcode_view.findViewById(R.id.barcode_image);
        mNoBarcode = (ImageView)  mNoBarcode_view.findViewById(R.id.no_barcode_image);
		mAffinityNumberTextView = (WFMLucidaSansRegularTextView) mBarcode_view.findViewById(R.id.tv_affinity_number);
		mNoCouponsLayout = (LinearLayout) mCouponsView.findViewById(R.id.noCouponView);
		mAllCouponsRedeemedLayout = (LinearLayout)  mCouponsView.findViewById(R.id.allRedeemedView);
		mCreateAccount = (TextView) mUnAuthenticatedView.findViewById(R.id.create_account);
		mCreateAccount.setOnClickListener(new CreateAccountClickListener(this));
		mRecView = (RecyclerView) mCouponsView.findViewById(R.id.cardList);
        mSignInForCouponsButton.setOnClickListener(new SignInClickListener(this));
	}

	/**
	 * Returns the result of WFMUtils.isNetworkAvailable; when offline it also shows the
	 * "SALES__OFFLINE_ALERT" dialog through the child fragment manager.
	 */
	final boolean isNetworkAvailable() {
		boolean status = true;
		if (WFMUtils.isNetworkAvailable(getActivity())) {
			status = true;
		} else {
			status = false;
			WFMUtils.showNetworkErrorDialog("SALES__OFFLINE_ALERT", getActivity(), getChildFragmentManager());

		}
		return status;
	}
	
	
	/**
	 * The casts run in order. If the first fails, the exception is swallowed and both listeners
	 * stay null. If only the second fails, the sign-on listener is set and the create-account
	 * listener stays null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
		 mSignOnFraglistener = (WFMSignOnListener) activity;
		 mCreateAccountListener = (WFMCreateAccountListener) activity;
		} catch (ClassCastException e) {
			// do nothing
		}
		
	}
	
	/**
	 * Lifts the layout freeze that guests get, hides the sign-in prompt, and draws the barcode or
	 * its placeholder.
	 */
	private void setAuthenticatedView() {
		
		mRecView.setLayoutFrozen(false);
		if (mUnAuthenticatedView != null) {
			mUnAuthenticatedView.setVisibility(View.GONE);
		}
		if (mBarcode_view != null ) {
            mDisplayingBarcode = true;
			setBarcode();
		}
	}

	/**
	 * Every caller runs only while a user is signed in, because the jid is read from the user
	 * record without a null check. A null or empty affinity number shows the animated placeholder
	 * in place of the barcode. Otherwise the barcode drawable and the formatted number are shown.
	 */
	private void setBarcode() {
		String janRaincId =  WFMJanRainManager.getJanRainUserRecordVO().getJid();
		String mAffinityNumberValue = WFMPreferencesUtils.getInstance(getActivity()).getAffinityNumber(janRaincId);
		if (mAffinityNumberValue == null || mAffinityNumberValue.equals("")) {
            mDisplayingBarcodeProgress = true;
			if (mNoBarcode_view != null) {
				mNoBarcode_view.setVisibility(View.VISIBLE);
                // The placeholder image's background must be an AnimationDrawable, or this cast
                // throws.
                mBallsAnimation = (AnimationDrawable) mNoBarcode.getBackground();
                mBallsAnimation.start();
			}

			if (mBarcode != null ) {
				mBarcode_view.setVisibility(View.GONE);
			}

			if (mAffinityNumberTextView != null) {
				mAffinityNumberTextView.setVisibility(View.GONE);
			}
		} else {
            mDisplayingBarcodeProgress = false;

			if (mNoBarcode_view != null) {
				mNoBarcode_view.setVisibility(View.GONE);
            }
			if (mBarcode != null ) {
				mBarcode_view.setVisibility(View.VISIBLE);
				mBarcode.setVisibility(View.VISIBLE);


				try {
					// If the barcode cannot be encoded, the error is printed and the image keeps
					// whatever it showed before.
					Drawable barcodeBitmap = WFMBarcodeGenerator.getInstance(getActivity()).getUserBarcode();
					mBarcode.setImageDrawable(barcodeBitmap);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				// The rotation sensor is turned on here only when the portrait boolean resource is
				// true.
				if (getResources().getBoolean(R.bool.isPortrait)) {
					mCouponRotator.enableRotationSensor();
				}
			}

			if (mAffinityNumberTextView != null) {
				String mAffinityNumberFmttedValue = WFMUtils.formatAffinyNumber(mAffinityNumberValue);
				mAffinityNumberTextView.setText(mAffinityNumberFmttedValue);
				mAffinityNumberTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setUnAuthenticatedView() {
		// Freezing the layout stops the RecyclerView from laying out and scrolling while the guest
		// prompt covers it.
		mRecView.setLayoutFrozen(true);
		if (mBarcode_view != null) {
			mBarcode_view.setVisibility(View.GONE);
		}
		if (mUnAuthenticatedView != null) {
			mUnAuthenticatedView.setVisibility(View.VISIBLE);
		}
		
	}



	@Override
	public void onPause() {
		// The sign-in receiver is registered only from resume to pause. The rotation sensor is
		// also stopped so it does not run while the fragment is paused.
		super.onPause();
		// Coupon and profile receivers are registered in onStart and unregistered in onStop.
		mLocalBroadcastManager.unregisterReceiver(mSignInStateReceiver);

        //  Disable sensor to stop the coupongs roation
        mCouponRotator.disableRotationSensor();

	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes the two receivers that onStart registers, keeping registrations balanced across
		// start/stop cycles.
		mLocalBroadcastManager.unregisterReceiver(mProfileIdReceiver);
		mLocalBroadcastManager.unregisterReceiver(mCouponItemsDataReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records the coupons screen as the last visited sales tab each time it resumes.
		WFMPreferencesUtils.getInstance(getActivity().getApplicationContext()).saveLastVisitedSalesTab("fragment_coupons");
		
		mLocalBroadcastManager.registerReceiver(mSignInStateReceiver, new IntentFilter("BROADCAST_SIGNIN_SUCCESS_INTENT"));


        // Turns rotation back on only after the authenticated barcode view has been drawn at least
        // once.
        if (mDisplayingBarcode) {
            mCouponRotator.enableRotationSensor();
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		mWFMApptentiveEventManager = WFMApptentiveEventManager.getInstance();
        mWFMApptentiveEventManager.setApptentiveScreen("Coupons");
		WFMScreenMetaData screenData = new WFMScreenMetaData("Coupons", "Store");
		screenData.addJanrainId();
		screenData.addSelectedStore();
		WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), screenData);

		// One receiver instance is registered for both actions and branches on getAction in
		// onReceive.
		mLocalBroadcastManager.registerReceiver(mCouponItemsDataReceiver, new IntentFilter("onsalecouponslist"));
		mLocalBroadcastManager.registerReceiver(mCouponItemsDataReceiver, new IntentFilter("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_COUPONS_ERROR"));		
		mLocalBroadcastManager.registerReceiver(mProfileIdReceiver, new IntentFilter("profileidready"));
		mLocalBroadcastManager.registerReceiver(mProfileIdReceiver, new IntentFilter("wfmprofile"));
		// Runs after the receivers are registered. It shows what the database already holds, and
		// later changes arrive through the receivers.
		fetchStoreCouponsContent();

	}
	
	/**
	 * After a sign-in success broadcast, redraws the already loaded valid coupons through
	 * setListView, which switches to the authenticated view. Nothing happens when no valid coupons
	 * are loaded or the feature is off.
	 */
	private class SignInStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
            boolean enableFeature = WFMPreferencesUtils.getInstance(getActivity()).isCouponsFeatureEnabled();
			if (enableFeature && (mValidCoupons != null) && (mValidCoupons.size() != 0)) {				
				setListView();				
			}
		}
	}
	
	/**
	 * A coupon list is accepted only when it carries a "wfmprofileid" extra. The error action
	 * shows the no-coupons state only to signed-in users who are online. Whichever action arrives,
	 * the spinner is hidden as long as the feature is enabled.
	 */
	private class CouponItemsDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            boolean enableFeature = WFMPreferencesUtils.getInstance(getActivity()).isCouponsFeatureEnabled();

            if (enableFeature) {
                if ((intent != null) && intent.getAction()
                        .equals("onsalecouponslist")) {
                    if (intent.getStringExtra("wfmprofileid") != null) {
                        mWfmCoupons = (WFMCouponList) intent
                                .getSerializableExtra("wfmcoupondetails");
                        mHaveCouponsBeenRedeemed = intent.getBooleanExtra("wfmcouponredeemed", false);
                        // If the list is empty, guests keep their current view, while signed-in
                        // users get setNoListView.
                        if ((mWfmCoupons != null) && (mWfmCoupons.getCouponItems() != null) && (!mWfmCoupons.getCouponItems().isEmpty())) {
                            updateCouponDetails(mWfmCoupons);
                        } else {
                            //	Display No coupons
                            mRecView.setAdapter(null);
                            if (WFMJanRainUtil.isUserSignedIn()) {
                                setNoListView();
                            }
                        }
                    }
                } else if ((intent != null) && intent.getAction()
                        .equals("com.landeza.wholefoodsmarket.stores.manager.WFMStoreDataManager.STORE_COUPONS_ERROR")) {
                    if (WFMJanRainUtil.isUserSignedIn()) {
                        if (WFMUtils.isNetworkAvailable(getActivity())) {
                            setNoListView();
                        }
                    }
                }
                hideProgress();
            }
		}
	}
	
	/**
	 * Builds a new vertical layout manager and a new adapter on every call. For example, if
	 * getValidCoupons keeps none of three incoming coupons, the list is cleared and only a
	 * signed-in user is moved to the no-list state.
	 */
	private void updateCouponDetails(WFMCouponList coupons) {
		mValidCoupons = WFMUtils.getValidCoupons(coupons);

		if ((mValidCoupons != null) && (mValidCoupons.size() > 0)) {
            mRecView.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecView.setLayoutManager(layoutManager);


            mCouponAdapter = new WFMCouponsCardAdapter(getActivity(), mValidCoupons, this);
            mRecView.setAdapter(mCouponAdapter);


    		setListView();
    	} else {
            mRecView.setAdapter(null);
            //Do adapter to null and show the relavant msg
            if (WFMJanRainUtil.isUserSignedIn()) {
                setNoListView();
            }
    	}
	}
	
	/**
	 * For a signed-in user this shows the barcode, the visible list with no gradient, and turns
	 * rotation on. For a guest it shows the sign-in prompt over the list, with the gradient fade
	 * visible. In both cases the no-coupons and all-redeemed layouts are hidden.
	 */
	private void setListView() {

		if (WFMJanRainUtil.isUserSignedIn()) {
			setAuthenticatedView();
            mDisplayingBarcode = true;
            if ((mRecView != null)) {
				mRecView.setVisibility(View.VISIBLE);
			}
            mGradientTransparency.setVisibility(View.GONE);
            mCouponRotator.enableRotationSensor();

		} else {
			setUnAuthenticatedView();
			if (mRecView != null) {
				mRecView.setVisibility(View.VISIBLE);
			}
            mGradientTransparency.setVisibility(View.VISIBLE);
        }
		
		if (mNoCouponsLayout != null) {
			mNoCouponsLayout.setVisibility(View.GONE);
		}

		if (mAllCouponsRedeemedLayout != null) {
			mAllCouponsRedeemedLayout.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * Both branches hide the list and the sign-in prompt. Redeemed coupons show the all-redeemed
	 * layout and leave the rotation sensor as it was. Otherwise the no-coupons layout is shown and
	 * rotation is turned off.
	 */
	private void setNoListView() {
        if (mHaveCouponsBeenRedeemed) {
        	if (mNoCouponsLayout != null) {
        		mNoCouponsLayout.setVisibility(View.GONE);
        	}

        	if (mRecView != null) {
                mRecView.setVisibility(View.GONE);
            }

        	if (mUnAuthenticatedView != null) {
        		mUnAuthenticatedView.setVisibility(View.GONE);
        	}
			if (mAllCouponsRedeemedLayout != null) {
				mAllCouponsRedeemedLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (mNoCouponsLayout != null) {
				mNoCouponsLayout.setVisibility(View.VISIBLE);
			}

			if (mUnAuthenticatedView != null) {
				mUnAuthenticatedView.setVisibility(View.GONE);
			}
            if (mRecView != null) {
                mRecView.setVisibility(View.GONE);
            }

            if (mAllCouponsRedeemedLayout != null) {
				mAllCouponsRedeemedLayout.setVisibility(View.GONE);
			}
            mCouponRotator.disableRotationSensor();

        }
	}



        
	/**
	 * Called by the card adapter when the user asks for a coupon's details.
	 */
	@Override
	public void onDetailsSelected(WFMCouponItem coupon) {
		showDetailedView(coupon);
	}

	
	/**
	 * Builds a new dialog on every call, holding the coupon's title and terms. Before showing it,
	 * an analytics event tagged with the coupon title is sent; the OK button dismisses the dialog.
	 */
	private void showDetailedView(WFMCouponItem coupon) {
		Dialog couponDetailDialog = new Dialog(getContext(), R.style.Theme_Dialog);
		String couponTitle = coupon.getTitle();
		WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Coupons", "Coupon - More Info", couponTitle, "Coupons");
		couponDetailDialog.setContentView(R.layout.coupon_detail);
		TextView couponTitleTV = (TextView) couponDetailDialog.findViewById(R.id.tv_coupon_title);
		couponTitleTV.setText(couponTitle);
		
		TextView couponTitleDetailTV = (TextView) couponDetailDialog.findViewById(R.id.tv_coupon_detail);
		couponTitleDetailTV.setText(coupon.getTerms_and_conditions());
		
		Button dialogOKButton = (Button) couponDetailDialog.findViewById(R.id.dialogButtonOK);
		dialogOKButton.setOnClickListener(new DialogOkClickListener(this, couponDetailDialog));
		
		couponDetailDialog.show();
		
	}

}
