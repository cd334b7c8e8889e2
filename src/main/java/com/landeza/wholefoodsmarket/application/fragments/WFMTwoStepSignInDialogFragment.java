/*
 * Collects the second step of a social sign-in: a form prefilled with the email, display name,
 * given and family names and the registration token passed through newInstance's arguments.
 * onCreate reads the arguments, onCreateView inflates the layout and finds the fields, and
 * onActivityCreated fills them, wires the create button and makes the terms and privacy phrases
 * clickable. The consent checkbox enables or disables that button. onClick validates the fields,
 * registers the user through WFMJanRainManager with the social token and records the newsletter
 * choice. TwoStepSignInResultHandlerWFM receives the outcome; on success it starts the two-step
 * authentication service and saves the consent dates.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.scheduler.WFMScheduler;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainManager;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainResultHandler;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUUIDconverter;
import com.landeza.wholefoodsmarket.core.janrain.WFMJanRainUserRecordVO;
import com.landeza.wholefoodsmarket.core.responsys.WFMResponsysInvoker;
import com.landeza.wholefoodsmarket.core.service.WFMTwoStepAuthenticationService;

import org.json.JSONObject;
import android.widget.CompoundButton;

public class WFMTwoStepSignInDialogFragment extends WFMBaseFragment implements View.OnClickListener{

    private final String TAG = WFMTwoStepSignInDialogFragment.class.getSimpleName();

    /**
     * Root view, kept so onActivityCreated and onClick can look up views after onCreateView has
     * returned.
     */
    private View wfmTwoStepDialogFragmentView;
    /**
     * Created in onCreate from the host activity; onClick uses it to register the user.
     */
    private WFMJanRainManager jManager;

    /**
     * Package-private so AgreeTermsClickListener can toggle it; it is assigned in
     * onActivityCreated, after the checkbox listener is set in onCreateView, which is why that
     * listener checks for null.
     */
    View mBtnCreateAccount;

    private CheckBox mCBAcceptTCPrivacy;

    private EditText edTwoStepUserFirstName;
    private EditText edTwoStepUserLastName;
    private EditText edTwoStepUserEmailId;
    private EditText edTwoStepDisplayName;

    private ProgressBar mProgressBar;

    /**
     * Registered in onStart and unregistered in onStop, so it only hears broadcasts while the
     * fragment is started.
     */
    private TwoStepAuthTokenReceiver twoStepTokenReceiver;

    /**
     * Start empty; onCreate overwrites them from the arguments, and a missing key there leaves the
     * field null, since Bundle.getString returns null for absent keys.
     */
    private String userEmail = "";
    private String displayName = "";
    private String firstName = "";
    private String lastName = "";
    /**
     * Registration token passed to registerUser together with the form values.
     */
    private String socialToken = "";

    /**
     * Set when the user submits the registration form.
     *
     * After a successful registration, the user consent dates are saved in TwoStepSignInResultHandlerWFM::onSuccess
     */
    private boolean mTCAccepted;


    /**
     * Local broadcastmanager object.
     */
    private LocalBroadcastManager mLocalBroadcastManager;


    /**
     * On token retrieval success it leaves this screen through the activity's back handling, then
     * sends the same action again through the local broadcast manager.
     */
    private class TwoStepAuthTokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WFMTwoStepSignInDialogFragment.this.getActivity().onBackPressed();
            LocalBroadcastManager.getInstance(WFMTwoStepSignInDialogFragment.this.getActivity()).sendBroadcast(new Intent("BROADCAST_TWO_STEP_AUTH_RETRIEVE_SUCCESS_INTENT"));
        }
    }

    /**
     * Callbacks for the registerUser call made in onClick.
     */
    public class TwoStepSignInResultHandlerWFM extends WFMJanRainResultHandler {

        @Override
        public void onSuccess() {
            hideProgress();
            closeGlobalMenu();
            closeNavigationDrawer();
            performBackendServices();
            // Consent dates are saved only after a submit from this form; the flag is cleared
            // first, so a repeated onSuccess does not save them twice.
            if(mTCAccepted) {
                mTCAccepted = false;
                WFMPreferencesUtils mg = WFMPreferencesUtils.getInstance(getActivity());
                WFMJanRainUserRecordVO userRecord = WFMJanRainManager.getJanRainUserRecordVO();
                if (userRecord != null) {
                    String jid = userRecord.getJid();
                    String date = WFMUtils.getFormatedDateToday();
                    // One entry for the terms and one for the privacy policy, both set to today's
                    // date and stored under the user's jid.
                    String[] acceptedTermsPrivacy = new String[]{date, date};
                        mg.saveAcceptedDates(acceptedTermsPrivacy, jid);
                    // Runs only when a user record exists, right after the dates are saved.
                    WFMScheduler.executeNow(new WFMJanRainUUIDconverter(getActivity()));
                }
            }

            // Sent on every success, whether or not consent dates were saved.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BROADCAST_SIGNIN_SUCCESS_INTENT"));
        }

        /**
         * Handle locally wfm two step authentication error.
         *
         * @param result Error from janrain registerUser api.
         * @param token Social media token to make a two step registration request.
         */
        @Override
        public void onTwoStepSocialRegistrationError(JSONObject result, String token) {
            // The activity check guards against the result arriving after the fragment has been
            // detached.
            hideProgress();
            if (getActivity() != null) {
                showToast(getActivity().getResources().getString(R.string.invalidcredstext));
            }
        }

        @Override
        public void onCode(String code) {

        }

        @Override
        public void onFailure(String message) {
            hideProgress();
            if (getActivity() != null) {
                showToast(getActivity().getResources().getString(R.string.invalidcredstext));
            }
        }
    }

    /**
     * Checks that the email, display name, first name and last name fields are filled.
     * @return the message for the first empty field, or an empty string if all fields are filled.
     */
    private String getFieldsEmpty(String userEmailIdStr, String displayName, String familyName, String givenName) {
        // Checks run in a fixed order, and only the first empty field is reported; for example, an
        // empty display name and an empty first name give only the display-name message. onClick
        // passes the first-name field as familyName and the last-name field as givenName, so each
        // message matches the field shown.
        String strError = "";

        if(TextUtils.isEmpty(userEmailIdStr)){
            strError = getActivity().getResources().getString(R.string.useremailFiledtext);
        } else if(TextUtils.isEmpty(displayName)){
            strError = getActivity().getResources().getString(R.string.display_name_field_empty);
        } else if(TextUtils.isEmpty(familyName)){
            strError = getActivity().getResources().getString(R.string.first_name_field_empty);
        } else if(TextUtils.isEmpty(givenName)){
            strError = getActivity().getResources().getString(R.string.last_name_field_empty);
        }
        return strError;
    }


    /**
     * Null check allows a call before the view is created.
     */
    private void hideProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    static WFMTwoStepSignInDialogFragment newInstance(String socialEmail, String displayName, String givenName, String familyName, String regToken) {
        WFMTwoStepSignInDialogFragment f = new WFMTwoStepSignInDialogFragment();

        Bundle args = new Bundle();
        // Stored with putSerializable but read back in onCreate with getString, which returns it
        // because the stored value is a String.
        args.putSerializable("email", socialEmail);
        args.putString("social_token", regToken);
        args.putString("displayName", displayName);
        args.putString("givenName", givenName);
        args.putString("familyName", familyName);
        f.setArguments(args);

        return f;
    }

    private void performBackendServices() {
        // Reads the access token at call time, after onSuccess has reported the registration.
        WFMScheduler.executeNow(new WFMTwoStepAuthenticationService(getActivity(), WFMJanRainManager.getAccessToken()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Filled here because onCreate has read the values and onCreateView has found the views.
        edTwoStepUserFirstName.setText(firstName);
        edTwoStepUserLastName.setText(lastName);
        edTwoStepUserEmailId.setText(userEmail);
        edTwoStepDisplayName.setText(displayName);

        mBtnCreateAccount = wfmTwoStepDialogFragmentView.findViewById(R.id.btnTwoStepSignIn);
        mBtnCreateAccount.setOnClickListener(this);

        TextView mTVCreateAccExtTC = (TextView)wfmTwoStepDialogFragmentView.findViewById(R.id.tvCreateAccTermsViewExt);
        String fullText = mTVCreateAccExtTC.getText().toString();
        String termsText = getString(R.string.agreeterms_terms_conditions_phrase);
        String policyText = getString(R.string.agreeterms_privacy_policy_phrase);

        // indexOf gives each phrase's start; if either phrase is absent (-1), the text stays plain
        // and neither link is added. For example, a phrase starting at 15 with length 5 gets a
        // span from 15 to 20.
        int termsIndex = fullText.indexOf(termsText);
        int policyIndex = fullText.indexOf(policyText);

        if (termsIndex != -1 && policyIndex != -1) {
            // The SPANNABLE buffer type is what makes the cast of getText to Spannable below
            // valid; LinkMovementMethod sends taps on the text to the clickable spans.
            mTVCreateAccExtTC.setText(fullText, TextView.BufferType.SPANNABLE);
            mTVCreateAccExtTC.setMovementMethod(LinkMovementMethod.getInstance());

            Spannable mySpannable = (Spannable) mTVCreateAccExtTC.getText();

            ClickableSpan terms = new TermsClickableSpan(this);
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either end.
            mySpannable.setSpan(terms, termsIndex, termsIndex + termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan policy = new PrivacyClickableSpan(this);
            mySpannable.setSpan(policy, policyIndex, policyIndex + policyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnTwoStepSignIn){
            String strEmpty = getFieldsEmpty(edTwoStepUserEmailId.getText().toString(),
                    edTwoStepDisplayName.getText().toString(),
                    edTwoStepUserFirstName.getText().toString(),
                    edTwoStepUserLastName.getText().toString());
            // An empty message means every field is filled.
            if (TextUtils.isEmpty(strEmpty)) {
                showProgress();

                WFMJanRainUserRecordVO jRVO = new WFMJanRainUserRecordVO();
                jRVO.setGivenName(edTwoStepUserFirstName.getText().toString());
                jRVO.setFamilyName(edTwoStepUserLastName.getText().toString());
                jRVO.setEmail(edTwoStepUserEmailId.getText().toString());
                jRVO.setDisplayName(edTwoStepDisplayName.getText().toString());
                // The outcome arrives at TwoStepSignInResultHandlerWFM; the progress bar shown
                // above is hidden there on success and on failure.
                jManager.registerUser(jRVO, socialToken, new TwoStepSignInResultHandlerWFM());
                // Read by onSuccess to decide whether to save the consent dates.
                mTCAccepted = true;

               ToggleButton cbSubscribe = (ToggleButton)wfmTwoStepDialogFragmentView.findViewById(R.id.cbSubscribeCheckBox);

                // Checked toggle: the email is passed to WFMResponsysInvoker and the local opt-in
                // is stored as true; unchecked stores false.
                if(cbSubscribe.isChecked()){
                    WFMResponsysInvoker rsInvoker = new WFMResponsysInvoker(getActivity(), edTwoStepUserEmailId.getText().toString());
                    rsInvoker.invokeResponsys();
                    WFMPreferencesUtils.getInstance(getActivity()).setNewsletterOptIn(edTwoStepUserEmailId.getText().toString(), true);    //Selected(True) for cbSubscribe
                } else {
                    WFMPreferencesUtils.getInstance(getActivity()).setNewsletterOptIn(edTwoStepUserEmailId.getText().toString(), false);
                }

                // In both branches the server opt-in flag for this email is stored as false.
                WFMPreferencesUtils.getInstance(getActivity()).setNewsletterOptInOnServer(edTwoStepUserEmailId.getText().toString(), false);

            } else {
                // Recomputes the same message that made strEmpty non-empty and shows it as a
                // toast.
                showToast(getFieldsEmpty(edTwoStepUserEmailId.getText().toString(),
                        edTwoStepDisplayName.getText().toString(),
                        edTwoStepUserFirstName.getText().toString(),
                        edTwoStepUserLastName.getText().toString()));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Manager, receiver and broadcast manager are created once per fragment instance, before
        // any view exists.
        jManager = new WFMJanRainManager(getActivity());
        twoStepTokenReceiver = new TwoStepAuthTokenReceiver();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        // Arguments are present when the fragment was built through newInstance.
        if(getArguments() != null){
            socialToken = getArguments().getString("social_token");

            displayName = getArguments().getString("displayName");
            userEmail = getArguments().getString("email");
            firstName = getArguments().getString("givenName");
            lastName = getArguments().getString("familyName");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wfmTwoStepDialogFragmentView = inflater.inflate(R.layout.fragment_new_twostep_confirmation_layout, container, false);
        edTwoStepUserFirstName = (EditText)wfmTwoStepDialogFragmentView.findViewById(R.id.first_name_et);
        edTwoStepUserLastName = (EditText)wfmTwoStepDialogFragmentView.findViewById(R.id.last_name_et);
        edTwoStepUserEmailId = (EditText)wfmTwoStepDialogFragmentView.findViewById(R.id.edUserEmailIdSignInView);
        edTwoStepDisplayName = (EditText)wfmTwoStepDialogFragmentView.findViewById(R.id.edDisplayNameView);

        mProgressBar = (ProgressBar) wfmTwoStepDialogFragmentView.findViewById(R.id.loading_spinner);

        // Header text is "CREATE ACCOUNT" on tablets and the shorter "CREATE" otherwise.
        if(getResources().getBoolean(R.bool.isTablet)){
            updateHeader(1, "CREATE ACCOUNT");
        } else {
            updateHeader(1, "CREATE");
        }

        mCBAcceptTCPrivacy = (CheckBox)wfmTwoStepDialogFragmentView.findViewById(R.id.cbCreateAccTermsViewExt);
        // Listener set here, but the button it toggles is assigned later in onActivityCreated.
        mCBAcceptTCPrivacy.setOnCheckedChangeListener(new AgreeTermsClickListener(this));

        return wfmTwoStepDialogFragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mLocalBroadcastManager.registerReceiver(twoStepTokenReceiver, new IntentFilter("BROADCAST_TWO_STEP_AUTH_RETRIEVE_SUCCESS_INTENT"));
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so the receiver pairs with the registration in onStart.
        mLocalBroadcastManager.unregisterReceiver(twoStepTokenReceiver);
        super.onStop();
    }

    private void showProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /** The terms phrase: shows the terms of use. */
    private static class TermsClickableSpan extends ClickableSpan {

        /**
         * Static nested span with an explicit fragment reference; onClick opens the terms screen
         * through the fragment.
         */
        private final WFMTwoStepSignInDialogFragment mFragment;

        TermsClickableSpan(WFMTwoStepSignInDialogFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View widget) {
            // Opens WFMTermsConditionsFragment in the content layout.
            mFragment.showFrameInContentLayout(new WFMTermsConditionsFragment(), "Terms & Conditions");
        }
    }

    /** The privacy phrase: shows the privacy policy. */
    private static class PrivacyClickableSpan extends ClickableSpan {

        private final WFMTwoStepSignInDialogFragment mFragment;

        PrivacyClickableSpan(WFMTwoStepSignInDialogFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View widget) {
            // Opens WFMPrivacyFragment in the content layout.
            mFragment.showFrameInContentLayout(new WFMPrivacyFragment(), "PRIVACY POLICY");
        }
    }

    /** The account can be created only with the terms and the privacy policy accepted. */
    private static class AgreeTermsClickListener implements CompoundButton.OnCheckedChangeListener {

        private final WFMTwoStepSignInDialogFragment mFragment;

        AgreeTermsClickListener(WFMTwoStepSignInDialogFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A change before onActivityCreated has assigned the button is ignored.
            if (mFragment.mBtnCreateAccount != null) {
                // The button follows the checkbox: enabled while it is checked, disabled once it
                // is cleared.
                mFragment.mBtnCreateAccount.setEnabled(isChecked);
            }
        }
    }
}
