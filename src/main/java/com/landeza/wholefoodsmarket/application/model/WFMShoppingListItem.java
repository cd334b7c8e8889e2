package com.landeza.wholefoodsmarket.application.model;

/**
 * holds the items to be shopped in a shopping list.
 */
public class WFMShoppingListItem {

    //---------------------
    //JSON NODE ATTRIBUTES
    //---------------------
    /**
     * Unique id of the item in shopping list.
     */
    String _id;
    /**
     * Name of the item in the shopping list.
     */
    String name;
    /**
     * Date of creation of this item in shopping list.
     */
    String created_at;
    /**
     * Date on which this item in shopping list is last updated.
     */
    String updated_at;
    /**
     * Defines whether this item in the shopping list is purchased.
     */
    boolean purchased;

    /**
     * Name of the item in shopping list
     *
     * @return
     *      name.
     *
     */
    public String getName() {
        // The fields are package-private, so anything in this package can change them without the
        // setters.
        return name;
    }

    /**
     * Unique id of the shopping item.
     *
     * @param set_id
     *      unique id.
     */
    public void set_id(String set_id) {
        // The method name keeps the underscore of the JSON key _id, so any name mapping between
        // them depends on that spelling.
        this._id = set_id;
    }

    /**
     *
     * @return
     *      unique id.
     */
    public String get_id() {
        return _id;
    }

    /**
     * sets the name of the item in the shopping list.
     *
     * @param name
     *      item name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * date on which the item is added to the shopping list.
     *
     * @return
     *      created date.
     */
    public String getCreated_at() {
        return created_at;
    }

    /**
     * sets the created date.
     *
     * @param created_at
     *          created date.
     */
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * sets the updated date of the item in shopping list.
     *
     * @param updated_at
     *      updated date.
     */
    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * returns the last updated date of the item in shopping list.
     *
     * @return
     *     updated date.
     */
    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * is item marked as purchased or not in the shopping list.
     *
     * @param purchased
     *      true / false
     */
    public void setPurchased(boolean purchased) {
        // Defaults to false, so an item counts as not purchased until set.
        this.purchased = purchased;
    }

    /**
     * returns whether item is purchased.
     *
     * @return
     *      true/false.
     */
    public boolean getPurchased() {
        // Named getPurchased rather than isPurchased, so bean tools that expect the is prefix for
        // booleans may not find it.
        return purchased;
    }
}
