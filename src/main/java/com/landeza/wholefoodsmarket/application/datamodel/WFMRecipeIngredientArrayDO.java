package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
 * Each row of this table belongs to a single recipe, keyed by recipeID.
 * The indexed ingredientArray column holds that recipe's ingredients as one string.
 */

@DatabaseTable
public class WFMRecipeIngredientArrayDO {

  public WFMRecipeIngredientArrayDO() {

    // ORMLite needs this
  }

  /**
   * Note the argument order: ingredients first, then recipeID.
   */
  public WFMRecipeIngredientArrayDO(String ingredientArray, String recipeID) {

    this.ingredientArray = ingredientArray;
    this.recipeID = recipeID;
  }

  /**
   * recipeID is the primary key, so a recipe has at most one row and saving again replaces the
   * stored string.
   */
  @DatabaseField(id = true)
  public String recipeID;

  /**
   * The whole ingredient string is indexed, so lookups on this column can use the index.
   */
  @DatabaseField(index = true)
  public String ingredientArray;

}
