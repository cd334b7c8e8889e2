/*
 * Runs a sign-in screen that takes an email and password or a social provider, checks the fields
 * inline, and passes the credentials to a WFMJanRainManager together with a result handler. The
 * handlers hide the progress dialog. They then either show the failure in an alert or call
 * handleSuccessfulSignIn, which schedules a UUID conversion when needed and then a two-step
 * authentication service. The rest of the flow arrives as local broadcasts, caught by two
 * receivers that are registered in onStart and unregistered in onStop. These refresh account data,
 * announce sign-in success, and then show the terms page or leave the screen. mSignOnSuccess is
 * cleared at each attempt and set by the token broadcast, and it gates the profile receiver.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.datamanager.WFMShoppingListDataManager;
import com.landeza.wholefoodsmarket.application.scheduler.WFMScheduler;
import com.landeza.wholefoodsmarket.application.service.WFMFavoriteExecutor;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainResultHandler;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUUIDconverter;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUserRecordVO;
import com.landeza.wholefoodsmarket.core.pluck.WFMPluckService;
import com.landeza.wholefoodsmarket.core.service.WFMTwoStepAuthenticationService;

import org.json.JSONException;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.util.Log;

/**
 * 
 * WFMSignInFragment consists of account sign in screen with credentials, social connect and
 * social screen views.
 */
public class WFMSignInFragment extends WFMBaseFragment implements View.OnClickListener {

	/**
	 * Cleared when a traditional or social attempt starts and set when the two-step token
	 * broadcast arrives; ProfileIdReceiver navigates only while it is true.
	 */
	private boolean mSignOnSuccess;

	EditText mEmailEditText, mPwdEditText;
	private View mSignInButton, mForgotPwdButton, mFaceBookLink, mGoogleLink, mYahooLink,
			mTwitterLink;

	/**
	 * validateCredentials stores the typed email trimmed, while performForgotPassword stores it as
	 * typed; getFieldsEmpty checks the email format through this field, not through its name
	 * parameter.
	 */
	private String mUserEmailName;
	private WFMJanRainManager mJManager;
	/**
	 * Kept across view recreation, so onCreateView detaches an older instance from its parent
	 * before inflating a new one.
	 */
	private View mWfmSignInView;
	private WFMAcceptTermsPoliciesFragment mAcceptTCPFragment;
	private LocalBroadcastManager mLocalBroadcastManager;
	private TwoStepTokenReceiver twoStepTokenReceiver;
	private ProfileIdReceiver mProfileIdReceiver;
	private ProgressDialog mProgressDialog;

	LinearLayout mEmailPassSignLayout;
	ScrollView scrollableLayout;
	private TextView mPrivacyPolicyTV;
	private ImageView mCreateAccButton;

	/**
	 * Set to true by getFieldsEmpty whenever it puts an inline error message on screen;
	 * validateCredentials reads it to decide whether the general alert is also shown.
	 */
	private boolean isInLine = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager, both receivers and the broadcast manager are made once per fragment
		// instance, so onStart and onStop register and unregister the same receiver objects.
		mJManager = new WFMJanRainManager(getActivity());
		twoStepTokenReceiver = new TwoStepTokenReceiver();
		mProfileIdReceiver = new ProfileIdReceiver();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A view from an earlier onCreateView may still be attached to a parent; it is removed
		// there before the field is replaced.
		if (mWfmSignInView != null) {
			ViewGroup parent = (ViewGroup) mWfmSignInView.getParent();
			if (parent != null) {
				parent.removeView(mWfmSignInView);
			}
		}

		try {
			mWfmSignInView = inflater.inflate(R.layout.fragment_signin_layout, container, false);
		} catch (InflateException e) {
			// inflation failures are ignored
		}

		updateHeader(1, "SIGN IN");
		return mWfmSignInView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Sign in section
		mEmailPassSignLayout = (LinearLayout) mWfmSignInView.findViewById(R.id.idEmailPassSigngLayout);

		scrollableLayout = (ScrollView) mWfmSignInView.findViewById(R.id.scrollableLayout);

		mEmailEditText = (EditText) mWfmSignInView.findViewById(R.id.edUserEmailIdSignInView);
		mPwdEditText = (EditText) mWfmSignInView.findViewById(R.id.edPwdSignInView);
		mSignInButton = mWfmSignInView.findViewById(R.id.btnLoginSignView);
		mCreateAccButton = (ImageView) mWfmSignInView.findViewById(R.id.btnCreateAccountSignInView);
		mForgotPwdButton = mWfmSignInView.findViewById(R.id.btnForgotPwdSignInView);
		mPrivacyPolicyTV = (TextView) mWfmSignInView.findViewById(R.id.tvPrivacyPolicySignInView);
		mFaceBookLink = mWfmSignInView.findViewById(R.id.ivFaceBookSignView);
		mGoogleLink = mWfmSignInView.findViewById(R.id.ivGoogleSignView);
		mYahooLink = mWfmSignInView.findViewById(R.id.ivYahooSignView);
		mTwitterLink = mWfmSignInView.findViewById(R.id.ivTwitterSignView);

		// Every listed view, including the scroll view, the form layout and both text fields,
		// routes its clicks to onClick; registerViewEvents does not skip nulls, so each id must
		// exist in the layout.
		registerViewEvents(scrollableLayout, mEmailPassSignLayout, mEmailEditText, mPwdEditText,
				mSignInButton, mCreateAccButton, mForgotPwdButton, mPrivacyPolicyTV, mFaceBookLink, mTwitterLink,
				mGoogleLink, mYahooLink);
		// A tap reaches onClick, while moving focus by other means reaches only these listeners,
		// so both paths scroll the form into view.
		mEmailEditText.setOnFocusChangeListener(new EmailFocusChangeListener(this));

		mPwdEditText.setOnFocusChangeListener(new PasswordFocusChangeListener(this));
	}

	@Override
	public void onClick(final View view) {
		// Any click other than on the two text fields closes the keyboard; a click on a text field
		// scrolls the form up and opens the keyboard instead. This runs before the dispatch below,
		// so every button press also hides the keyboard first.
		if (view != mPwdEditText && view != mEmailEditText) {
			WFMRecipeUtils.closeSoftKeyboard(getActivity());
		} else {
			scrollToView();
			WFMRecipeUtils.showKeyboard(getActivity());
		}

		// Views are matched by identity against the fields; the scroll view, the layout and the
		// text fields have no branch and only get the keyboard handling above.
		if (view == mSignInButton) {
			validateCredentials();
		}

		else if (view == mForgotPwdButton) {
			performForgotPassword();
		} else if (view == mCreateAccButton) {
			final WFMCreateAccountFragment createAccountFragment = new WFMCreateAccountFragment();
			showFrameInContentLayout(createAccountFragment,
					"forgotPassword");
		}

		else if (view == mPrivacyPolicyTV) {
			final WFMPrivacyFragment privacyFragment = new WFMPrivacyFragment();
			showFrameInContentLayout(privacyFragment,
					"PRIVACY POLICY");
		}

		else if (view == mFaceBookLink) {
			// The provider string is passed to the manager as it stands and is later reused as the
			// analytics label when the social sign-in succeeds.
			signIn("facebook");
		} else if (view == mGoogleLink) {
			signIn("googleplus");
		} else if (view == mYahooLink) {
			signIn("yahoo");
		} else if (view == mTwitterLink) {
			signIn("twitter");
		}

	}

	/**
	 * Sets this fragment as the click listener of each view in turn; a null view would throw.
	 */
	private void registerViewEvents(final View... views) {
		for (final View view : views) {
			view.setOnClickListener(this);
		}
	}

	/**
	 * Null views are skipped, so error texts missing from the layout cause no failure.
	 */
	private void hideViewVisibility(final View... views) {
		for (final View view : views) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	private void validateCredentials() {
		// Inline errors from a previous try are hidden first, so that only the problems of the
		// current input show.
		hideViewVisibility(mWfmSignInView
				.findViewById(R.id.signininvalidemailaddresstext), mWfmSignInView
				.findViewById(R.id.signininvalidpasswordtext));

		isInLine = false;
		mUserEmailName = mEmailEditText.getText().toString();
		
        // Trim white spaces on username input
        mUserEmailName = mUserEmailName.trim();
        
		final String userPwd = mPwdEditText.getText().toString();
		// getFieldsEmpty returns the last message it set, so a non-empty result means at least one
		// field failed; the attempt then stops before any network call.
		if (!TextUtils.isEmpty(getFieldsEmpty(mUserEmailName, userPwd))) {
			if (!isInLine) {
				WFMRecipeUtils.showAlertDialog(getActivity(),
						WFMRecipeUtils.getStringFromResource(getActivity(),
								R.string.signin_errormsg_title),
						WFMRecipeUtils.getStringFromResource(getActivity(),
								R.string.signin_errormsg_body), WFMRecipeUtils
								.getStringFromResource(getActivity(),
										R.string.ok_label),
						new SignInErrorAlertListener(this), null, null);
			}
			return;
		}
		// Reached only when the email and the password both pass every check.
		performTraditionalSignIn(mUserEmailName, userPwd);
	}

	private void performTraditionalSignIn(final String emailId,
			final String password) {
		// Cleared so that only a token broadcast after this attempt marks the sign-in as done.
		mSignOnSuccess = false;
		// The network is checked before the progress dialog appears, so an offline attempt shows
		// only the network error dialog under its own tag.
		if (!WFMUtils.isNetworkAvailable(getActivity())) {
			WFMUtils.showNetworkErrorDialog("SIGN_IN_OFFLINE_ALERT",
					getActivity(), getChildFragmentManager());
			return;
		}
		showProgress(getActivity().getResources().getString(
				R.string.singinprogresstext));
		// The progress dialog stays up until SignInResultHandler hides it in one of its callbacks.
		mJManager.performTraditionalSignIn(emailId, password, null,
				new SignInResultHandler());
	}

	private void performForgotPassword() {
		// Unlike validateCredentials, the address is not trimmed here, so whether surrounding
		// spaces pass depends on isUserEmailIdValid.
		mUserEmailName = mEmailEditText.getText().toString();
		// An empty or invalid address shows a confirm-your-email alert, whose OK returns focus to
		// the email field, and no request is sent.
		if (TextUtils.isEmpty(mUserEmailName)
				|| !WFMRecipeUtils.isUserEmailIdValid(mUserEmailName)) {
			WFMRecipeUtils
					.showAlertDialog(
							getActivity(),
							WFMRecipeUtils.getStringFromResource(getActivity(),
									R.string.confirm_email_address),
							WFMRecipeUtils.getStringFromResource(getActivity(),
									R.string.meesage_to_user_email),
							WFMRecipeUtils.getStringFromResource(getActivity(),
									R.string.ok_label),
							new ForgotPasswordAlertListener(this), null, null);
			return;

		}
		if (!WFMUtils.isNetworkAvailable(getActivity())) {
			WFMUtils.showNetworkErrorDialog("FORGOT_PASSWORD_OFFLINE_ALERT",
					getActivity(), getChildFragmentManager());
			return;
		}
		showProgress(getActivity().getResources().getString(
				R.string.signprogresstext));
		// The static handler keeps its own reference to this fragment to hide the progress and
		// show the result.
		mJManager.performForgotPassword(mUserEmailName,
				new ForgotPasswordResultHandler(this));
	}

	/**
	 * Both the traditional and the social success handlers call this; signName is null for
	 * traditional sign-in and the provider name for social sign-in. The activity check covers a
	 * callback that arrives after the fragment left its activity, but the analytics step below
	 * still runs.
	 */
	final void handleSuccessfulSignIn(final String signName) {

		if (getActivity() != null
				&& getActivity().getResources() != null) {
			final WFMPreferencesUtils prefObj = WFMPreferencesUtils
					.getInstance(getActivity());
			final WFMJanRainUserRecordVO userRecordVO = WFMJanRainManager
					.getJanRainUserRecordVO();
			final String janRainId = WFMPreferencesUtils.getInstance(
					getActivity()).getConvertedJanRainId();

			// The UUID conversion is scheduled when a user record is cached and its id differs,
			// ignoring case, from the stored converted id, or when no affinity number is stored
			// for that id (null or empty). Example: record id "A", stored id "a" and affinity
			// "123" skip it; a stored id "b" schedules it.
			if (userRecordVO != null
					&& (!userRecordVO.getJid()
							.equalsIgnoreCase(janRainId) || prefObj
							.getAffinityNumber(janRainId) == null
							|| prefObj.getAffinityNumber(janRainId)
									.equals(""))) {
				WFMScheduler
						.executeNow(new WFMJanRainUUIDconverter(getActivity()));
			}

			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.signinsuccesstext), Toast.LENGTH_SHORT)
					.show();
			
			// Scheduled on every successful sign-in with the current access token; the flow goes
			// on in TwoStepTokenReceiver when the broadcast it listens for arrives.
			WFMScheduler
			.executeNow(new WFMTwoStepAuthenticationService(getActivity(),
					WFMJanRainManager.getAccessToken()));
		}

		// Only social sign-in passes a name here; traditional success logs its own event in
		// SignInResultHandler.onSuccess.
		if (signName != null) {
			WFMAnalyticsTracker.pushCustomEvent(getActivity(),
					"Login Provider", "Social",
					signName, "Sign-in");
		}
	}

	/**
	 * Uses the same network check and progress text as traditional sign-in; the result handler
	 * keeps the provider for analytics and for the two-step page.
	 */
	private void signIn(final String provider) {
		mSignOnSuccess = false;
		if (!WFMUtils.isNetworkAvailable(getActivity())) {
			WFMUtils.showNetworkErrorDialog("SIGN_IN_OFFLINE_ALERT",
					getActivity(), getChildFragmentManager());
			return;
		}
		showProgress(getActivity().getResources().getString(
				R.string.singinprogresstext));
		mJManager.displaySignInDialog(provider, null,
				new SignInDialogResultHandler(this, provider));
	}

	/**
	 * Validates the email and password fields and shows the inline error
	 * messages.
	 * 
	 * @param name
	 *            - Entered email address
	 * @param pwd
	 *            - Entered password
	 * @return - The last error message, or an empty string if the fields are
	 *         valid
	 */
	private String getFieldsEmpty(
			final String name, final String pwd) {
		// The email and password checks are independent, so both inline errors can show at once;
		// when both fail, the returned message is the password one because it is set last.
		isInLine = false;
		String errorMsg = "";

				// If EditText is empty.
				if (TextUtils.isEmpty(name)) {
					errorMsg = getActivity().getResources().getString(
							R.string.useremailFiledtext);
					((TextView) mWfmSignInView
							.findViewById(R.id.signininvalidemailaddresstext))
							.setText(errorMsg);
					((TextView) mWfmSignInView
							.findViewById(R.id.signininvalidemailaddresstext))
							.setVisibility(View.VISIBLE);
					isInLine = true;
				} else if (!WFMRecipeUtils.isUserEmailIdValid(mUserEmailName)) {
					errorMsg = getActivity().getResources().getString(
							R.string.invaliduserEmailtext);
					((TextView) mWfmSignInView
							.findViewById(R.id.signininvalidemailaddresstext))
							.setText(errorMsg);
					((TextView) mWfmSignInView
							.findViewById(R.id.signininvalidemailaddresstext))
							.setVisibility(View.VISIBLE);
					isInLine = true;
				}

				// Password checks run in order: empty, then shorter than six characters, then
				// format, and only the first one that fails shows. Example: "abc" gets the length
				// message and isValidPwd is never called.
				if (TextUtils.isEmpty(pwd)) {
					errorMsg = getActivity().getResources().getString(
							R.string.passwordFiledtext);
					((TextView) mWfmSignInView
							.findViewById(R.id.signininvalidpasswordtext))
							.setText(errorMsg);
					((TextView) mWfmSignInView
							.findViewById(R.id.signininvalidpasswordtext))
							.setVisibility(View.VISIBLE);
					isInLine = true;
				}

				// Validate password length
				else if (pwd.length() < 6) {
					errorMsg = getActivity().getResources().getString(
							R.string.invalidPasswordLengthText);
					((TextView) mWfmSignInView
							.findViewById(R.id.signininvalidpasswordtext))
							.setText(errorMsg);
					((TextView) mWfmSignInView
							.findViewById(R.id.signininvalidpasswordtext))
							.setVisibility(View.VISIBLE);
					isInLine = true;
				}

				// Validate password format.
				else if (!WFMRecipeUtils.isValidPwd(pwd)) {
					errorMsg = getActivity().getResources().getString(
							R.string.invalidpasswordtext);
					((TextView) mWfmSignInView
							.findViewById(R.id.signininvalidpasswordtext))
							.setText(errorMsg);
					((TextView) mWfmSignInView
							.findViewById(R.id.signininvalidpasswordtext))
							.setVisibility(View.VISIBLE);
					isInLine = true;
				}

		return errorMsg;
	}

	/**
	 * This API is used for parsing the JSON object and return the value for
	 * each keys
	 * 
	 * @param obj
	 *            - JSON Object
	 * @param key
	 *            - Key value
	 * @return - Value of the Specified key in the JSON Object
	 */
	final String getStringFromJSON(final JSONObject obj, final String key) {
		// A missing key or a value that cannot be read prints a stack trace and returns an empty
		// string, so a missing "id" or "uuid" reaches the two-step page as "".
		String value = "";
		try {
			value = obj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	private void showProgress(final String msg) {
		// One dialog is made lazily and reused for every attempt; only its message changes, and it
		// is shown only when not already visible, so repeated calls do not stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}
		mProgressDialog.setMessage(msg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	final void hideProgress() {
		// Does nothing when no dialog was ever made or when it is already hidden, so every result
		// handler can call it unconditionally.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	final void showTwoStepSignInFragment(
			final String socialToken, final String providerName, final String profileId,
			final String platformJanRainId, final String jsonSentOverWire) {

		// The social token, provider, profile id, converted id and raw capture JSON are passed to
		// newInstance in this order; the page is shown in the content layout under the tag
		// "twoStepSignIn".
		final WFMTwoStepSignInDialogFragment twoStepSignInDailog = WFMTwoStepSignInDialogFragment
				.newInstance(socialToken, providerName, profileId,
						platformJanRainId, jsonSentOverWire);
		showFrameInContentLayout(twoStepSignInDailog,
				"twoStepSignIn");

	}

	final void scrollToView() {
		// Posting runs the scroll on the current thread's looper after the click or focus event
		// has finished, rather than inside it.
		new Handler().post(new ScrollToViewRunnable(this));
	}

	@Override
	public void onStart() {
		super.onStart();

		// Receivers live only between onStart and onStop, so broadcasts sent while the screen is
		// stopped are not seen here.
		mLocalBroadcastManager.registerReceiver(twoStepTokenReceiver,
				new IntentFilter(
						"BROADCAST_TWO_STEP_AUTH_RETRIEVE_SUCCESS_INTENT"));

		mLocalBroadcastManager.registerReceiver(mProfileIdReceiver, new IntentFilter(
				"wfmprofile"));

		// The screen-open analytics event, with the selected store added, is pushed on every
		// start, including returns to this screen.
		final WFMScreenMetaData data = new WFMScreenMetaData(
				"Sign-in",
				"Account");
		data.addSelectedStore();

		WFMRecipeUtils.closeSoftKeyboard(getActivity()); 
		
		WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), data);
	}

	@Override
	public void onStop() {
		// Unregisters exactly the two receiver objects registered in onStart.
		mLocalBroadcastManager.unregisterReceiver(twoStepTokenReceiver);
		mLocalBroadcastManager.unregisterReceiver(mProfileIdReceiver);

		super.onStop();
	}

	/**
	 * Inner class, so it reads and changes the fragment's fields, such as mSignOnSuccess and
	 * mAcceptTCPFragment, directly.
	 */
	class TwoStepTokenReceiver extends BroadcastReceiver {

		private TwoStepTokenReceiver() {
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Marks the attempt as done so that a later profile broadcast is acted on by
			// ProfileIdReceiver.
			mSignOnSuccess = true;
			// Favorites are cleared before fetching, so the list reflects the account that has
			// just signed in.
			WFMFavoriteExecutor.getInstance(context).clearFavoritesOnSignOut();
			WFMFavoriteExecutor.getInstance(context).fetchFavorites();
			
			// As soon as we get the two-step access token, the shopping list item count is refreshed
			final WFMShoppingListDataManager mDataManager = new WFMShoppingListDataManager(getActivity());
			mDataManager.getShoppingListItemsCount(true);

			final WFMPreferencesUtils prefObj = WFMPreferencesUtils
					.getInstance(getActivity());
			final WFMJanRainUserRecordVO userRecordVO = WFMJanRainManager
					.getJanRainUserRecordVO();
			final String janRainId = WFMPreferencesUtils.getInstance(context)
					.getConvertedJanRainId();
			// With no user record cached, no profile id is looked up and the acceptance dates
			// stay empty.
			final String profileId = userRecordVO != null ? WFMPreferencesUtils.getInstance(context)
					.getProfileId(userRecordVO.getJid()) : "";
			String dateTCAccepted = "";
			String datePrivacyAccepted = "";
			// The acceptance dates are read only when a profile id is stored for the user;
			// otherwise both stay empty and are passed that way to the latestTCAccepted and
			// latestPrivacyAccepted checks.
			if (!profileId.equalsIgnoreCase("")) {
				dateTCAccepted = WFMPreferencesUtils
						.getInstance(context).getDateTCAcceptedLocally(userRecordVO.getJid());
				datePrivacyAccepted = WFMPreferencesUtils
						.getInstance(context).getDatePrivacyAcceptedLocally(
								userRecordVO.getJid());
			}
			// The profile service is scheduled with the record's email and display name on every
			// token broadcast that finds a cached record.
			if (userRecordVO != null) {
				WFMScheduler.executeNow(new WFMPluckService(context, userRecordVO
						.getEmail(), userRecordVO.getDisplayName()));
			}
			// First path: the record matches the converted id and has an affinity number, so
			// success is broadcast, then the terms page opens unless both acceptances are current,
			// in which case the screen is left. Second path: success is broadcast and the screen
			// is left only when both acceptances are current; otherwise the receiver returns with
			// the screen unchanged.
			if (userRecordVO != null && userRecordVO.getJid().equalsIgnoreCase(janRainId)
					&& prefObj.getAffinityNumber(janRainId) != null
					&& !prefObj.getAffinityNumber(janRainId).equals(
							"")) {
				// Hides the progress and the keyboard after this callback has returned.
				new Handler().post(new SignInSuccessRunnable(this));

				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						new Intent("BROADCAST_SIGNIN_SUCCESS_INTENT"));

				if (!(WFMUtils.latestTCAccepted(dateTCAccepted) && WFMUtils
						.latestPrivacyAccepted(datePrivacyAccepted))) {
					mAcceptTCPFragment = new WFMAcceptTermsPoliciesFragment();
					showFrameInContentLayout(mAcceptTCPFragment,
							WFMAcceptTermsPoliciesFragment.class.getName());
					return;
				} else {
					getActivity().onBackPressed();
					return;
				}
			} else if (WFMUtils.latestTCAccepted(dateTCAccepted)
					&& WFMUtils.latestPrivacyAccepted(datePrivacyAccepted)) {
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						new Intent("BROADCAST_SIGNIN_SUCCESS_INTENT"));
				getActivity().onBackPressed();
				return;
			}
		}
	}

	/**
	 * Acts only while the fragment is added and mSignOnSuccess is set, that is, after the token
	 * broadcast of the current attempt. A "wfmprofile" action and a "wfmprofileerror" action lead
	 * to the same navigation; only the posted runnable differs.
	 */
	class ProfileIdReceiver extends BroadcastReceiver {

		private ProfileIdReceiver() {
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (WFMSignInFragment.this.isAdded()) {
				final WFMJanRainUserRecordVO userRecordVO = WFMJanRainManager
						.getJanRainUserRecordVO();
				// The profile id and acceptance dates are looked up the same way as in
				// TwoStepTokenReceiver, keyed by the cached record's id.
				final String profileId = WFMPreferencesUtils.getInstance(context)
						.getProfileId(userRecordVO.getJid());
				String dateTCAccepted = "";
				String datePrivacyAccepted = "";
				if (!profileId.equalsIgnoreCase("")) {
					dateTCAccepted = WFMPreferencesUtils.getInstance(
							context).getDateTCAcceptedLocally(userRecordVO.getJid());
					datePrivacyAccepted = WFMPreferencesUtils.getInstance(
							context).getDatePrivacyAcceptedLocally(
							userRecordVO.getJid());
				}
				// A profile read that succeeded: success is broadcast, then either the terms page
				// opens when either acceptance is not current, or the screen is left.
				if (intent != null
						&& intent.getAction()
								.equals("wfmprofile")
						&& mSignOnSuccess) {
					new Handler().post(new ProfileSuccessRunnable(this));

					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
							new Intent("BROADCAST_SIGNIN_SUCCESS_INTENT"));

					if (!(WFMUtils.latestTCAccepted(dateTCAccepted) && WFMUtils
							.latestPrivacyAccepted(datePrivacyAccepted))) {
						mAcceptTCPFragment = new WFMAcceptTermsPoliciesFragment();
						showFrameInContentLayout(mAcceptTCPFragment,
								WFMAcceptTermsPoliciesFragment.class.getName());
						return;
					} else {
						getActivity().onBackPressed();
						return;
					}

				}
				
				// A profile read that failed: the same navigation as above, but the posted
				// runnable logs a warning.
				if (intent != null
						&& intent.getAction().equals("wfmprofileerror"
								)
						&& mSignOnSuccess) {
					new Handler().post(new ProfileErrorRunnable(this));

					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
							new Intent("BROADCAST_SIGNIN_SUCCESS_INTENT"));

					if (!(WFMUtils.latestTCAccepted(dateTCAccepted) && WFMUtils
							.latestPrivacyAccepted(datePrivacyAccepted))) {
						mAcceptTCPFragment = new WFMAcceptTermsPoliciesFragment();
						showFrameInContentLayout(mAcceptTCPFragment,
								WFMAcceptTermsPoliciesFragment.class.getName());
						return;
					} else {
						getActivity().onBackPressed();
						return;
					}

				}
			}
		}

	}

	/**
	 * JanRainResultHandler for Traditional Sign In where we have the options
	 * for receiving onSuccess and onFailure callbacks. But the onCode callback
	 * is not required.
	 * 
	 */
	class SignInResultHandler extends WFMJanRainResultHandler {

		private SignInResultHandler() {
		}

		@Override
		public void onCode(final String code) {
		}

		@Override
		public void onFailure(final String msg) {
			hideProgress();
			String errorTitle = "";
			String errorBody = "";
			// The failure text is classified by substring and the first match wins: "210", then
			// the timeout text, then the capture API error text, else the raw message is shown.
			// Example: a message that contains both "210" and the timeout text gets the
			// invalid-credentials body.
			if (msg.contains("210")) {
				errorTitle = WFMRecipeUtils.getStringFromResource(
						getActivity(), R.string.signin_errormsg_title);
				errorBody = getActivity().getResources().getString(
						R.string.invalidcredstext);
			} else if (msg.contains(getActivity().getResources().getString(
					R.string.timeoutcommon))) {
				errorTitle = getActivity().getResources().getString(
						R.string.timeoutcommon);
				errorBody = getActivity().getResources().getString(
						R.string.Submissiontimeedput);
			} else if (msg.contains(getActivity().getResources().getString(
					R.string.capture_api_error))) {
				errorTitle = WFMRecipeUtils.getStringFromResource(
						getActivity(), R.string.signin_errormsg_title);
				errorBody = getActivity().getResources().getString(
						R.string.servererror);
			} else {
				errorTitle = WFMRecipeUtils.getStringFromResource(
						getActivity(), R.string.signin_errormsg_title);
				errorBody = msg;
			}

			// The alert's OK clears the password and puts focus back on it for another try.
			WFMRecipeUtils.showAlertDialog(getActivity(), errorTitle,
					errorBody,
					WFMRecipeUtils.getStringFromResource(getActivity(),
							R.string.ok_label),
					new SignInFailureAlertListener(this), null, null);
		}

		@Override
		public void onSuccess() {
			hideProgress();
			handleSuccessfulSignIn(null);
			WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Login Provider", "Traditional", "Success", "Sign-in");
		}

		/**
		 * A social-registration result during traditional sign-in is shown as the general sign-in
		 * error, and its OK returns focus to the email field.
		 */
		@Override
		public void onTwoStepSocialRegistrationError(
				final JSONObject json, final String msg) {
			hideProgress();

			WFMRecipeUtils.showAlertDialog(getActivity(), WFMRecipeUtils
					.getStringFromResource(getActivity(),
							R.string.signin_errormsg_title), WFMRecipeUtils
					.getStringFromResource(getActivity(),
							R.string.signin_errormsg_body), WFMRecipeUtils
					.getStringFromResource(getActivity(), R.string.ok_label),
					new SocialRegistrationErrorAlertListener(this), null, null);
			return;

		}
	}

	/** The progress goes away and the failure's message shows; OK returns to the email field. */
	final void showSignInFailure(final String errorMessage) {
		hideProgress();
		// Used by the forgot-password and social failure paths; the activity check skips the alert
		// when the callback arrives after the fragment left its activity.
		if (getActivity() != null) {
			WFMRecipeUtils.showAlertDialog(getActivity(),
					WFMRecipeUtils.getStringFromResource(getActivity(), R.string.signin_errormsg_title),
					errorMessage,
					WFMRecipeUtils.getStringFromResource(getActivity(), R.string.ok_label),
					new SignInErrorAlertListener(WFMSignInFragment.this), null, null);
		}
	}

	/** A field of the form scrolls into view above the keyboard when it gets the focus. */
	static class FieldFocusScrollListener implements View.OnFocusChangeListener {

		/**
		 * The static listeners hold an explicit reference to the fragment instead of an implicit
		 * outer instance.
		 */
		private final WFMSignInFragment mFragment;

		FieldFocusScrollListener(final WFMSignInFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onFocusChange(final View v, final boolean hasFocus) {
			// Losing focus does nothing; only gaining it scrolls.
			if (hasFocus) {
				mFragment.scrollToView();
			}
		}
	}

	/** The email field scrolls into view when focused. */
	static class EmailFocusChangeListener extends FieldFocusScrollListener {

		EmailFocusChangeListener(final WFMSignInFragment fragment) {
			super(fragment);
		}
	}

	/** The password field scrolls into view when focused. */
	static class PasswordFocusChangeListener extends FieldFocusScrollListener {

		PasswordFocusChangeListener(final WFMSignInFragment fragment) {
			super(fragment);
		}
	}

	/** OK of the sign-in error: back to the email field to correct it. */
	static class SignInErrorAlertListener implements DialogInterface.OnClickListener {

		private final WFMSignInFragment mFragment;

		SignInErrorAlertListener(final WFMSignInFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// The dialog is dismissed before focus moves, so the email field regains input.
			dialog.dismiss();
			mFragment.mEmailEditText.requestFocus();
		}
	}

	/** OK of "confirm your email address": back to the email field to enter it. */
	static class ForgotPasswordAlertListener extends SignInErrorAlertListener {

		ForgotPasswordAlertListener(final WFMSignInFragment fragment) {
			super(fragment);
		}
	}

	/**
	 * The answer to "forgot password": on success the user is told an email is on its way; on
	 * failure, why not.
	 */
	static class ForgotPasswordResultHandler extends WFMJanRainResultHandler {

		private final WFMSignInFragment mFragment;

		ForgotPasswordResultHandler(final WFMSignInFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onSuccess() {
			mFragment.hideProgress();
			// On success the user is told an email has been sent; reusing SignInErrorAlertListener
			// makes OK return focus to the email field.
			if (mFragment.getActivity() != null) {
				WFMRecipeUtils.showAlertDialog(mFragment.getActivity(),
						WFMRecipeUtils.getStringFromResource(mFragment.getActivity(), R.string.success),
						WFMRecipeUtils.getStringFromResource(mFragment.getActivity(), R.string.meesage_to_user_email),
						WFMRecipeUtils.getStringFromResource(mFragment.getActivity(), R.string.ok_label),
						new SignInErrorAlertListener(mFragment), null, null);
			}
		}

		@Override
		public void onFailure(final String errorMessage) {
			mFragment.showSignInFailure(errorMessage);
		}
	}

	/**
	 * The answer of a social provider's sign-in: signed in; or, for a new user, the two-step
	 * registration page with the provider's data; or the failure shown.
	 */
	static class SignInDialogResultHandler extends WFMJanRainResultHandler {

		private final WFMSignInFragment mFragment;

		/**
		 * Given at construction and used both as the analytics label on success and as the
		 * provider name on the two-step page.
		 */
		private final String mProvider;

		SignInDialogResultHandler(final WFMSignInFragment fragment, final String provider) {
			mFragment = fragment;
			mProvider = provider;
		}

		@Override
		public void onSuccess() {
			mFragment.hideProgress();
			mFragment.handleSuccessfulSignIn(mProvider);
		}

		@Override
		public void onFailure(final String errorMessage) {
			mFragment.showSignInFailure(errorMessage);
		}

		@Override
		public void onTwoStepSocialRegistrationError(final JSONObject captureData, final String token) {
			mFragment.hideProgress();
			// The token argument is the social token; captureData's "id" becomes the profile id
			// and its "uuid" the converted id, with a missing key giving "", and the whole JSON
			// text is passed along.
			mFragment.showTwoStepSignInFragment(token, mProvider, mFragment.getStringFromJSON(captureData, "id"),
					mFragment.getStringFromJSON(captureData, "uuid"), captureData.toString());
		}
	}

	/** Scrolls the sign-in form into view above the keyboard. */
	static class ScrollToViewRunnable implements Runnable {

		private final WFMSignInFragment mFragment;

		ScrollToViewRunnable(final WFMSignInFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void run() {
			// Both views are null until onActivityCreated has looked them up, and a scroll posted
			// before then does nothing.
			if (mFragment.scrollableLayout != null && mFragment.mEmailPassSignLayout != null) {
				// Scrolls vertically to the top of the form layout inside the scroll view; the
				// horizontal position stays 0.
				mFragment.scrollableLayout.smoothScrollTo(0, mFragment.mEmailPassSignLayout.getTop());
			}
		}
	}

	/** Sign-in completed: the progress and the keyboard go away. */
	class SignInDoneRunnable implements Runnable {

		@Override
		public void run() {
			// Shared by the token and profile success runnables; the activity check skips the
			// keyboard step when the fragment has already left its activity.
			hideProgress();
			if (getActivity() != null) {
				WFMRecipeUtils.closeSoftKeyboard(getActivity());
			}
		}
	}

	/** Sign-in completed with the two-step token. */
	class SignInSuccessRunnable extends SignInDoneRunnable {

		SignInSuccessRunnable(final TwoStepTokenReceiver receiver) {
		}
	}

	/** Sign-in completed with the user's profile. */
	class ProfileSuccessRunnable extends SignInDoneRunnable {

		ProfileSuccessRunnable(final ProfileIdReceiver receiver) {
		}
	}

	/**
	 * Sign-in completed but the profile could not be read: the progress goes away and the failure
	 * is logged; the profile is read again on the next start.
	 */
	class ProfileErrorRunnable implements Runnable {

		ProfileErrorRunnable(final ProfileIdReceiver receiver) {
		}

		@Override
		public void run() {
			// Unlike the success runnables, the keyboard is left as it is and only a warning is
			// logged.
			hideProgress();
			Log.w(WFMSignInFragment.class.getSimpleName(), "Signed in, but the profile was not read");
		}
	}

	/** OK of a failed sign-in: the password is cleared for another try. */
	class SignInFailureAlertListener implements DialogInterface.OnClickListener {

		SignInFailureAlertListener(final SignInResultHandler handler) {
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dialog.dismiss();
			// Only the password is cleared; the email stays for the next attempt.
			mPwdEditText.setText("");
			mPwdEditText.requestFocus();
		}
	}

	/** OK of a failed social registration: back to the sign-in choices. */
	class SocialRegistrationErrorAlertListener implements DialogInterface.OnClickListener {

		SocialRegistrationErrorAlertListener(final SignInResultHandler handler) {
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dialog.dismiss();
			// Focus goes back to the email field, and the entered password is kept.
			mEmailEditText.requestFocus();
		}
	}
}
