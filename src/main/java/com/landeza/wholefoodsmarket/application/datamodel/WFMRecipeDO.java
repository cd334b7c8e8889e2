/*
 * Recipe record stored with ORMLite, with child tables for ingredients, images, photos and a
 * nutrition row linked by foreign keys. Reading a recipe loads its cloudinary and photos
 * collections and refreshes basic_nutrition at once, while ingredients load only when used. A few
 * fields are set at runtime and never saved. The nested Comparators class gives the sort orders,
 * and compareTo uses the newest-first one.
 */
package com.landeza.wholefoodsmarket.application.datamodel;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;
import java.util.List;

@DatabaseTable
public class WFMRecipeDO implements Comparable<WFMRecipeDO> {

  @SuppressWarnings("unused")
  private static final String TAG = WFMRecipeDO.class.getSimpleName();

  /**
   * Primary key; recipe_id below is a separate column and not the key.
   */
  @DatabaseField(id = true)
  public String id;

  @DatabaseField
  public String recipe_id;

  @DatabaseField(index = true)
  public String title;

  @DatabaseField
  public String serves;

  @DatabaseField
  public String description;

  @DatabaseField
  public float rating;

  @DatabaseField
  public int comment_count;

  @DatabaseField
  public int number_of_ratings;

  @DatabaseField
  public int total_time;

  @DatabaseField
  public int prep_time;

  @DatabaseField
  public int cook_time;

  @DatabaseField
  public String live_date;

  @DatabaseField
  public String created;

  @DatabaseField
  public String modified;

  @DatabaseField
  public String modified_pluck;

  @DatabaseField
  public String short_title;

  @DatabaseField
  public String copyright;

  @DatabaseField
  public String status;

  @DatabaseField
  public float weighted_rating;

  @DatabaseField
  public String directions;

  @DatabaseField
  public String created_at;

  @DatabaseField
  public String modified_at;

  /**
   * Not eager, so the collection queries the database when it is iterated rather than when the
   * recipe is read.
   */
  @ForeignCollectionField
  public ForeignCollection<WFMRecipeIngredientDO> ingredients;

  /**
   * Loaded together with the recipe; maxEagerLevel 99 lets eager loading reach nested collections
   * that deep.
   */
  @ForeignCollectionField(eager = true, maxEagerLevel = 99)
  public ForeignCollection<WFMCloudinaryDO> cloudinary;

  @ForeignCollectionField(eager = true, maxEagerLevel = 99)
  public ForeignCollection<WFMRecipePhotoDO> photos;

  /**
   * foreignAutoRefresh reads the whole nutrition row when the recipe is read, instead of only its
   * id.
   */
  @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
  public WFMRecipeNutritionDO basic_nutrition;

  // Not stored in the database; set at runtime
  public boolean isFavorite = false;
  public boolean isFeatured = false;
  public String notes = "";

  /**
   * Has no DatabaseField, so like the three fields above it is not saved and is unset after a
   * load.
   */
  public List<WFMRecipeFlagTypeDO> flagTypesList;

  public WFMRecipeDO() {
    // ORMLite needs a no-arg constructor
  }

  /**
   * Argument order puts recipe_id before id; the collections, the nutrition row and the runtime
   * fields stay unset.
   */
  public WFMRecipeDO(String recipe_id, String id, String title, String serves, String description, float rating,
      int comment_count, int number_of_ratings, int total_time, int prep_time, int cook_time, String live_date,
      String created, String modified, String modified_pluck, String short_title, String copyright, String status,
      float weighted_rating, String directions, String created_at, String modified_at) {

    this.recipe_id = recipe_id;
    this.id = id;
    this.title = title;
    this.serves = serves;
    this.description = description;
    this.rating = rating;
    this.comment_count = comment_count;
    this.number_of_ratings = number_of_ratings;
    this.total_time = total_time;
    this.prep_time = prep_time;
    this.cook_time = cook_time;
    this.live_date = live_date;
    this.created = created;
    this.modified = modified;
    this.modified_pluck = modified_pluck;
    this.short_title = short_title;
    this.copyright = copyright;
    this.status = status;
    this.weighted_rating = weighted_rating;
    this.directions = directions;
    this.created_at = created_at;
    this.modified_at = modified_at;
  }

  @Override
  public int compareTo(WFMRecipeDO wfmrdo) {
    // The natural order is newest first, so sorting a list without a comparator gives the
    // NewestComparator order.
    return Comparators.NEWEST.compare(this, wfmrdo);
  }

  public static class Comparators {

    /**
     * Shared instances; pass one to a sort to choose the order.
     */
    public static Comparator<WFMRecipeDO> HIGHEST_RATING = new HighestRatingComparator();
    public static Comparator<WFMRecipeDO> NEWEST = new NewestComparator();
    public static Comparator<WFMRecipeDO> MOST_COMMENTED = new MostCommentedComparator();

    /**
     * Highest weighted rating first; between equal ratings, the recipe rated by more people first.
     */
    static class HighestRatingComparator implements Comparator<WFMRecipeDO> {
      @Override
      public int compare(WFMRecipeDO first, WFMRecipeDO second) {
        // Arguments are swapped for descending order: ratings 4.5 and 4.0 give Float.compare(4.0,
        // 4.5) = -1, so the 4.5 recipe comes first.
        int byRating = Float.compare(second.weighted_rating, first.weighted_rating);
        // Tie-break: equal ratings with 10 and 2 ratings give Integer.compare(2, 10) = -1, so the
        // recipe with 10 ratings comes first.
        return byRating != 0 ? byRating : Integer.compare(second.number_of_ratings, first.number_of_ratings);
      }
    }

    /**
     * Latest created_at first. created_at is text that starts with the date as yyyy-MM-dd, so its
     * text order is its time order; a recipe without one comes last.
     */
    static class NewestComparator implements Comparator<WFMRecipeDO> {
      @Override
      public int compare(WFMRecipeDO first, WFMRecipeDO second) {
        if (first.created_at == null || second.created_at == null) {
          // Returns 1 when only first lacks created_at, which moves it after second, and -1 when
          // only second lacks it; two missing values tie at 0.
          return first.created_at == null ? (second.created_at == null ? 0 : 1) : -1;
        }
        // Text comparison is reversed, so the greater string sorts first.
        return second.created_at.compareTo(first.created_at);
      }
    }

    /**
     * Most comments first.
     */
    static class MostCommentedComparator implements Comparator<WFMRecipeDO> {
      @Override
      public int compare(WFMRecipeDO first, WFMRecipeDO second) {
        // Arguments are swapped: 12 and 5 comments give Integer.compare(5, 12) = -1, which puts
        // the recipe with 12 first.
        return Integer.compare(second.comment_count, first.comment_count);
      }
    }
  }

}
