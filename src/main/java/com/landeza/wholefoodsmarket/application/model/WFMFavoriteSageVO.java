package com.landeza.wholefoodsmarket.application.model;

import java.util.List;

/**
 * Represents all recipes marked as favorite by the user on SAGE
 */
public class WFMFavoriteSageVO {

    /**
     * Constructs an empty object of this class
     */
    public WFMFavoriteSageVO() {

    }

    /**
     * Constructor that accepts a list of WFMFavoriteRecipeSageVO object
     *
     * @param lists a list of WFMFavoriteRecipeSageVO object
     */
    public WFMFavoriteSageVO(List<WFMFavoriteRecipeSageVO> lists) {
        // The list is kept by reference, so later changes by the caller show up here; passing null
        // leaves recipes null.
        recipes = lists;
    }

    /**
     * List of all recipes marked as favorite by user on tastebook
     */
    public List<WFMFavoriteRecipeSageVO> recipes;
}
