package com.landeza.wholefoodsmarket.core.responsys;

import android.content.Context;
import android.text.TextUtils;

/**
 * Helper class which takes care of login/merge/verify/trigger email calls
 *
 */
public class WFMResponsysHttpClient {

    /**
     * WFM Welcome Email Style Value
     */
    public static final String TRIGGER_EMAIL_SOAP_ACTION = "Welcome_2013_with_Store";
    /**
     * WFM Welcome Email Folder name
     */
    public static final String TRIGGER_EMAIL_FOLDER_NAME = "Welcome_2013_Post_Acquisition";
    /**
     * WFM SOAPENVELOPE HEADER
     */
    public static final String SOAP_ENV_HEADER = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:ws.rsys.com\"><soapenv:Header><urn:SessionHeader><urn:sessionId>";
    /**
     * WFM Login SOAPACTION Header value
     */
    public static final String LOGIN_SOAP_ACTION = "Login";
    /**
     * WFM retrieveListMembers SOAPACTION Header value
     */
    public static final String RETRIEVE_LIST_SOAPACTION = "retrieveListMembers";
    /**
     * WFM mergeListMembersRIID SOAPACTION Header value
     */
    public static final String MERGE_LIST_SOAPACTION = "mergeListMembersRIID";
    /**
     * WFM Response SoapAction header value
     */
    public static final String SOAPACTION = "SoapAction";
    /**
     * WFM Response Cookie Header value
     */
    public static final String COOKIE = "Cookie";
    /**
     * WFM Content Type value
     */
    public static final String CONTENT_TYPE_XML = "application/xml;charset=UTF-8";
    /**
     * WFM SOAPEnvelope Conetnt Type Header value
     */
    public static final String CONTENT_TYPE = "Content-Type";

    /**
     * Class member variable
     */
    private Context mContext;


    /**
     * Constructor
     *
     * @param context
     */
    public WFMResponsysHttpClient(Context context) {
        mContext = context;
    }

    /**
     * Escapes a value for use as XML text content; null stays null
     */
    private static String escapeXml(String value) {
        // Escapes the characters that would break the envelope, such as & and <, before the email
        // is placed in XML text.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Make first leg/step of the service i.e login
     *
     * @param accessToken
     * @param wfmStartDelegate
     */
    public void doLogin(String accessToken, WFMDelegate wfmStartDelegate) {

        // A blank request: login sends no body or session, only the action name and token.
        WFMRestAsyncTask myServerRequest = new WFMRestAsyncTask(new WFMRequest(), wfmStartDelegate);
        // Argument order is fixed: the action name comes first and selects the call, the access
        // token second.
        myServerRequest.execute(LOGIN_SOAP_ACTION, accessToken);
    }


    /**
     * Make second leg of the service or last leg of the service  i.e logout
     *
     * @param sessionId
     * @param jSessionId
     * @param emailAddress
     * @param wfmLogoutDelegate
     * @param accessToken
     */
    public void doLogout(String sessionId, String jSessionId, String emailAddress, String accessToken,
                         WFMDelegate wfmLogoutDelegate) {

        /**
         * Format soap request
         */
        String strBody = SOAP_ENV_HEADER + sessionId + "</urn:sessionId></urn:SessionHeader></soapenv:Header><soapenv:Body><urn:logout/></soapenv:Body></soapenv:Envelope>";
        WFMRequest logOutRequest = new WFMRequest();
        // The JSESSION id is carried separately so the task can send it as a cookie and keep the
        // same server session.
        logOutRequest.setStrJsessionsId(jSessionId);
        logOutRequest.setStrBody(strBody);

        WFMRestAsyncTask myServerRequest = new WFMRestAsyncTask(logOutRequest,wfmLogoutDelegate);
        myServerRequest.execute(WFMResponsysConstants.LOG_OUT_SOAP_ACTION, accessToken);

    }

    /**
     * Make second leg of the service /fourth leg of the service i.e merging
     *
     * @param sessionId
     * @param jSessionId
     * @param emailAddress
     * @param accessToken
     */
    public void domergeListMemberForEmail(String sessionId, String jSessionId, String emailAddress,
                                         String accessToken, boolean updateIsRequired, WFMDelegate mergeListDelegate) {

        // The first field value is the email with special characters stripped, used as
        // CUSTOMER_ID_; the second is the escaped raw email. With updateIsRequired true an
        // existing match is left as is (NO_UPDATE); with false it is overwritten (REPLACE_ALL).
        // Rows match on EMAIL_ADDRESS_ and are inserted when missing.
        String strRequestJson = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:ws.rsys.com\"><soapenv:Header><urn:SessionHeader><urn:sessionId>" + sessionId + "</urn:sessionId></urn:SessionHeader></soapenv:Header><soapenv:Body><urn:mergeListMembersRIID><urn:list><urn:folderName>!MasterData</urn:folderName><urn:objectName>CONTACTS_LIST</urn:objectName></urn:list><urn:recordData><!--1 or more repetitions:--><urn:fieldNames>CUSTOMER_ID_</urn:fieldNames><urn:fieldNames>EMAIL_ADDRESS_</urn:fieldNames><urn:fieldNames>PROMO</urn:fieldNames><urn:fieldNames>RECIPES</urn:fieldNames><urn:fieldNames>EMAIL_FORMAT_</urn:fieldNames><urn:fieldNames>EMAIL_PERMISSION_STATUS_</urn:fieldNames><!--1 or more repetitions:--><urn:records><!--1 or more repetitions:--><urn:fieldValues>" + WFMResponsysUtils.stripSpecialCharacters(emailAddress) + "</urn:fieldValues><urn:fieldValues>" + escapeXml(emailAddress) + "</urn:fieldValues><urn:fieldValues>RECIPE_APP</urn:fieldValues><urn:fieldValues>1</urn:fieldValues><urn:fieldValues>HTML</urn:fieldValues><urn:fieldValues>OPTIN</urn:fieldValues></urn:records></urn:recordData><urn:mergeRule><urn:insertOnNoMatch>true</urn:insertOnNoMatch><urn:updateOnMatch>" + (updateIsRequired ? "NO_UPDATE" : "REPLACE_ALL") + "</urn:updateOnMatch><urn:matchColumnName1>EMAIL_ADDRESS_</urn:matchColumnName1><urn:matchColumnName2></urn:matchColumnName2><urn:matchColumnName3></urn:matchColumnName3><urn:matchOperator>NONE</urn:matchOperator><urn:optinValue>I</urn:optinValue><urn:optoutValue>O</urn:optoutValue><urn:htmlValue>HTML</urn:htmlValue><urn:textValue>TEXT</urn:textValue><urn:rejectRecordIfChannelEmpty>E</urn:rejectRecordIfChannelEmpty><urn:defaultPermissionStatus>OPTIN</urn:defaultPermissionStatus></urn:mergeRule></urn:mergeListMembersRIID></soapenv:Body></soapenv:Envelope>";
        WFMRequest postRequest = new WFMRequest();
        postRequest.setStrBody(strRequestJson);
        postRequest.setStrJsessionsId(jSessionId);
        WFMRestAsyncTask myServerRequest = new WFMRestAsyncTask(postRequest, mergeListDelegate);
        myServerRequest.execute(MERGE_LIST_SOAPACTION, accessToken);
    }

    /**
     * Make second leg of the service /fourth leg of the service i.e retrieving members
     *
     * @param sessionId
     * @param jSessionId
     * @param emailAddress
     * @param accessToken
     * @param retrieveMembersDelegate
     */
    public void doRetrieveListMembers(String sessionId, String jSessionId, String emailAddress,
                                     String accessToken, WFMDelegate retrieveMembersDelegate) {


        // Looks the member up by email address alone; the email is escaped to keep the envelope
        // well formed.
        String strRequestJson = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:ws.rsys.com\"><soapenv:Header><urn:SessionHeader><urn:sessionId>" + sessionId + "</urn:sessionId></urn:SessionHeader></soapenv:Header><soapenv:Body><urn:retrieveListMembers><urn:list><urn:folderName>!MasterData</urn:folderName><urn:objectName>CONTACTS_LIST</urn:objectName></urn:list><urn:queryColumn>EMAIL_ADDRESS</urn:queryColumn><!--1 or more repetitions:--><urn:fieldList>EMAIL_ADDRESS_</urn:fieldList><!--1 or more repetitions:--><urn:idsToRetrieve>" + escapeXml(emailAddress) + "</urn:idsToRetrieve></urn:retrieveListMembers></soapenv:Body></soapenv:Envelope>";
        WFMRequest postRequest = new WFMRequest();
        postRequest.setStrBody(strRequestJson);
        postRequest.setStrJsessionsId(jSessionId);
        WFMRestAsyncTask myServerRequest = new WFMRestAsyncTask(postRequest, retrieveMembersDelegate);
        myServerRequest.execute(RETRIEVE_LIST_SOAPACTION, accessToken);

    }

    /**
     * Make second leg of the service /fourth leg of the service i.e triggering Emails
     *
     * @param sessionId
     * @param jSessionId
     * @param emailAddress
     * @param recepId
     * @param accessToken
     * @param wfmTriggerDelegate
     */
    public void triggerEmailForEmail(String sessionId, String jSessionId, String emailAddress,
                                    String recepId, String accessToken, WFMDelegate wfmTriggerDelegate, String accessToken2) {

        // recepId is inserted without escaping and should be the recipient id parsed from an
        // earlier response; customerId uses the same stripped email as the merge, so both calls
        // refer to one contact.
        String strBody = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:ws.rsys.com\"><soapenv:Header><urn:SessionHeader><urn:sessionId>" + sessionId + "</urn:sessionId></urn:SessionHeader></soapenv:Header><soapenv:Body><urn:triggerCampaignMessage><urn:campaign><urn:folderName>Welcome_2013_Post_Acquisition</urn:folderName><urn:objectName>Welcome_2013_with_Store</urn:objectName></urn:campaign><!--1 or more repetitions:--><urn:recipientData><urn:recipient><urn:listName><urn:folderName>!MasterData</urn:folderName><urn:objectName>CONTACTS_LIST</urn:objectName></urn:listName><urn:recipientId>" + recepId + "</urn:recipientId><urn:customerId>" + WFMResponsysUtils.stripSpecialCharacters(emailAddress) + "</urn:customerId><urn:emailAddress>" + escapeXml(emailAddress) + "</urn:emailAddress><urn:mobileNumber></urn:mobileNumber><urn:emailFormat>HTML_FORMAT</urn:emailFormat></urn:recipient><!--1 or more repetitions:--><urn:optionalData><urn:name>?</urn:name><urn:value>?</urn:value></urn:optionalData></urn:recipientData></urn:triggerCampaignMessage></soapenv:Body></soapenv:Envelope>";
        WFMRequest postRequest = new WFMRequest();
        postRequest.setStrBody(strBody);
        postRequest.setStrJsessionsId(jSessionId);
        WFMRestAsyncTask myServerRequest = new WFMRestAsyncTask(postRequest, wfmTriggerDelegate);
        // The action passed is the welcome campaign name, not the generic trigger action constant.
        myServerRequest.execute(TRIGGER_EMAIL_SOAP_ACTION, accessToken2);
    }


}
