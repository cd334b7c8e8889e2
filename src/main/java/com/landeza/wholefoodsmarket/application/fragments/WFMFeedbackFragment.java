package com.landeza.wholefoodsmarket.application.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.analytics.WFMScreenMetaData;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUserRecordVO;
import com.landeza.wholefoodsmarket.core.manager.WFMFeedbackDataManager;
import com.landeza.wholefoodsmarket.core.utilities.WFMAlertDialog;
import com.landeza.wholefoodsmarket.core.utilities.WFMLogger;

import org.json.JSONException;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.landeza.wholefoodsmarket.core.sageapi.IWFMServiceConsumer;

/**
 * It is responsible for, app feedback collection from user and
 * post success in to server and displaying error messages to user.
 *
 */
public class WFMFeedbackFragment extends WFMBaseFragment implements View.OnClickListener {
	/** Reference to the layout of this fragment. */
	View wfmFeedbackFragmentView;
	/** Text field to write the form */
	EditText mEdUserName, mEdEmailId, mEdFeedBackMessage;
	/** Text field to write the form */
	TextView mCharCountView, mTvMessageError, mTvEmailMessageError, mTvNameError;
	/** Feedback Form View */
	RelativeLayout mOuterForm;
	/** Toggle Buttons */
	Button mToggleButtonApp, mToggleButtonMarket, mSubmitButton;
	/** State for toggle buttons */
	boolean mButtonSelected = false;
	/** Value from toggle buttons */
	int feedbackType = R.string.appfeedback_togglebutton1;
	/** Value from toggle buttons */
	String janrainId = null;
	/** JSON Object to POST on to server */
	JSONObject appFeedBackObject;

	/**
	 * Created once and reused, so repeated submits change the message instead of stacking dialogs.
	 */
	private ProgressDialog mProgressDialog;
	/** Class tag for logging */
	private String TAG = this.getClass().getName();

	/**
	 * It is responsible for populating form(name-emailId)from the Janrain UserObject.
	 */
	private void populateFormFields() {
		// Fills in the name and email when a user record exists. Otherwise the fields stay empty
		// and janrainId stays null.
		WFMJanRainManager mgr = new WFMJanRainManager(getActivity());
		WFMJanRainUserRecordVO userRecordVO = mgr.getJanRainUserRecordVO();
		if (userRecordVO != null) {
			mEdUserName.setText(userRecordVO.getDisplayName());
			mEdEmailId.setText(userRecordVO.getEmail());
			janrainId = userRecordVO.getJid();
		}
	}

	/**
	 * recive click events for given view
	 * @param views
	 */
	private void registerViewEvents(View... views) {
		for (View view : views)
			view.setOnClickListener(this);
	}

	/**
	 * Hide progress
	 */
	final void hideProgress() {
		// Checking isShowing avoids dismissing a dialog that is not shown.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Show progress according to api call
	 * @param feedback
	 */
	private void showProgress(String feedback) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			// Stops a tap outside from closing the dialog while the post is running.
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(feedback);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Show retry dialog when feedback sending get failed
	 */
	final void showRetryAlertDialog() {
		AlertDialog.Builder retryAlertDialog = WFMAlertDialog.showMessage(getActivity(),R.string.submission_time_out_feedback,
				getString(R.string.resubmit_message_feedback),
				true);
		retryAlertDialog.setPositiveButton(getString(R.string.retry), new RetryPositiveClickListener(this));
		retryAlertDialog.setNegativeButton(getString(R.string.cancel), new RetryNegativeClickListener(this));
		retryAlertDialog.create();
		retryAlertDialog.show();
	}

	/**
	 * Display error if app or store not selected
	 */
	private void showSelectAppOrStoreDialog() {
		AlertDialog.Builder dialog = WFMAlertDialog.showMessage(getActivity(),null,getString(R.string.select_app_or_store),true);
		dialog.setPositiveButton(R.string.ok, new SelectAppOrStoreOkListener(this));
		dialog.create();
		dialog.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		textCount();
		// mOuterForm is registered too. A tap on it falls through to the else branch in onClick,
		// which closes the keyboard.
		registerViewEvents(mSubmitButton, mToggleButtonApp, mToggleButtonMarket, mOuterForm);
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmitButton) {
			// A feedback type must be chosen first. mButtonSelected is only set by the two toggle
			// buttons.
			if (!mButtonSelected) {
				showSelectAppOrStoreDialog();
			} else {
				// Every check runs, even after one fails, so all the error labels can show at
				// once. The message error is never hidden here, so after one failure it stays
				// visible on later submits.
				boolean isRegisterationSuccess = true;
				mTvEmailMessageError.setVisibility(View.GONE);
				mTvNameError.setVisibility(View.GONE);
				//Check for message
				if (mEdFeedBackMessage.length() <= 0) {
					mTvMessageError.setVisibility(View.VISIBLE);
					isRegisterationSuccess = false;
				}
				// Check for email ID
				if (mEdEmailId.getText().length() <= 0 || !WFMRecipeUtils.isUserEmailIdValid(mEdEmailId.getText())) {
					mTvEmailMessageError.setVisibility(View.VISIBLE);
					isRegisterationSuccess = false;
				}
				// Check for name
				if (mEdUserName.getText().length() < 1 || mEdUserName.getText().toString().trim().equals("")) {
					mTvNameError.setVisibility(View.VISIBLE);
					isRegisterationSuccess = false;
				}
				//If all success then execute the postfeedback API
				if (isRegisterationSuccess) {
					postFeedback();
				}
			}
		} else if (v == mToggleButtonApp) {
			// The two toggles act like radio buttons. Each one restyles both buttons and sets
			// feedbackType.
			mButtonSelected = true;
			mToggleButtonApp.setBackgroundResource(R.drawable.radio_button_left_green);
			mToggleButtonApp.setTextColor(getResources().getColor(R.color.white_color));
			mToggleButtonMarket.setBackgroundResource(R.drawable.radio_button_green_outline);
			mToggleButtonMarket.setTextColor(getResources().getColor(R.color.grey_hint_color));
			feedbackType = R.string.appfeedback_togglebutton1;
		} else if (v == mToggleButtonMarket) {
			mButtonSelected = true;
			mToggleButtonMarket.setBackgroundResource(R.drawable.radio_button_right_green);
			mToggleButtonMarket.setTextColor(getResources().getColor(R.color.white_color));
			mToggleButtonApp.setBackgroundResource(R.drawable.radio_button_green_outline);
			mToggleButtonApp.setTextColor(getResources().getColor(R.color.grey_hint_color));
			feedbackType = R.string.appfeedback_togglebutton2;
		} else {
			WFMUtils.closeSoftKeyboard(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		/*Remove the layout from its current parent,if any.*/
		if (wfmFeedbackFragmentView != null) {
			ViewGroup parent = ((ViewGroup) wfmFeedbackFragmentView.getParent());
			if (parent != null) {
				parent.removeView(wfmFeedbackFragmentView);
			}
		}

		try {
			/*Try to inflate the layout of this fragment.*/
			final int resId = R.layout.fragment_feedback;
			// Inflated with no parent, so layout params from the root element are not applied.
			wfmFeedbackFragmentView = inflater.inflate(resId, null);
		} catch (InflateException e) {
			/*A failed inflation is handled below.*/
		}
		// Resets the choice each time the view is created, so the user has to pick a type again
		// after the view is recreated.
		mButtonSelected = false;
		/*Returns if inflation layout failed.*/
		if (wfmFeedbackFragmentView == null) {
			Log.e(TAG, "Unable to inflate layout! Aborting!");
			return null;
		}

		mCharCountView = (TextView) wfmFeedbackFragmentView.findViewById(R.id.tvCharactersCount);
		mTvMessageError = (TextView) wfmFeedbackFragmentView.findViewById(R.id.tvMessageError);
		mTvEmailMessageError = (TextView) wfmFeedbackFragmentView.findViewById(R.id.tvEmailError);
		mEdFeedBackMessage = (EditText) wfmFeedbackFragmentView.findViewById(R.id.edMessage);
		mEdUserName = (EditText) wfmFeedbackFragmentView.findViewById(R.id.edUserName);
		mEdEmailId = (EditText) wfmFeedbackFragmentView.findViewById(R.id.edEmailId);
		mSubmitButton = (Button) wfmFeedbackFragmentView.findViewById(R.id.btnSubmit);
		mToggleButtonApp = (Button) wfmFeedbackFragmentView.findViewById(R.id.btn_toggle_app);
		mToggleButtonMarket = (Button) wfmFeedbackFragmentView.findViewById(R.id.btn_toggle_wholefood);
		mOuterForm = ((RelativeLayout) wfmFeedbackFragmentView.findViewById(R.id.outerForm));
		mTvNameError = (TextView) wfmFeedbackFragmentView.findViewById(R.id.tvNameError);
		populateFormFields();
		updateHeader(1, "FEEDBACK");
		return wfmFeedbackFragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		WFMScreenMetaData sm = new WFMScreenMetaData("Talk to us","Menu");
		sm.addSelectedStore();
		sm.addJanrainId();
		WFMAnalyticsTracker.pushOpenScreenEvent(getActivity(), sm);
	}

	/**
	 * This method is accountable for constructing JSON object and POST it to server
	 */
	public void postFeedback() {
		appFeedBackObject = new JSONObject();
		String feedbackString = "";
		try {
			if (janrainId != null)
				appFeedBackObject.put("jid", janrainId);
			appFeedBackObject.put("name", mEdUserName.getText());
			appFeedBackObject.put("email", mEdEmailId.getText());
			appFeedBackObject.put("message", mEdFeedBackMessage.getText());

			// App feedback is sent with its own submission text. Any other type sends its toggle
			// label as it is.
			if (getResources().getString(feedbackType).equals(getResources().getString(R.string.appfeedback_togglebutton1))) {
				appFeedBackObject.put("type", getResources().getString(R.string.appfeedback_togglebutton1_submission_text));
				WFMLogger.i(TAG, "Feedback Type is: " + getResources().getString(R.string.appfeedback_togglebutton1_submission_text));
			} else {
				appFeedBackObject.put("type", getResources().getString(feedbackType));
				WFMLogger.i(TAG, "Feedback Type is: " + getResources().getString(feedbackType));
			}

			appFeedBackObject.put("Device", Build.MODEL);
			WFMLogger.i(TAG, "MODEL: " + Build.MODEL);
			appFeedBackObject.put("os", Build.VERSION.RELEASE);

			String version;
			try {
				PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				version = pInfo.versionName;
				appFeedBackObject.put("app_version", version);
			} catch (PackageManager.NameNotFoundException e) {
			}

			appFeedBackObject.put("app_name", getResources().getString(R.string.appfeedback_appname));
			// JSONObject serialization goes through the instrumentation wrapper. The type check is
			// always true here.
			feedbackString = appFeedBackObject instanceof JSONObject ? JSONObjectInstrumentation.toString(appFeedBackObject) : appFeedBackObject.toString();
			// Replace escaped line breaks in the JSON string with spaces.
			feedbackString = feedbackString.replace("\\n", " ");
			Log.d("WFMFeedbackFragment", "feedBack String : " + feedbackString);
		} catch (JSONException e) {
		}
		showProgress(getActivity().getResources().getString(R.string.appfeedback_progress));
		// Disabled while the request runs to prevent double submits. The callback has to re-enable
		// it.
		mSubmitButton.setEnabled(false);
		WFMFeedbackDataManager mDataManager = new WFMFeedbackDataManager(getActivity());
		mDataManager.postFeedback(feedbackString, new FeedbackPostCallback(this));
	}

	/**
	 * Method to calculate total character count from the message
	 */
	public void textCount() {
		// This adds a new watcher every time onActivityCreated runs, so repeated calls stack
		// watchers on the same field.
		FeedbackMessageTextWatcher feedbackMessageTextWatcher = new FeedbackMessageTextWatcher(
				this);
		mEdFeedBackMessage.addTextChangedListener(feedbackMessageTextWatcher);
	}

	/**
	 * The answer to the posted feedback: on success the user is thanked and the form emptied; on
	 * failure the user may send it again. Submit works again either way.
	 */
	static class FeedbackPostCallback implements IWFMServiceConsumer {

		private final WFMFeedbackFragment mFragment;

		FeedbackPostCallback(WFMFeedbackFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onRequestSuccess(String response) {
			mFragment.hideProgress();
			mFragment.mSubmitButton.setEnabled(true);
			if (mFragment.getActivity() != null) {
				mFragment.mEdFeedBackMessage.setText("");
				Toast.makeText(mFragment.getActivity(), R.string.successtoastnotification, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onNetworkResponse(NetworkResponse response) {
			Log.d(mFragment.TAG, "Feedback answered with status " + response.statusCode);
		}

		@Override
		public void onRequestFailure(VolleyError error) {
			mFragment.hideProgress();
			mFragment.mSubmitButton.setEnabled(true);
			if (mFragment.getActivity() != null) {
				mFragment.showRetryAlertDialog();
			}
		}
	}

	/** Retry: sends the feedback again. */
	static class RetryPositiveClickListener implements DialogInterface.OnClickListener {

		private final WFMFeedbackFragment mFragment;

		RetryPositiveClickListener(WFMFeedbackFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mFragment.postFeedback();
		}
	}

	/** Cancel of the retry question: back to the form as it is, for the user to send later. */
	static class RetryNegativeClickListener implements DialogInterface.OnClickListener {

		private final WFMFeedbackFragment mFragment;

		RetryNegativeClickListener(WFMFeedbackFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mFragment.mEdFeedBackMessage.requestFocus();
		}
	}

	/** OK of the "choose App or Store" message: back to the form, at the choice. */
	static class SelectAppOrStoreOkListener implements DialogInterface.OnClickListener {

		private final WFMFeedbackFragment mFragment;

		SelectAppOrStoreOkListener(WFMFeedbackFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mFragment.mToggleButtonApp.requestFocus();
		}
	}

	/**
	 * Shows the message's length as it is typed, and takes the "message missing" error away once
	 * there is text.
	 */
	static class FeedbackMessageTextWatcher implements TextWatcher {

		private final WFMFeedbackFragment mFragment;

		FeedbackMessageTextWatcher(WFMFeedbackFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Only the text after the change counts.
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mFragment.mCharCountView.setText(String.valueOf(s.length()));
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				mFragment.mTvMessageError.setVisibility(View.GONE);
			}
		}
	}
}
