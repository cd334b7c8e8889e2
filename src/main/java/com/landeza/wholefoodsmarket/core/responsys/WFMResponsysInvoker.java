package com.landeza.wholefoodsmarket.core.responsys;

import android.content.Context;
import android.util.Log;

import com.landeza.wholefoodsmarket.core.common.WFMPreferencesUtils;

import java.util.Map;

/**
 * Drives the Responsys sequence for one email address, keeping the session, cookie and token
 * between steps. Each step hands its result to a delegate that is given this invoker.
 */
public class WFMResponsysInvoker {

    /**
     * Class member variables
     */
    private final String TAG = WFMResponsysInvoker.class.getName();
    /**
     * Empty until the login delegate fills them; later calls rely on them being set first.
     */
    String sessionId = "";
    String jSessionId = "";
    String accessToken = "";
    String emailAddress = "";
    WFMResponsysHttpClient responsysHttpClient;
    Context mContext;

    /**
     * Constructor
     *
     * @param context
     * @param emailAddress
     */
    public WFMResponsysInvoker(Context context, String emailAddress) {
        responsysHttpClient = new WFMResponsysHttpClient(context);
        mContext = context;
        this.emailAddress = emailAddress;
    }

    /**
     * Login service and pass the control to the success/failure methods
     */
    private void login() {

        responsysHttpClient.doLogin(accessToken, new WFMLoginDelegate(this));
    }

    /**
     * Logout service and pass the control to the success/failure methods
     */
    final void logout() {

        responsysHttpClient.doLogout(sessionId, jSessionId, emailAddress, accessToken, new WFMLogoutDelegate(this));
    }

    /**
     * Merge user contact list service and pass the control to the success/failure methods
     */
    final void mergeExistingMembersList(boolean updateIsRequired) {
        responsysHttpClient.domergeListMemberForEmail(sessionId, jSessionId, emailAddress, accessToken, updateIsRequired, new WFMMergeMembersDelegate(this));
    }

    /**
     * Responsys response Parsing logic to extract recepient id
     *
     * @param xmlString
     * @return
     */
    final String parseRecepId(String xmlString) {

        String recepId = "";
        // A SOAP fault response never yields an id.
        if (xmlString.contains("faultstring") == false) {
            WFMParser myParser = new WFMParser(mContext);
            // Fields are read from the map that readXml returns.
            Map<String, String> responseMap = myParser.readXml(xmlString, "soapenv:Envelope");
            if (responseMap != null) {
                recepId = responseMap.get("recipientId");
            }
        }
        // Null, from a parse failure or a missing field, is turned into "" so callers get one "not
        // found" value.
        if (WFMResponsysUtils.isNullOrEmpty(recepId)) {
            recepId = "";
        }

        return recepId;
    }

    /**
     * Retrieve user contact list service and pass the control to the success/failure methods
     */
    final void retrieveListMembers() {

        responsysHttpClient.doRetrieveListMembers(sessionId, jSessionId, emailAddress, accessToken, new WFMRetrieveMembersDelegate(this));
    }

    /**
     * Trigger welcome Email service and pass the control to the success/failure methods
     */
    final void triggerEmailForMembers(String recepId, String memberEmail) {

        // Uses the email given by the caller, not the invoker's own, so a retrieved member's
        // address can be used.
        responsysHttpClient.triggerEmailForEmail(sessionId, jSessionId, memberEmail, recepId, accessToken, new WFMTriggerEmailDelegate(this), accessToken);
    }


    /**
     * Entry point of the service in main Thread
     */
    public void invokeResponsys() {
        // The token is read at call time, so each invocation uses the latest stored token.
        accessToken = WFMPreferencesUtils.getInstance(mContext).getToken();
        login();
    }




    /**
     * After the login: keeps the session and looks the member up.
     */
    static class WFMLoginDelegate implements WFMDelegate {
        private final WFMResponsysInvoker invoker;

        WFMLoginDelegate(WFMResponsysInvoker invoker) {
            this.invoker = invoker;
        }

        @Override
        public void onSuccess(WFMResponse response) {
            invoker.sessionId = response.getStrSessionId();
            invoker.jSessionId = response.getStrJsessionsId();
            invoker.retrieveListMembers();
        }

        @Override
        public void onFailure(WFMResponse response) {
            Log.e(invoker.TAG, "Responsys login failed: " + response.getStrMessage() + " " + response.getStrFault());
        }
    }

    /**
     * A step inside the session: a failure is logged and closes the session.
     */
    abstract static class SessionStepDelegate implements WFMDelegate {
        final WFMResponsysInvoker invoker;
        private final String stepName;

        SessionStepDelegate(WFMResponsysInvoker invoker, String stepName) {
            this.invoker = invoker;
            this.stepName = stepName;
        }

        @Override
        public void onFailure(WFMResponse response) {
            Log.e(invoker.TAG, "Responsys " + stepName + " failed: " + response.getStrMessage());
            invoker.logout();
        }
    }

    /**
     * After the lookup: merges the contact, leaving a found member as it is and adding a new one.
     */
    static class WFMRetrieveMembersDelegate extends SessionStepDelegate {
        WFMRetrieveMembersDelegate(WFMResponsysInvoker invoker) {
            super(invoker, "lookup");
        }

        @Override
        public void onSuccess(WFMResponse response) {
            boolean memberExists = !response.getStrRawResponse().contains(WFMResponsysConstants.RECORD_NOT_FOUND);
            invoker.mergeExistingMembersList(memberExists);
        }

        @Override
        public void onFailure(WFMResponse response) {
            // A lookup that reports the record as missing still means a new member to add.
            if (response.getStrRawResponse().contains(WFMResponsysConstants.RECORD_NOT_FOUND)) {
                invoker.mergeExistingMembersList(false);
            } else {
                super.onFailure(response);
            }
        }
    }

    /**
     * After the merge: sends the welcome email to the recipient the merge names, else logs out.
     */
    static class WFMMergeMembersDelegate extends SessionStepDelegate {
        WFMMergeMembersDelegate(WFMResponsysInvoker invoker) {
            super(invoker, "merge");
        }

        @Override
        public void onSuccess(WFMResponse response) {
            String recepId = invoker.parseRecepId(response.getStrRawResponse());
            if (recepId.isEmpty()) {
                invoker.logout();
            } else {
                invoker.triggerEmailForMembers(recepId, invoker.emailAddress);
            }
        }
    }

    /**
     * After the welcome email, sent or not: the session is closed.
     */
    static class WFMTriggerEmailDelegate extends SessionStepDelegate {
        WFMTriggerEmailDelegate(WFMResponsysInvoker invoker) {
            super(invoker, "welcome email");
        }

        @Override
        public void onSuccess(WFMResponse response) {
            Log.d(invoker.TAG, "Welcome email sent to " + invoker.emailAddress);
            invoker.logout();
        }
    }

    /**
     * The last step: the session is over either way, so it is forgotten.
     */
    static class WFMLogoutDelegate implements WFMDelegate {
        private final WFMResponsysInvoker invoker;

        WFMLogoutDelegate(WFMResponsysInvoker invoker) {
            this.invoker = invoker;
        }

        @Override
        public void onSuccess(WFMResponse response) {
            onFailure(response);
        }

        @Override
        public void onFailure(WFMResponse response) {
            Log.d(invoker.TAG, "Responsys session closed: " + response.getStrStatus());
            invoker.sessionId = "";
            invoker.jSessionId = "";
        }
    }
}
