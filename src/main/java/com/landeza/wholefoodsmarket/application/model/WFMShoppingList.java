/*
 * The field names mirror the service's JSON keys, underscores included, and the getters keep those
 * spellings. There are no setters, so the values come only from whatever fills the package-private
 * fields.
 */
package com.landeza.wholefoodsmarket.application.model;

import java.util.List;

/**
 * One shopping list as the shopping list service sends it: its id, its name, when it was made and
 * the items on it.
 */
public class WFMShoppingList {

    //---------------------
    //JSON NODE ATTRIBUTES
    //---------------------
    /**
     * Unique id of the shopping list on the service.
     */
    String _id;
    /**
     * Name the user gave the list.
     */
    String name;
    /**
     * Date of creation of the list.
     */
    String created_at;
    /**
     * Items on the list.
     */
    List<WFMShoppingListItem> items;

    /**
     * @return
     *      unique id of the list.
     */
    public String get_id() {
        return _id;
    }

    /**
     * @return
     *      name of the list.
     */
    public String getName() {
        return name;
    }

    /**
     * @return
     *      created date.
     */
    public String getCreated_at() {
        // Returned as the service's text; nothing here parses it into a date.
        return created_at;
    }

    /**
     * @return
     *      items on the list; null when the service sent none.
     */
    public List<WFMShoppingListItem> getItems() {
        return items;
    }
}
