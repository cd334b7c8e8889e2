package com.landeza.wholefoodsmarket.application.model;

/**
 * Value object for a single favorite recipe on SAGE
 */
public class WFMFavoriteRecipeSageVO {

    /**
     * The no-argument constructor leaves both fields null until they are assigned.
     */
    public WFMFavoriteRecipeSageVO() {
    }

    /**
     * The first argument is stored as the recipe and the second as the note, in that order.
     */
    public WFMFavoriteRecipeSageVO(String id, String nodes) {
        recipe = id;
        note = nodes;
    }

    /**
     * The recipe attribute from the Tastebook response.
     */
    public String recipe;
    /**
     * The note associated with the recipe received from Tastebook.
     */
    public String note;
}
