package com.landeza.wholefoodsmarket.application.model;

import java.util.List;

/**
 * class contains an array of WFMShoppinglist.
 */
public class WFMShoppingLists {

    //---------------------
    //JSON NODE ATTRIBUTES
    //---------------------
    /**
     * JID of the user to whom the shopping lists belongs to.
     */
    String jid;

    /**
     * email of the user to whom the shopping lists belongs to.
     */
    String email;

    /**
     * date on which shopping list was last updated.
     */
    String modified_at;

    /**
     * Gtid of the user to whom the shopping list belongs to.
     */
    String gt_id;
    /**
     * the discount applied on the item in the shopping list.
     */
    String discount;
    /**
     *  id of the shoppingLists.
     */
    String _id;
    /**
     * array of shopping lists.
     */
    List<WFMShoppingList> lists;
    /**
     *  version.
     */
    String __v;

    /**
     * gets the discount on the shopping list item.
     *
     * @return
     *      discount.
     */
    public String getDiscount() {
        // The discount is kept as a string, so nothing here checks or parses it as a number.
        return discount;
    }

    /**
     * sets the discount for the shopping list item.
     *
     * @param discount
     *      discount on the item.
     */
    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /**
     * email of the user to whom the shopping list belongs to.
     *
     * @return
     *      email.
     */
    public String getEmail() {
        return email;
    }

    /**
     * sets the email of the user to whom the shopping list belong to.
     *
     * @param email
     *      email of user.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * date on which the shopping list was last modified.
     *
     * @return
     *      modified date.
     */
    public String getModified_at() {
        return modified_at;
    }

    /**
     * date on which the shopping list was last modified.
     *
     * @param modified_at
     *      modified date.
     */
    public void setModified_at(String modified_at) {
        this.modified_at = modified_at;
    }

    /**
     * returns an array of shopping list items.
     *
     * @return
     *      array of shopping list items.
     */
    public List<WFMShoppingList> getLists() {
        // Returns the stored list itself, not a copy, so changes made by the caller change this
        // object.
        return lists;
    }

    /**
     * sets the version.
     *
     * @param __v
     *      version
     */
    public void set__v(String __v) {
        // The version is kept as a string and is not checked or incremented here.
        this.__v = __v;
    }

    /**
     * returns the version.
     * @return
     *      version
     */
    public String get__v() {
        return __v;
    }

    /**
     * sets the shopping list id.
     *
     * @param _id
     *      id of shopping list.
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     *
     * @return
     *      shopping list id.
     */
    public String get_id() {
        return _id;
    }

    /**
     * sets the jid to which shopping list belong to.
     * @param jid
     *      jid.
     */
    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     *
     * returns the jid.
     *
     * @return
     *      jid
     */
    public String getJid() {
        return jid;
    }

    /**
     * sets the gtid to which the shopping list belongs to.
     * @param gt_id
     *      gtid.
     */
    public void setGt_id(String gt_id) {
        this.gt_id = gt_id;
    }

    /**
     * gets the gtid which the shopping list belongs to.
     * @return
     *      gtid.
     */
    public String getGt_id() {
        return gt_id;
    }

    /**
     * sets the shopping list.
     *
     * @param lists
     *      shopping list.
     */
    public void setLists(List<WFMShoppingList> lists) {
        // Keeps the caller's list by reference, and null is accepted.
        this.lists = lists;
    }
}
