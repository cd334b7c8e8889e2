/*
 * Callback through which other screens add items to the user's shopping list. The one-item form
 * wraps its item in a list.
 */
package com.landeza.wholefoodsmarket.core.common;

import java.util.Collections;
import java.util.List;

/**
 * Implemented by the screen that keeps the shopping list: items (names or product codes) are
 * added to the user's list.
 */
public interface IWFMShoppingListAdd {

    void addToShoppingList(List<String> items);

    /** Adds one item. */
    default void addItemToShoppingList(String item) {
        // singletonList is immutable, so implementations must not add to or remove from the list
        // they receive.
        addToShoppingList(Collections.singletonList(item));
    }
}
