/*
 * Shows the screen where the user accepts the terms and the privacy policy. Two phrases inside the
 * main text become links, and the agree button records acceptance. onCreateView inflates the
 * layout, hides the main activity's header, wires the agree button and attaches a clickable span
 * to each phrase. onResume gives the root view focus so that the back-key listener receives key
 * events. Each nested listener holds the fragment and calls its base-class navigation helpers.
 * Agreeing saves today's date and returns to home, while back closes the activity.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.activities.WFMMainActivity;
import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import android.view.KeyEvent;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;

public class WFMAcceptTermsPoliciesFragment extends WFMBaseFragment {
    WFMPreferencesUtils mWfmPreferencesUtils;
    private View mView;
    WFMCouponFTUEFragment mFTUEFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Fetched before anything else because the agree listener reads this helper through the
    	// fragment when the button is tapped.
    	mWfmPreferencesUtils = WFMPreferencesUtils.getInstance(getActivity());
       
    	try {
    		mView = inflater.inflate(R.layout.agree_terms_policies, container, false);
        } catch (InflateException ex) {
            // A failed inflation returns null before the header is hidden or any listener is
            // wired.
            return null;
        }
    	// The header stays hidden while this screen shows; only the agree listener turns it back
    	// on.
    	if(getActivity() instanceof WFMMainActivity)
    		((WFMMainActivity) getActivity()).hideHeader(true);
    	
    	TextView agreeTv = (TextView)mView.findViewById(R.id.agree_terms_policies_agree_button_tv);
    	agreeTv.setOnClickListener(new AgreeTermsClickListener(this));
    	
    	TextView mainTv = (TextView)mView.findViewById(R.id.agree_terms_policies_main_tv);
    	String specialString = getString(R.string.agreeterms_terms_conditions_phrase);
    	String specialPrivacyString = getString(R.string.agreeterms_privacy_policy_phrase);
    	String fullText = mainTv.getText().toString();
    	int startIndex = fullText.indexOf(specialString);
    	int startIndexPrivacy = fullText.indexOf(specialPrivacyString);
    	
		// If either phrase is missing, no span is attached to either phrase, but the agree button
		// still works.
		if(startIndex == -1 || startIndexPrivacy == -1)
			return mView;
		
		// Setting the text again with the SPANNABLE buffer type makes getText return a Spannable,
		// which the cast below depends on.
		mainTv.setText(fullText, TextView.BufferType.SPANNABLE);
		
		// Without LinkMovementMethod, touches never reach the ClickableSpans.
		mainTv.setMovementMethod(LinkMovementMethod.getInstance());

		Spannable s = (Spannable) mainTv.getText();
		ClickableSpan termsAndConditionsService = new TermsLinkSpan(this);
		
		ClickableSpan privacyPolicyService = new PrivacyLinkSpan(this);
        // The end index is exclusive, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the link.
        s.setSpan(termsAndConditionsService, startIndex, (startIndex + specialString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.setSpan(privacyPolicyService, startIndexPrivacy, (startIndexPrivacy + specialPrivacyString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return mView;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The view must be focusable in touch mode and hold focus, or the key listener set below
    	// never receives the back key.
    	mView.setFocusableInTouchMode(true);
    	mView.requestFocus();
    	mView.setOnKeyListener(new BackKeyListener(this));
    }

    /**
     * Agree: today becomes the date the user accepted the terms and the privacy policy (kept under
     * the user's id until they reach the server), the header comes back and home shows.
     */
    private static class AgreeTermsClickListener implements View.OnClickListener {

        private final WFMAcceptTermsPoliciesFragment mFragment;

        AgreeTermsClickListener(WFMAcceptTermsPoliciesFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View v) {
            String today = WFMUtils.getFormatedDateToday();
            // The same date fills both entries, one for the terms and one for the privacy policy,
            // stored under the converted user id.
            mFragment.mWfmPreferencesUtils.saveAcceptedDates(new String[] {today, today},
                    mFragment.mWfmPreferencesUtils.getConvertedJanRainId());
            if (mFragment.getActivity() instanceof WFMMainActivity) {
                ((WFMMainActivity) mFragment.getActivity()).hideHeader(false);
            }
            mFragment.showHomeFragment();
        }
    }

    /** The terms phrase: shows the terms of use. */
    private static class TermsLinkSpan extends ClickableSpan {

        private final WFMAcceptTermsPoliciesFragment mFragment;

        TermsLinkSpan(WFMAcceptTermsPoliciesFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View widget) {
            // The second argument is the title string passed to the base-class helper along with
            // the new fragment.
            mFragment.showFrameInContentLayout(new WFMTermsConditionsFragment(), "Terms & Conditions");
        }
    }

    /** The privacy phrase: shows the privacy policy. */
    private static class PrivacyLinkSpan extends ClickableSpan {

        private final WFMAcceptTermsPoliciesFragment mFragment;

        PrivacyLinkSpan(WFMAcceptTermsPoliciesFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onClick(View widget) {
            mFragment.showFrameInContentLayout(new WFMPrivacyFragment(), "PRIVACY POLICY");
        }
    }

    /**
     * Back without agreeing leaves the app: the screen behind needs the latest terms accepted.
     */
    private static class BackKeyListener implements View.OnKeyListener {

        private final WFMAcceptTermsPoliciesFragment mFragment;

        BackKeyListener(WFMAcceptTermsPoliciesFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning false for other keys leaves them to default handling.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // The activity is finished only on ACTION_UP. ACTION_DOWN is still consumed, so the
            // default back handling never runs. The null check covers a fragment no longer
            // attached.
            if (event.getAction() == KeyEvent.ACTION_UP && mFragment.getActivity() != null) {
                mFragment.getActivity().finish();
            }
            return true;
        }
    }
}
