/*
 * ORMLite table of recipe ingredients with amounts, units and display text, each linked to its
 * recipe through recipeDO. WFMRecipeDO.ingredients loads these rows, and compareTo sorts them by
 * order_no.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMRecipeIngredientDO implements Comparable<WFMRecipeIngredientDO> {

  @DatabaseField
  public String uom;

  @DatabaseField
  public String uom_plural;

  @DatabaseField
  public String abbreviation;

  @DatabaseField
  public float amount;

  /**
   * Indexed for lookups by ingredient name.
   */
  @DatabaseField(index = true)
  public String name;

  @DatabaseField
  public String category;

  @DatabaseField
  public String description;

  @DatabaseField
  public String section_divider;

  @DatabaseField
  public String standards_url;

  @DatabaseField
  public float package_size_amount;

  @DatabaseField
  public float upper_amount;

  @DatabaseField
  public String extra_info;

  @DatabaseField
  public int order_no;

  @DatabaseField(generatedId = true)
  public int generatedId;

  /**
   * The constructor leaves this null; it must refer to a stored recipe for the row to appear in
   * that recipe's ingredients.
   */
  @DatabaseField(canBeNull = true, foreign = true)
  public WFMRecipeDO recipeDO;

  public WFMRecipeIngredientDO() {

    // needed by ormlite
  }

  public WFMRecipeIngredientDO(String uom, String uom_plural, String abbreviation, float amount, String name,
      String category, String description, String section_divider, String standards_url, float package_size_amount,
      float upper_amount, String extra_info, int order_no) {

    this.uom = uom;
    this.uom_plural = uom_plural;
    this.abbreviation = abbreviation;
    this.amount = amount;
    this.name = name;
    this.category = category;
    this.description = description;
    this.section_divider = section_divider;
    this.standards_url = standards_url;
    this.package_size_amount = package_size_amount;
    this.upper_amount = upper_amount;
    this.extra_info = extra_info;
    this.order_no = order_no;
  }

  @Override
  public int compareTo(WFMRecipeIngredientDO wfmrido) {
    int order_no_compare = wfmrido.order_no;
    // Sorts by ascending order_no: this at 2 against 5 gives -3, so this ingredient sorts first,
    // and equal numbers give 0.
    return this.order_no - order_no_compare;
  }

}
