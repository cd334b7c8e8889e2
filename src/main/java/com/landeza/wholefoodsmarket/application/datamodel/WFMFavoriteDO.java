/*
 * ORMLite table with one row per favorite recipe, keyed by the recipe string.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMFavoriteDO {

  public static final String PENDING_ACTION_ADD = "add";
  public static final String PENDING_ACTION_UPDATE = "update";
  public static final String PENDING_ACTION_DELETE = "delete";

  @DatabaseField(id = true)
  public String recipe;

  @DatabaseField
  public String note;

  @DatabaseField
  public String _id;

  /**
   * Starts empty, which matches none of the three action constants above.
   */
  @DatabaseField
  public String pendingAction = "";

}
