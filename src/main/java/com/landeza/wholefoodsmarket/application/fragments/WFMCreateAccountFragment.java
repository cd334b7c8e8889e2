/*
 * Runs the account-creation screen: an email form that is validated field by field and sent to
 * jManager.registerUser, plus social-provider buttons that go through
 * jManager.displaySignInDialog. Lifecycle order matters: onCreate builds jManager and the
 * broadcast receiver, onCreateView inflates the layout and wires the social buttons and terms
 * checkbox, and onActivityCreated binds the form fields and makes the terms text clickable.
 * onStart and onStop register and unregister the receiver. Result handlers hide the shared
 * progress dialog and start WFMTwoStepAuthenticationService; SignInSuccessReceiver then refreshes
 * user data and sends the user either home or to the terms-acceptance screen.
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
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.landeza.wholefoodsmarket.core.responsys.WFMResponsysInvoker;
import com.landeza.wholefoodsmarket.core.service.WFMTwoStepAuthenticationService;

import org.json.JSONException;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.widget.CompoundButton;

/**
 * Also acts as the click listener for the create button and the subscribe toggle, both registered
 * in onActivityCreated through registerViewEvents.
 */
public class WFMCreateAccountFragment extends WFMBaseFragment implements
		View.OnClickListener {

	/**
	 * Log tag used by the failure paths of both registration handlers.
	 */
	private final String TAG = WFMCreateAccountFragment.class.getName();

	/**
	 * Created in onCreate; every sign-in and registration request in this fragment goes through
	 * this one instance.
	 */
	private WFMJanRainManager jManager;

	/**
	 * Created lazily by showProgress and then reused, so one progress dialog serves the whole
	 * fragment; hideProgress dismisses it without clearing the field.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Kept across onCreateView calls; a later call detaches it from its old parent before
	 * inflating again.
	 */
	private View wfmCreateAccountRootView;

	/**
	 * Built once in onCreate and registered only between onStart and onStop, so two-step results
	 * sent while the fragment is stopped are not received here.
	 */
	private SignInSuccessReceiver twoStepTokenReceiver;

	private LocalBroadcastManager mLocalBroadcastManager;
	private EditText mEdDisplayName, mEdFirstName, mEdLastName,
			mEdUserEmailId, mEdPassword, mEdConfirmPassword;
	/**
	 * The create button; onClick tests identity against this view, and AcceptTermsCheckedListener
	 * enables it only while the terms checkbox is checked.
	 */
	View mBtnCreateAccount;
	/**
	 * Read in onClick to decide whether the typed email is opted into the newsletter.
	 */
	private ToggleButton mCbSubscribeCheckBox;

	private CheckBox mCBAcceptTCPrivacy;

	/**
	 * Replaced with a new instance each time the receiver finds the stored acceptance dates out of
	 * date.
	 */
	private WFMAcceptTermsPoliciesFragment mAcceptTCPFragment;

	/**
	 * Written by validateFields; createAccount shows the summary alert only when it is false after
	 * validation, and most field checks set it true as they show their message inline.
	 */
	private boolean isInline = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mEdFirstName = (EditText) wfmCreateAccountRootView
				.findViewById(R.id.first_name_et);
		mEdLastName = (EditText) wfmCreateAccountRootView
				.findViewById(R.id.last_name_et);
		mEdUserEmailId = (EditText) wfmCreateAccountRootView
				.findViewById(R.id.edUserEmailId);
		mEdDisplayName = (EditText) wfmCreateAccountRootView
				.findViewById(R.id.edCreateAccount_DisplayName);
		mEdPassword = (EditText) wfmCreateAccountRootView
				.findViewById(R.id.edCreateAccountPassword);
		mEdConfirmPassword = (EditText) wfmCreateAccountRootView
				.findViewById(R.id.edCreateAccountConfirmPassword);
		mBtnCreateAccount = wfmCreateAccountRootView
				.findViewById(R.id.createAccountTV);
		mCbSubscribeCheckBox = (ToggleButton) wfmCreateAccountRootView
				.findViewById(R.id.cbSubscribeCheckBox);

		// Both views get this fragment as listener; a tap on the toggle also reaches onClick but
		// does nothing there, since only mBtnCreateAccount is handled.
		registerViewEvents(new View[] { mBtnCreateAccount,
				mCbSubscribeCheckBox });

		TextView anchorTxt = (TextView) wfmCreateAccountRootView
				.findViewById(R.id.tvCreateAccTermsViewExt);
		String text = anchorTxt.getText().toString();
		String termsWord = this.getString(R.string.agreeterms_terms_conditions_phrase);
		String policiesWord = this.getString(R.string.agreeterms_privacy_policy_phrase);

		// indexOf gives the first occurrence, or -1 when the phrase is absent; if either phrase is
		// missing from the layout text, the whole sentence stays plain and neither link is added.
		int tagsIndex = text.indexOf(termsWord);
		int policiesIndex = text.indexOf(policiesWord);


		/* Make the terms and privacy phrases clickable */
		if (tagsIndex != -1 && policiesIndex != -1) {
			// Setting the text as SPANNABLE is what makes the cast to Spannable below valid, and
			// LinkMovementMethod is needed for taps on ClickableSpan ranges to reach their
			// onClick.
			anchorTxt.setText(text, TextView.BufferType.SPANNABLE);
			anchorTxt.setMovementMethod(LinkMovementMethod.getInstance());
			Spannable mySpannable = (Spannable) anchorTxt.getText();

			ClickableSpan myClickableSpanforTerms = new TermsLinkClickListener(
					this);
			ClickableSpan myClickableSpanforPolicies = new PrivacyLinkClickListener(
					this);

			mySpannable
					.setSpan(myClickableSpanforTerms, tagsIndex,
							tagsIndex + termsWord.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mySpannable.setSpan(myClickableSpanforPolicies, policiesIndex,
					policiesIndex + policiesWord.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	public void onClick(View v) {
		// createAccount validates and, when the form is valid and the device is online, starts
		// registration asynchronously; the newsletter steps below run as soon as it returns,
		// whatever validation decided.
		if (v == mBtnCreateAccount) {
			/* this is an email password flow */
			WFMRecipeUtils.closeSoftKeyboard(getActivity());
			createAccount();
			
			
			// The opt-in is stored per email address exactly as typed in the field: true when the
			// toggle is checked, false otherwise.
			if (mCbSubscribeCheckBox.isChecked()) {
				
				// Pass the email address to responsys to invoke the responsys intent wrapper
				new WFMResponsysInvoker(getActivity(),mEdUserEmailId.getText().toString()).invokeResponsys();
				
				WFMPreferencesUtils.getInstance(getActivity())
						.setNewsletterOptIn(mEdUserEmailId.getText().toString(), true);

			} else {

				WFMPreferencesUtils.getInstance(getActivity())
						.setNewsletterOptIn(mEdUserEmailId.getText().toString(), false);

			}
			// The server opt-in flag for this email is reset to false on every tap, independent of
			// the toggle.
			WFMPreferencesUtils.getInstance(getActivity())
					.setNewsletterOptInOnServer(
							mEdUserEmailId.getText().toString(), false);
            // The event label is the toggle state as text, "true" or "false".
            WFMAnalyticsTracker.pushCustomEvent(getActivity(),
                    "News Letter", "Subscribe",
                    String.valueOf(mCbSubscribeCheckBox.isChecked()),
                    "Account Creation");
		}

	}

	/**
	 * Varargs helper: each given view gets this fragment as its click listener.
	 */
	private void registerViewEvents(View... targets) {
		for (View target : targets) {
			target.setOnClickListener(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs an Activity, which is attached by the time onCreate runs.
		jManager = new WFMJanRainManager(getActivity());

		twoStepTokenReceiver = new SignInSuccessReceiver();
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A view can have only one parent, so a root kept from an earlier onCreateView is detached
		// from its old container before a new one is inflated.
		if (wfmCreateAccountRootView != null) {
			ViewGroup parent = (ViewGroup) wfmCreateAccountRootView
					.getParent();
			if (parent != null)
				parent.removeView(wfmCreateAccountRootView);
		}
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; on InflateException the field keeps the previous root.
		try {
			wfmCreateAccountRootView = inflater.inflate(
					R.layout.fragment_createaccount_layout, container, false);
		} catch (InflateException e) {
			/* keep the previously inflated view */
		}
		// The header text depends on the isTablet boolean resource: the longer title on tablets,
		// the short one otherwise.
		if (getResources().getBoolean(R.bool.isTablet) == true) {
			updateHeader(1, "CREATE ACCOUNT"); // create account
		} else {
			updateHeader(1, "CREATE");
		}
		((ImageButton) wfmCreateAccountRootView.findViewById(R.id.create_acct_facebook_btn))
				.setOnClickListener(new FacebookLoginClickListener(this));
		((ImageButton) wfmCreateAccountRootView.findViewById(R.id.create_acct_google_btn))
				.setOnClickListener(new GoogleLoginClickListener(this));
		((ImageButton) wfmCreateAccountRootView.findViewById(R.id.create_acct_twitter_btn))
				.setOnClickListener(new TwitterLoginClickListener(this));
		((ImageButton) wfmCreateAccountRootView.findViewById(R.id.create_acct_yahoo_btn))
				.setOnClickListener(new YahooLoginClickListener(this));

		// Until this checkbox changes, the create button keeps whatever enabled state the layout
		// gives it.
		mCBAcceptTCPrivacy = (CheckBox) wfmCreateAccountRootView
				.findViewById(R.id.cbCreateAccTermsViewExt);
		mCBAcceptTCPrivacy
				.setOnCheckedChangeListener(new AcceptTermsCheckedListener(
						this));
		
		
		 
		return wfmCreateAccountRootView;
	}

	/**
	 * Registers the receiver for the two-step action, paired with the unregister in onStop, then
	 * reports the screen view with the selected store attached.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Register BroadcastReceiver for handling the two-step
		// authentication callback
		mLocalBroadcastManager.registerReceiver(twoStepTokenReceiver, new IntentFilter(
				"BROADCAST_TWO_STEP_AUTH_RETRIEVE_SUCCESS_INTENT"));

        WFMScreenMetaData wfmScreenMetaData = new WFMScreenMetaData("Account Creation",
                "Account");
        wfmScreenMetaData.addSelectedStore();
        WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), wfmScreenMetaData);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Must balance the registration in onStart; unregisterReceiver matches by receiver object,
		// which is why the same twoStepTokenReceiver instance is used for both calls.
		mLocalBroadcastManager.unregisterReceiver(twoStepTokenReceiver);
	}

	/**
	 * Offline, only the network-error dialog is shown and no request is made. Online, the progress
	 * dialog is shown before the provider dialog so that SocialSignInHandler can hide it on each
	 * of its outcomes; the provider string travels in the handler for the analytics event.
	 */
	final void signIn(String Provider) {
		if (WFMUtils.isNetworkAvailable(getActivity())) {
			showProgress(getActivity().getResources().getString(
					R.string.singinprogresstext));
			jManager.displaySignInDialog(Provider, null,
					new SocialSignInHandler(this, Provider));
		} else {
			WFMUtils.showNetworkErrorDialog(
					"SIGN_IN_OFFLINE_ALERT", getActivity(),
					getChildFragmentManager());
		}
	}

	/**
	 * Does nothing when no dialog was created yet or it is already dismissed, so every handler can
	 * call it unconditionally.
	 */
	final void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Returns the value for key, or an empty string when getString throws; for {"a":"x"} and key
	 * "b" the result is "".
	 */
	final String getStringFromJSON(JSONObject jsonObject, String key) {
		String value = "";
		try {
			value = jsonObject.getString(key);
		} catch (JSONException e) {
			// missing key: fall back to an empty string
		}
		return value;
	}

	/**
	 * The toast and the two-step request need a live Activity, so both are skipped when the
	 * fragment is detached; the analytics event below is still pushed whenever a provider name was
	 * given.
	 */
	final void handleSuccessfulSignIn(String loginProvider) {
		if (this.getActivity() != null
				&& this.getActivity().getResources() != null) {

			Toast.makeText(
					this.getActivity(),
					this.getActivity().getResources()
							.getString(R.string.signinsuccesstext), Toast.LENGTH_SHORT)
					.show();

			// Request for Two Step Authentication - access_token
			WFMScheduler
					.executeNow(new WFMTwoStepAuthenticationService(
							getActivity(), WFMJanRainManager.getAccessToken()));

		}

        if (loginProvider != null) {
            WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Login Provider",
                    "Social", loginProvider, "Sign-in");
        }
	}

	/**
	 * Reuses one dialog: the message is replaced on each call, and show is skipped when it is
	 * already visible, so a second call only updates the text.
	 */
	private void showProgress(String message) {

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(
					WFMCreateAccountFragment.this.getActivity());
		}
		mProgressDialog.setMessage(message);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Called with the provider's data when a social user still has to register; the fragment is
	 * shown under the tag "twoStepSignIn".
	 */
	final void showTwoStepSignInFragment(String firstName, String lastName,
			String emailAddress, String userName, String jid) {

		WFMTwoStepSignInDialogFragment frag = WFMTwoStepSignInDialogFragment
				.newInstance(firstName, lastName, emailAddress, userName, jid);
		this.showFrameInContentLayout(frag, "twoStepSignIn");
	}

	/**
	 * Result handler for the email-password registration started by performTraditionalSignIn.
	 */
	class AccountCreationHandler extends WFMJanRainResultHandler {

		private AccountCreationHandler() {

		}

		/**
		 * A two-step social registration error here hands the same sign-in data and token on to a
		 * new registration call, whose result goes to SocialRegistrationHandler.
		 */
		@Override
		public void onTwoStepSocialRegistrationError(
				JSONObject twoStepSignInData, String accessToken) {
			hideProgress();
			jManager.registerUser(twoStepSignInData, accessToken,
					new SocialRegistrationHandler());
		}

		/**
		 * On success it hides progress, requests the two-step token, and stores today's date as
		 * both the terms and privacy acceptance date for the new user's jid. It then starts the
		 * UUID converter, confirms with a toast and analytics, and goes home.
		 */
		@Override
		public void onSuccess() {
			hideProgress();

			// Request for Two Step Authentication - access_token
			WFMScheduler
					.executeNow(new WFMTwoStepAuthenticationService(
							getActivity(), WFMJanRainManager.getAccessToken()));

			// Save the user terms and privacy policy accepted date
			// Getting the current date and time

			WFMPreferencesUtils saveAcceptedDatesPref = WFMPreferencesUtils
					.getInstance(getActivity());
			// Uses the record the manager holds after registration; the saved dates are keyed by
			// its jid.
			String jid = WFMJanRainManager.getJanRainUserRecordVO().getJid();
			String formatedDateToday = WFMUtils.getFormatedDateToday();
			// Index 0 is the terms date and index 1 the privacy date, both today;
			// SocialRegistrationHandler builds its array in the same order.
			String[] accpetdTermsnPivacy = { formatedDateToday,
					formatedDateToday };

			saveAcceptedDatesPref.saveAcceptedDates(accpetdTermsnPivacy, jid);

			WFMScheduler
					.executeNow(new WFMJanRainUUIDconverter(getActivity()));

			Toast.makeText(
					WFMCreateAccountFragment.this.getActivity(),
					WFMCreateAccountFragment.this.getActivity()
							.getResources().getString(R.string.accountCreatedtext),
					Toast.LENGTH_SHORT).show();
            WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Login Provider",
                    "Create Account", "Success",
                    "Account Creation");
			showHomeFragment();

		}

		/**
		 * Chooses between an inline field message and a dialog by searching the error text.
		 */
		@Override
		public void onFailure(String error) {
            WFMCreateAccountFragment.this.hideProgress();

            Log.e(TAG, " Failure : " + error);

            // Only an error containing this exact English phrase shows the in-use message under
            // the email field; any other text falls through to the generic dialog.
            if (error.contains("Email address is already being used.")){

                wfmCreateAccountRootView.findViewById(
                        R.id.invalidemailaddresstext).setVisibility(
                        View.VISIBLE);
                ((TextView) wfmCreateAccountRootView.findViewById(R.id.invalidemailaddresstext)).setText(WFMCreateAccountFragment.this.getActivity()
                        .getResources()
                        .getString(R.string.emailaddressalreadyinuse));

            } else {

                // Title, message and button text are resolved from resources before the alert is
                // built; OK returns focus to the email field through AlertListener.
                String title = WFMRecipeUtils
                        .getStringFromResource(
                                WFMCreateAccountFragment.this.getActivity(),
                                R.string.createaccount);
                String message = WFMRecipeUtils
                        .getStringFromResource(
                                WFMCreateAccountFragment.this.getActivity(),
                                R.string.invalidUserCredstext);
                String buttonText = WFMRecipeUtils
                        .getStringFromResource(
                                WFMCreateAccountFragment.this.getActivity(),
                                R.string.ok_label);


                WFMRecipeUtils.showAlertDialog(
                        WFMCreateAccountFragment.this.getActivity(), title, message,
                        buttonText, new AlertListener(this), null, null);


            }

		}
	}

	/**
	 * Result handler for the registration that AccountCreationHandler starts after a two-step
	 * social error.
	 */
	class SocialRegistrationHandler extends WFMJanRainResultHandler {

		private SocialRegistrationHandler() {

		}

		@Override
		public void onTwoStepSocialRegistrationError(
				JSONObject twoStepSignInData, String accessToken) {

		}

		/**
		 * Same success steps as AccountCreationHandler, except the acceptance dates are saved only
		 * when the manager holds a user record, and no analytics event is pushed.
		 */
		@Override
		public void onSuccess() {
			hideProgress();

			// Request for Two Step Authentication - access_token
			WFMScheduler
					.executeNow(new WFMTwoStepAuthenticationService(
							getActivity(), WFMJanRainManager.getAccessToken()));

			WFMPreferencesUtils saveAcceptedDatesPref = WFMPreferencesUtils
					.getInstance(getActivity());
			WFMJanRainUserRecordVO userRecordVO = WFMJanRainManager
					.getJanRainUserRecordVO();
			if (userRecordVO != null) {
				String jid = userRecordVO.getJid();
				// Going to Accept the terms of Use and Privacy Policy for this
				// user
				String privacyAcceptedDateTime = WFMUtils
						.getFormatedDateToday();
				// Both dates hold the same formatted string, taken once, so terms and privacy
				// share one timestamp.
				String termsAcceptedDateTime = privacyAcceptedDateTime;
				String[] accpetdTermsnPivacy = { termsAcceptedDateTime,
						privacyAcceptedDateTime };

				saveAcceptedDatesPref.saveAcceptedDates(accpetdTermsnPivacy,
						jid);
			}

			WFMScheduler
					.executeNow(new WFMJanRainUUIDconverter(getActivity()));

			Toast.makeText(
					WFMCreateAccountFragment.this.getActivity(),
					WFMCreateAccountFragment.this.getActivity()
							.getResources().getString(R.string.accountCreatedtext),
					Toast.LENGTH_SHORT).show();

			showHomeFragment();
		}

		/**
		 * Logs, hides progress and shows a generic credentials alert; unlike
		 * AccountCreationHandler it never shows an inline field message.
		 */
		@Override
		public void onFailure(String error) {
			Log.e(TAG, "Failure : " + error);

			hideProgress();

			String title = WFMRecipeUtils.getStringFromResource(
					WFMCreateAccountFragment.this.getActivity(),
					R.string.createaccount);
			String message = WFMRecipeUtils.getStringFromResource(
					WFMCreateAccountFragment.this.getActivity(),
					R.string.invalidcredstext);
			String buttonText = WFMRecipeUtils.getStringFromResource(
					WFMCreateAccountFragment.this.getActivity(), R.string.ok_label);


			WFMRecipeUtils.showAlertDialog(
					WFMCreateAccountFragment.this.getActivity(), title, message,
					buttonText, new SocialFailureAlertListener(this), null, null);

		}

		@Override
		public void onCode(String string) {
			
		}
	}

	/**
	 * Callers pass email, displayName, password, firstName, lastName in that order, while the
	 * record's constructor takes email, first name, last name, display name, password. The null
	 * second argument to registerUser is the access token, which the social path passes instead;
	 * results arrive in a new AccountCreationHandler.
	 */
	private void performTraditionalSignIn(String email, String displayName, String password, String firstName, String lastName){


		//Create user VO record to map the values to the object
		WFMJanRainUserRecordVO janRainUserRecordVO = new WFMJanRainUserRecordVO(email,firstName,lastName,displayName,password);
		//Register user with the email address



		jManager.registerUser(janRainUserRecordVO, null,new AccountCreationHandler());

	}

	/**
	 * Clears every inline error first so messages from an earlier attempt do not linger, then
	 * validates. An empty result means all checks passed; registration then starts only when the
	 * network is available, behind the progress dialog.
	 */
	private void createAccount() {
		// hide invalid fields text
		hideFieldsVisibility(
				wfmCreateAccountRootView.findViewById(R.id.invalid_first_name),
				wfmCreateAccountRootView.findViewById(R.id.invalid_last_name),
				wfmCreateAccountRootView
						.findViewById(R.id.invalidemailaddresstext),
				wfmCreateAccountRootView
						.findViewById(R.id.invalidnicknametext),
				wfmCreateAccountRootView
						.findViewById(R.id.invalidpasswordtext),
				wfmCreateAccountRootView
						.findViewById(R.id.invalidConfirmpasswordtext));
		// Names are trimmed before validation and registration; email, display name and passwords
		// are used exactly as typed, so surrounding spaces count.
		String firstNameVal = mEdFirstName.getText().toString().trim();
		String lastNameVal = mEdLastName.getText().toString().trim();
		String userEmailId = mEdUserEmailId.getText().toString();
		String displayName = mEdDisplayName.getText().toString();
		String password = mEdPassword.getText().toString();

		String errorMsg = validateFields(firstNameVal, lastNameVal,
				userEmailId, displayName, password, mEdConfirmPassword
						.getText().toString());

		if (errorMsg.equals("")) {
			// Entry point into account creation.

			if (WFMUtils.isNetworkAvailable(getActivity())) {
				showProgress(getActivity().getResources().getString(
						R.string.accountcreattionprogress));
				performTraditionalSignIn(userEmailId, displayName, password,
						firstNameVal, lastNameVal);
			} else {
				WFMUtils.showNetworkErrorDialog(
						"CREATE_ACCOUNT_OFFLINE_ALERT",
						getActivity(), getChildFragmentManager());
			}
		} else {
			// With isInline true the inline messages stand alone; the dialog carries only the
			// single message that validateFields returned.
			if (!isInline) {

				WFMRecipeUtils.showAlertDialog(
						getActivity(),
						WFMRecipeUtils.getStringFromResource(getActivity(),
								R.string.createAccountFiledsEmpty),
						errorMsg,
						WFMRecipeUtils.getStringFromResource(getActivity(),
								R.string.ok_label), new CreateAccountAlertListener(this), null, null);

			}
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps each message's space in the layout, so the form does not
	 * shift when errors appear.
	 */
	private void hideFieldsVisibility(View... views) {
		for (View v : views) {
			v.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Runs every check in a fixed order (first name, last name, display name, email, password,
	 * confirm) without stopping, showing each failure under its field. Each failure overwrites
	 * errorString, so the return value is the message of the last failing check: an empty first
	 * name plus a five-character password returns the password-length message.
	 */
	private String validateFields(String firstName, String lastName,
			String userEmailId, String displayName, String password,
			String confirmPassword) {
		String errorString = "";
		// Reset on each call so a flag from an earlier attempt does not carry over.
		isInline = false;

		// Empty input and input rejected by isValidName both produce the same message.
		if (TextUtils.isEmpty(firstName)
				|| !WFMRecipeUtils.isValidName(firstName)) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources().getString(R.string.first_name_invalid);
			TextView tvFirstName = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalid_first_name);
			tvFirstName.setVisibility(View.VISIBLE);
			tvFirstName.setText(errorString);
			isInline = true;
		}

		if (TextUtils.isEmpty(lastName)
				|| !WFMRecipeUtils.isValidName(lastName)) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources().getString(R.string.last_name_invalid);
			TextView tvLastName = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalid_last_name);
			tvLastName.setVisibility(View.VISIBLE);
			tvLastName.setText(errorString);
			isInline = true;
		}

		// Emptiness is checked before format, so an empty display name gets the required-field
		// message, not the format one.
		if (TextUtils.isEmpty(displayName)) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources().getString(R.string.givennamevalidationtext);

			TextView tvInvalidUserNameText = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalidnicknametext);
			tvInvalidUserNameText.setVisibility(View.VISIBLE);
			tvInvalidUserNameText.setText(errorString);
			isInline = true;

		} else if (!WFMRecipeUtils.isValidDisplayName(displayName)) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources().getString(R.string.invalidNickNameText);

			TextView tvInvalidUserNameText = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalidnicknametext);
			tvInvalidUserNameText.setVisibility(View.VISIBLE);
			tvInvalidUserNameText.setText(errorString);
			isInline = true;

		}

		// Same order for the email: the empty message first, and the format check only for
		// non-empty input.
		if (TextUtils.isEmpty(userEmailId)) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources().getString(R.string.useremialvalidationtext);
			TextView tvUserEmailIdText = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalidemailaddresstext);
			tvUserEmailIdText.setVisibility(View.VISIBLE);
			tvUserEmailIdText.setText(errorString);
			isInline = true;
		}

		else if (!WFMRecipeUtils.isUserEmailIdValid(userEmailId)) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources().getString(R.string.invaliduserEmailtext);
			TextView tvUserEmailIdText = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalidemailaddresstext);
			tvUserEmailIdText.setVisibility(View.VISIBLE);
			tvUserEmailIdText.setText(errorString);
			isInline = true;

		}

		// Password rules in order: required, at least 6 characters, at most 50, then isValidPwd. A
		// length of 5 stops at the minimum check and 51 at the maximum; lengths 6 to 50 reach the
		// pattern check.
		if (TextUtils.isEmpty(password)) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources().getString(R.string.passwordvalidationtext);

			TextView tvPassWordText = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalidpasswordtext);
			tvPassWordText.setVisibility(View.VISIBLE);
			tvPassWordText.setText(errorString);

			isInline = true;
		} else if (password.length() < 6) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources()
					.getString(R.string.invalidPasswordLengthText);
			isInline = true;

			TextView tvPassWordText = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalidpasswordtext);
			tvPassWordText.setVisibility(View.VISIBLE);
			tvPassWordText.setText(errorString);

		} else if (password.length() > 50) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources()
					.getString(R.string.invalidPasswordMaxLengthText);
			isInline = true;

			TextView tvPassWordText = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalidpasswordtext);
			tvPassWordText.setVisibility(View.VISIBLE);
			tvPassWordText.setText(errorString);

		} else if (!WFMRecipeUtils.isValidPwd(password)) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources().getString(R.string.invalidpasswordtext);
			isInline = true;

			TextView tvPassWordText = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalidpasswordtext);
			tvPassWordText.setVisibility(View.VISIBLE);
			tvPassWordText.setText(errorString);

		}

		// The confirmation is compared only when non-empty, and the comparison uses equals, so it
		// is exact and case-sensitive.
		if (TextUtils.isEmpty(confirmPassword)) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources().getString(R.string.passwordvalidationtext);

			TextView tvPassWordText = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalidConfirmpasswordtext);
			tvPassWordText.setVisibility(View.VISIBLE);
			tvPassWordText.setText(errorString);

			isInline = true;
		} else if (!password.equals(confirmPassword)) {
			errorString = WFMCreateAccountFragment.this.getActivity()
					.getResources().getString(R.string.passwordDidNotMatch);

			TextView tvPassWordText = (TextView) wfmCreateAccountRootView
					.findViewById(R.id.invalidConfirmpasswordtext);
			tvPassWordText.setVisibility(View.VISIBLE);
			tvPassWordText.setText(errorString);
			isInline = false;
		}

		// Empty when every check passed.
		return errorString;

	}

	/**
	 * Receives the two-step success action registered in onStart and finishes the sign-in for the
	 * current user.
	 */
	class SignInSuccessReceiver extends BroadcastReceiver {
		private SignInSuccessReceiver() {
		}

		/**
		 * Refreshes user data first: UUID conversion, favorites cleared then fetched again, the
		 * shopping-list count, and WFMPluckService when a user record exists. It then schedules
		 * the progress and keyboard cleanup, announces sign-in, and routes the user.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			WFMPreferencesUtils pref = WFMPreferencesUtils
					.getInstance(getActivity());
			WFMJanRainUserRecordVO userRecordVO = WFMJanRainManager.getJanRainUserRecordVO();

			WFMScheduler
					.executeNow(new WFMJanRainUUIDconverter(getActivity()));

			WFMFavoriteExecutor.getInstance(context).clearFavoritesOnSignOut();
			WFMFavoriteExecutor.getInstance(context).fetchFavorites();

			WFMShoppingListDataManager wfmShoppingListDataManager = new WFMShoppingListDataManager(
					getActivity());
			wfmShoppingListDataManager.getShoppingListItemsCount(true);

		    if (userRecordVO != null) {
		      WFMScheduler.executeNow(new WFMPluckService(context, userRecordVO.getEmail(), userRecordVO.getDisplayName()));
	         }

			// The new Handler uses the looper of the thread running onReceive, the main thread for
			// local broadcasts, so DeferredSignInTask runs only after onReceive has returned.
			Handler handler = new Handler();
            handler.post(new DeferredSignInTask(this));

			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(getActivity());
			
			// Tells other local receivers that sign-in finished; this action differs from the one
			// this receiver listens for, so it does not trigger itself.
			Intent signInIntent = new Intent("BROADCAST_SIGNIN_SUCCESS_INTENT");
			mLocalBroadcastManager.sendBroadcast(signInIntent); 

			// get the dates last accepted locally
			String DateTCAcceptedLocally = userRecordVO == null ? null : WFMPreferencesUtils
					.getInstance(context).getDateTCAcceptedLocally(
							userRecordVO.getJid());

			// Both dates stay null when there is no user record.
			String DatePrivacyAcceptedLocally = userRecordVO == null ? null : WFMPreferencesUtils
					.getInstance(context).getDatePrivacyAcceptedLocally(
							userRecordVO.getJid());

			// Home only when a record exists and both locally stored dates pass the
			// latest-accepted checks; otherwise, including when the record is missing, the
			// terms-acceptance screen is shown.
			if (userRecordVO != null
					&& WFMUtils.latestTCAccepted(DateTCAcceptedLocally)
					&& WFMUtils
							.latestPrivacyAccepted(DatePrivacyAcceptedLocally)) {

				showHomeFragment();

			} else {

				// call the WFMAcceptTermsPoliciesFragment
				mAcceptTCPFragment = new WFMAcceptTermsPoliciesFragment();
				WFMCreateAccountFragment.this.showFrameInContentLayout(
						mAcceptTCPFragment,
						WFMAcceptTermsPoliciesFragment.class.getName());
			}
		}
	}

	/** The terms phrase: shows the terms of use. */
	static class TermsLinkClickListener extends ClickableSpan {

		private final WFMCreateAccountFragment mFragment;

		TermsLinkClickListener(WFMCreateAccountFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View widget) {
			// Opens the terms page in the fragment's content layout under the tag "Terms &
			// Conditions".
			mFragment.showFrameInContentLayout(new WFMTermsConditionsFragment(), "Terms & Conditions");
		}
	}

	/** The privacy phrase: shows the privacy policy. */
	static class PrivacyLinkClickListener extends ClickableSpan {

		private final WFMCreateAccountFragment mFragment;

		PrivacyLinkClickListener(WFMCreateAccountFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View widget) {
			// Opens the privacy page in the fragment's content layout under the tag "PRIVACY
			// POLICY".
			mFragment.showFrameInContentLayout(new WFMPrivacyFragment(), "PRIVACY POLICY");
		}
	}

	/** A social provider's button: signs in with that provider. */
	static class ProviderLoginClickListener implements View.OnClickListener {

		private final WFMCreateAccountFragment mFragment;

		private final String mProvider;

		ProviderLoginClickListener(WFMCreateAccountFragment fragment, String provider) {
			mFragment = fragment;
			mProvider = provider;
		}

		@Override
		public void onClick(View v) {
			// Every provider button ends here; only the provider key given by the subclass
			// differs.
			mFragment.signIn(mProvider);
		}
	}

	/** Signs in with Facebook. */
	static class FacebookLoginClickListener extends ProviderLoginClickListener {

		FacebookLoginClickListener(WFMCreateAccountFragment fragment) {
			super(fragment, "facebook");
		}
	}

	/** Signs in with Google. */
	static class GoogleLoginClickListener extends ProviderLoginClickListener {

		GoogleLoginClickListener(WFMCreateAccountFragment fragment) {
			super(fragment, "googleplus");
		}
	}

	/** Signs in with Twitter. */
	static class TwitterLoginClickListener extends ProviderLoginClickListener {

		TwitterLoginClickListener(WFMCreateAccountFragment fragment) {
			super(fragment, "twitter");
		}
	}

	/** Signs in with Yahoo. */
	static class YahooLoginClickListener extends ProviderLoginClickListener {

		YahooLoginClickListener(WFMCreateAccountFragment fragment) {
			super(fragment, "yahoo");
		}
	}

	/** The account can be created only with the terms and the privacy policy accepted. */
	static class AcceptTermsCheckedListener implements CompoundButton.OnCheckedChangeListener {

		private final WFMCreateAccountFragment mFragment;

		AcceptTermsCheckedListener(WFMCreateAccountFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The button is enabled exactly while the box is checked, and disabled again when it
			// is unchecked.
			mFragment.mBtnCreateAccount.setEnabled(isChecked);
		}
	}

	/**
	 * The answer of a social provider's sign-in: signed in; or, for a new user, the two-step
	 * registration page with what the provider knows of the user; or the failure shown.
	 */
	static class SocialSignInHandler extends WFMJanRainResultHandler {

		/**
		 * Fragment notified of the result; the provider is carried for the analytics event in
		 * handleSuccessfulSignIn.
		 */
		private final WFMCreateAccountFragment mFragment;

		private final String mProvider;

		SocialSignInHandler(WFMCreateAccountFragment fragment, String provider) {
			mFragment = fragment;
			mProvider = provider;
		}

		@Override
		public void onSuccess() {
			// Progress is hidden first in each of the three outcomes.
			mFragment.hideProgress();
			mFragment.handleSuccessfulSignIn(mProvider);
		}

		@Override
		public void onFailure(String error) {
			mFragment.hideProgress();
			// The provider's error text is shown as it came, and only while the fragment is still
			// attached.
			if (mFragment.getActivity() != null) {
				WFMRecipeUtils.showAlertDialog(mFragment.getActivity(),
						WFMRecipeUtils.getStringFromResource(mFragment.getActivity(), R.string.createaccount), error,
						WFMRecipeUtils.getStringFromResource(mFragment.getActivity(), R.string.ok_label),
						new CreateAccountAlertListener(mFragment), null, null);
			}
		}

		@Override
		public void onTwoStepSocialRegistrationError(JSONObject captureData, String token) {
			mFragment.hideProgress();
			// optString yields an empty string for a missing key, so the registration page gets
			// blanks, not nulls. givenName maps to first name, familyName to last name,
			// displayName to user name and uuid to jid.
			mFragment.showTwoStepSignInFragment(captureData.optString("givenName"), captureData.optString("familyName"),
					captureData.optString("email"), captureData.optString("displayName"),
					captureData.optString("uuid"));
		}
	}

	/** OK of a message about the form: back to the form, at the email field. */
	static class CreateAccountAlertListener implements DialogInterface.OnClickListener {

		private final WFMCreateAccountFragment mFragment;

		CreateAccountAlertListener(WFMCreateAccountFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses first, then moves focus to the email field when it has been bound.
			dialog.dismiss();
			if (mFragment.mEdUserEmailId != null) {
				mFragment.mEdUserEmailId.requestFocus();
			}
		}
	}

	/** OK of a failed account creation: back to the form. */
	class AlertListener extends CreateAccountAlertListener {

		/**
		 * The enclosing fragment, not the handler, is what the parent listener acts on.
		 */
		AlertListener(AccountCreationHandler handler) {
			super(WFMCreateAccountFragment.this);
		}
	}

	/** OK of a failed social registration: back to the form. */
	class SocialFailureAlertListener extends CreateAccountAlertListener {

		/**
		 * The enclosing fragment, not the handler, is what the parent listener acts on.
		 */
		SocialFailureAlertListener(SocialRegistrationHandler handler) {
			super(WFMCreateAccountFragment.this);
		}
	}

	/**
	 * Signed in after the account was made: once the receiver has returned, the progress and the
	 * keyboard go away.
	 */
	class DeferredSignInTask implements Runnable {

		/**
		 * The receiver is not stored; run acts on the enclosing fragment.
		 */
		DeferredSignInTask(SignInSuccessReceiver receiver) {
		}

		@Override
		public void run() {
			// Runs on the main thread after onReceive; the keyboard is closed only while the
			// fragment still has an Activity.
			hideProgress();
			if (getActivity() != null) {
				WFMRecipeUtils.closeSoftKeyboard(getActivity());
			}
		}
	}
}
