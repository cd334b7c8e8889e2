package com.landeza.wholefoodsmarket.application.model;

/**
 * class represents status of delete shopping item list and shopping item.
 */
public class WFMShoppingListDeleteResponse {
    /**
     * status code of the response.
     */
    String status;
    /**
     * This is the message indicating 'OK' if request is successful.
     */
    String status_message;

    /**
     * This is the name of the deleted shopping list.
     */
    String deleted_list;

    /**
     * This is the name of the deleted shopping item.
     */
    String deleted_item;

    /**
     *
     * @return
     *      deleted item.
     */
    public String getDeleted_item() {
        // The fields have package access, so classes in this package can read and write them
        // without these accessors.
        return deleted_item;
    }

    /**
     *
     * @return
     *      deleted list.
     */
    public String getDeleted_list() {
        return deleted_list;
    }

    /**
     *
     * @return
     *      status
     */
    public String getStatus() {
        // Returns whatever status string was set or parsed; no particular values are checked here.
        return status;
    }

    /**
     * set the status in the shopping list delete response.
     *
     * @param status
     *      status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * get the status message of shopping list delete responsed.
     *
     * @return
     *      status message
     */
    public String getStatus_message() {
        return status_message;
    }

    /**
     * set the status message in the delete response.
     *
     * @param status_message
     *      status message
     */
    public void setStatus_message(String status_message) {
        this.status_message = status_message;
    }

    /**
     * set the deleted item name in the response.
     *
     * @param deleted_item
     *      name
     */
    public void setDeleted_item(String deleted_item) {
        // Only one of deleted_item and deleted_list may be filled, depending on what was deleted;
        // the other stays null.
        this.deleted_item = deleted_item;
    }

    /**
     * set the deleted list name in the response.
     * @param deleted_list
     *      deleted list name.
     */
    public void setDeleted_list(String deleted_list) {
        this.deleted_list = deleted_list;
    }
}
