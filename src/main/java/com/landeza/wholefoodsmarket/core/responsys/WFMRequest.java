/*
 * Mutable holder for one outgoing call: a body, session ids, header values, an access token and
 * status fields. Every string starts empty rather than null and the flag starts false, so a fresh
 * instance's getters return those defaults. Setters store any value, null included, with no
 * checks.
 */
package com.landeza.wholefoodsmarket.core.responsys;

public class WFMRequest {
    /**
     * Class member variables
     */
    private String strEmailAddress = "";
    private String strRawResponse = "";
    private String strMessage = "";
    private String strFault = "";
    private String strContentType = "";
    private String strSessionId = "";
    private String strJsessionsId = "";
    private String strBIGipServerapigee = "";
    private String strStatus = "";
    /**
     * Boxed Boolean, so setIsMemberAlreadyExists(null) is accepted and the getter then returns
     * null; unboxing that result into a boolean would throw a NullPointerException.
     */
    private Boolean isMemberAlreadyExists = false;
    /**
     * Paired with setAccess_token and getStrAccess_token, whose names do not follow the setStr
     * pattern of the other fields.
     */
    private String strAccess_token="";
    /**
     * WFMResponsysHttpClient fills only this body and the jsession id before handing the request
     * to a WFMRestAsyncTask. doLogin passes a fresh instance, so for login every field is still at
     * its default.
     */
    private String strBody = "";

    /**
     * The field initializers already set every default, so this constructor has nothing to do.
     */
    public WFMRequest(){

    }
    public Boolean getIsMemberAlreadyExists() {
        return isMemberAlreadyExists;
    }

    public String getStrAccess_token() {
        return strAccess_token;
    }

    public String getStrBIGipServerapigee() {
        return strBIGipServerapigee;
    }

    public String getStrBody() {
        return strBody;
    }

    public String getStrContentType() {
        return strContentType;
    }

    public String getStrEmailAddress() {
        return strEmailAddress;
    }

    public String getStrFault() {
        return strFault;
    }

    public String getStrJsessionsId() {
        return strJsessionsId;
    }

    public String getStrMessage() {
        return strMessage;
    }

    public String getStrRawResponse() {
        return strRawResponse;
    }

    public String getStrSessionId() {
        return strSessionId;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setAccess_token(String strAccess_token) {
        this.strAccess_token = strAccess_token;
    }

    public void setIsMemberAlreadyExists(Boolean isMemberAlreadyExists) {
        this.isMemberAlreadyExists = isMemberAlreadyExists;
    }

    public void setStrBIGipServerapigee(String strBIGipServerapigee) {
        this.strBIGipServerapigee = strBIGipServerapigee;
    }

    public void setStrBody(String strBody) {
        this.strBody = strBody;
    }

    public void setStrContentType(String strContentType) {
        this.strContentType = strContentType;
    }

    public void setStrEmailAddress(String strEmailAddress) {
        this.strEmailAddress = strEmailAddress;
    }

    public void setStrFault(String strFault) {
        this.strFault = strFault;
    }

    public void setStrJsessionsId(String strJsessionsId) {
        this.strJsessionsId = strJsessionsId;
    }

    public void setStrMessage(String strMessage) {
        this.strMessage = strMessage;
    }

    public void setStrRawResponse(String strRawResponse) {
        this.strRawResponse = strRawResponse;
    }

    public void setStrSessionId(String strSessionId) {
        this.strSessionId = strSessionId;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }
}
