/*
 * ORMLite row for one shopping list item, tied to its list through shoppingListDO and marked as
 * purchased or not.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class WFMShoppingListItemDO {

  @DatabaseField(generatedId = true, index = true)
  public int id;

  @DatabaseField(dataType = DataType.DATE_LONG)
  public Date created_at;

  @DatabaseField(dataType = DataType.DATE_LONG)
  public Date updated_at;

  /**
   * When the item was added, in epoch milliseconds; lists show their newest items first by it.
   */
  @DatabaseField
  public Long createTs;

  @DatabaseField
  public String name;

  @DatabaseField
  public String _id;

  @DatabaseField
  public boolean purchased;

  /**
   * Not stored, so every item read from the database starts with false here.
   */
  public boolean isSyncedToServer = false;

  /**
   * Links the item to its list's id; the list's items collection includes only items set this way.
   */
  @DatabaseField(canBeNull = true, foreign = true)
  public WFMShoppingListDO shoppingListDO;

}
