/*
 * ORMLite table of shopping lists, each owning items that point back through their shoppingListDO
 * field. Dates are stored as epoch milliseconds, and two flags live only in memory.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

@DatabaseTable
public class WFMShoppingListDO implements Comparable<WFMShoppingListDO> {

  @DatabaseField(generatedId = true, index = true)
  public int id;

  @DatabaseField(dataType = DataType.DATE_LONG)
  public Date created_at;

  @DatabaseField
  public String email;

  @DatabaseField
  public String _id;

  @DatabaseField(dataType = DataType.DATE_LONG)
  public Date modified_at;

  @DatabaseField(dataType = DataType.DATE_LONG)
  public Date updated_at;

  @DatabaseField
  public String jid;

  @DatabaseField
  public String name;

  /**
   * Has no DatabaseField, so this and isSyncedToServer are false whenever a list is read back.
   */
  public boolean selected = false;

  public boolean isSyncedToServer = false;

  /**
   * Eager, so a list's items arrive with the list.
   */
  @ForeignCollectionField(eager = true, maxEagerLevel = 99)
  public Collection<WFMShoppingListItemDO> items;

  /**
   * Lists are shown in the order they were made; a list without a date comes first.
   */
  @Override
  public int compareTo(WFMShoppingListDO other) {
    long created = created_at == null ? 0 : created_at.getTime();
    long otherCreated = other.created_at == null ? 0 : other.created_at.getTime();
    // A list dated before 1970 has a negative time and sorts ahead of a list with no date.
    return Long.compare(created, otherCreated);
  }
}
