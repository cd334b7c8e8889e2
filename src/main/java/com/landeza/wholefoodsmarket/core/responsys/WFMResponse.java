/*
 * Mutable result of one call, handed to a WFMDelegate's onSuccess or onFailure. The constructor
 * sets every string to empty and the flag to false, so readers can call contains on a value or log
 * it without a null check unless a setter stored null. In WFMResponsysInvoker, the delegates read
 * the session ids after login and test the raw response for RECORD_NOT_FOUND after the lookup.
 * After the merge they parse the recipient id from the raw response, and on logout they log the
 * status.
 */
package com.landeza.wholefoodsmarket.core.responsys;

public class WFMResponse {

    private String strEmailAddress;
    /**
     * The lookup delegate treats a reply without RECORD_NOT_FOUND as an existing member. An empty
     * raw response therefore counts as found and leads to a merge with NO_UPDATE.
     */
    private String strRawResponse;
    private String strMessage;
    private String strFault;
    private String strContentType;
    private String strSessionId;
    private String strJsessionsId;
    private String strBIGipServerapigee;
    private String strStatus;
    /**
     * Boxed Boolean: a null passed to the setter comes back from the getter as null, and unboxing
     * it would throw.
     */
    private Boolean isMemberAlreadyExists;
    /**
     * The merge delegate gets its recipient id by running parseRecepId on the raw response, not
     * from this field.
     */
    private String recepId;

    public WFMResponse() {
        strEmailAddress = "";
        strRawResponse = "";
        strMessage = "";
        strFault = "";
        strContentType = "";
        strSessionId = "";
        strJsessionsId = "";
        strBIGipServerapigee = "";
        strStatus = "";
        isMemberAlreadyExists = false;
        recepId = "";
    }

    public Boolean getIsMemberAlreadyExists() {
        return isMemberAlreadyExists;
    }

    public String getRecepId() {
        return recepId;
    }

    public String getStrBIGipServerapigee() {
        return strBIGipServerapigee;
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

    public void setIsMemberAlreadyExists(Boolean isMemberAlreadyExists) {
        this.isMemberAlreadyExists = isMemberAlreadyExists;
    }

    public void setRecepId(String recepId) {
        this.recepId = recepId;
    }

    public void setStrBIGipServerapigee(String strBIGipServerapigee) {
        this.strBIGipServerapigee = strBIGipServerapigee;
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
