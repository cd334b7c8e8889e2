/*
 * ORMLite table of nutrition values for one recipe, read through WFMRecipeDO.basic_nutrition.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMRecipeNutritionDO {

  public WFMRecipeNutritionDO() {

    // needed by ormlite

  }

  /**
   * Sets every stored field except generatedId, which stays 0 until ORMLite assigns it on create.
   */
  public WFMRecipeNutritionDO(int id, String recipe_id, float cholesterol, float total_fat, float saturated_fat,
      float calories_from_fat, float calories, float sodium, float protein, String serving_size,
      float total_carbohydrates, float carbohydrates_from_fiber, float carbohydrates_from_sugar) {

    this.id = id;
    this.recipe_id = recipe_id;
    this.cholesterol = cholesterol;
    this.total_fat = total_fat;
    this.saturated_fat = saturated_fat;
    this.calories_from_fat = calories_from_fat;
    this.calories = calories;
    this.sodium = sodium;
    this.protein = protein;
    this.serving_size = serving_size;
    this.total_carbohydrates = total_carbohydrates;
    this.carbohydrates_from_fiber = carbohydrates_from_fiber;
    this.carbohydrates_from_sugar = carbohydrates_from_sugar;
  }

  /**
   * This is the primary key; the id field below is an ordinary stored int.
   */
  @DatabaseField(generatedId = true)
  public int generatedId;

  @DatabaseField
  public int id;

  /**
   * Kept as plain text, separate from the foreign link that WFMRecipeDO holds to this row.
   */
  @DatabaseField
  public String recipe_id;

  @DatabaseField
  public float cholesterol;

  @DatabaseField
  public float total_fat;

  @DatabaseField
  public float saturated_fat;

  @DatabaseField
  public float calories_from_fat;

  @DatabaseField
  public float calories;

  @DatabaseField
  public float sodium;

  @DatabaseField
  public float protein;

  @DatabaseField
  public String serving_size;

  @DatabaseField
  public float total_carbohydrates;

  @DatabaseField
  public float carbohydrates_from_fiber;

  @DatabaseField
  public float carbohydrates_from_sugar;

}
