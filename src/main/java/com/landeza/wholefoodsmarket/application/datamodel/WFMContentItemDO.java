/*
 * ORMLite table of content entries keyed by the string _id, each grouped by page and section and
 * owning a set of pods. Pods point back through their contentItem field, and that link is how the
 * eager pods collection is filled when an entry is read.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class WFMContentItemDO implements Serializable {

  /**
   * These match the field names, which ORMLite uses as column names by default, so queries can
   * name columns without literals.
   */
  public static final String COLUMN_PAGE = "page";
  public static final String COLUMN_SECTION = "section";
  public static final String COLUMN_PODS = "pods";

  public WFMContentItemDO() {

    // needed by ORMLite
  }

  public WFMContentItemDO(String _id, String page, String section, String title, String start_date, String end_date,
      String created_at, String modified_at) {

    super();
    this._id = _id;
    this.page = page;
    this.section = section;
    this.title = title;
    this.start_date = start_date;
    this.end_date = end_date;
    this.created_at = created_at;
    this.modified_at = modified_at;
  }

  @DatabaseField(id = true)
  public String _id;

  @DatabaseField(index = true)
  public String page;

  @DatabaseField(index = true)
  public String section;

  @DatabaseField
  public String title;

  @DatabaseField
  public String start_date;

  @DatabaseField
  public String end_date;

  @DatabaseField
  public String created_at;

  @DatabaseField
  public String modified_at;

  /**
   * Eager, so the pods load with the entry, and only pods whose contentItem refers to this entry
   * appear.
   */
  @ForeignCollectionField(eager = true)
  public ForeignCollection<WFMContentPodItemDO> pods;

}
