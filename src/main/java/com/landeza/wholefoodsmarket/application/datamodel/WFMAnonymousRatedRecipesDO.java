/*
 * ORMLite table holding only a string primary key, id, so each recipe id can be stored once.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WFMAnonymousRatedRecipesDO {

  public WFMAnonymousRatedRecipesDO() {

    // needed by ormlite
  }

  @DatabaseField(id = true)
  public String id;

}
