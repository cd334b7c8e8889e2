/*
 * An immutable value whose three public final fields are set once by the constructor.
 */
package com.landeza.wholefoodsmarket.application.customviews;

import java.io.Serializable;

/**
 * One recipe category tile of the recipe home grid: the index of its art in
 * {@code recipe_landing_drawables_array}, its title and the id of its category across all pages.
 * Travels in the grid fragment's arguments, hence serializable.
 */
public class WFMRecipeGridItem implements Serializable {

    /**
     * A fixed value, so a tile serialized in saved arguments still reads back after the class is
     * rebuilt.
     */
    private static final long serialVersionUID = 1L;

    public final int drawablePosition;
    public final String title;
    public final int groupId;

    public WFMRecipeGridItem(int drawablePosition, String title, int groupId) {
        this.drawablePosition = drawablePosition;
        this.title = title;
        this.groupId = groupId;
    }
}
