package com.landeza.wholefoodsmarket.application.model;

import java.util.List;

/**
 * VO class for array of all shopping lists.
 */
public class WFMShoppingListArray {

    //---------------------
    //JSON NODE ATTRIBUTES
    //---------------------
    /**
     * List of shopping lists in the array.
     */
    public List<WFMShoppingList> lists;
}
