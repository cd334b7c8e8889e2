package com.landeza.wholefoodsmarket.core.responsys;

/**
 * Utility class which holds the responsys constants
 */
public class WFMResponsysConstants {

    /**
     * WFM Base URL
     */
    public static final String WFM_BASE_URL = "https://api.grocer.example";
    /**
     * WFM Base path
     */
    public static final String WFM_BASE_PATH = "/webservices/services/ResponsysWSService";
    /**
     * WFM SOAP ENVELOPE HEADER
     */
    public static final String SOAP_ENV_HEADER = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:ws.rsys.com\"><soapenv:Header><urn:SessionHeader><urn:sessionId>";
    /**
     * WFM SOAPENVELOPE FOOTER
     */
    public static final String SOAP_ENV_FOOTER = "</soapenv:Header><soapenv:Body><urn:logout/></soapenv:Body></soapenv:Envelope>";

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
     * WFM record not found value
     */
    public static final String RECORD_NOT_FOUND = "RECORD_NOT_FOUND";
    /**
     * WFM Trigger Email SOAPACTION Header value
     */
    public static final String TRIGGER_EMIAL_SOAPACTION = "triggerCampaignMessage";
    /**
     * WFM Logout SOAP Action header value
     */
    public static final String LOG_OUT_SOAPACTION = "SoapAction";
    /**
     * WFM Logout SOAP value
     */
    public static final String LOG_OUT_SOAP_ACTION = "logout";
    /**
     * WFM Response SoapAction header value
     */
    public static final String SOAPACTION = "SoapAction";
    /**
     * WFM Welcome Email Recepient contact list value
     */
    public static final String CONTACT_LIST = "CONTACT_LIST_TEST";
    /**
     * WFM Welcome Email Style Value
     */
    public static final String WELCOME_EMAIL_STYLE = "Welcome_2013_with_Store";

    /**
     * WFM Thank you Email Style Value
     */
    public static final String THANKYOU_EMAIL_STYLE = "Thanks_Mobile_App_Existing_Subscriber";
    /**
     * WFM Content Type value
     */
    public static final String CONTENT_TYPE_XML = "application/xml;charset=UTF-8";
    /**
     * WFM SOAPEnvelope Conetnt Type Header value
     */
    public static final String CONTENT_TYPE = "Content-Type";
    /**
     * WFM ACCESS TOKEN HEADER KEY
     */
    public static final String ACCESS_TOKEN = "access_token";

    /**
     * WFM COOKIE HEADER KEY
     */
    public static final String COOKIE = "Set-Cookie";

    /**
     * WFM INVALID ACCESS TOKEN message
     */
    public static final String INVALID_ACCESS_TOKEN = "invalid_token";

    /**
     * WFM ACCESS TOKEN EXPIRED message
     */
    public static final String ACCESS_TOKEN_EXPIRED = "Access Token expired";
}
