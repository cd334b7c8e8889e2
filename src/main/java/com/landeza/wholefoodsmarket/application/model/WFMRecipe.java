/*
 * Serializable data holder for one recipe, with nested Serializable types for its ingredients,
 * photos, image references, flags and nutrition. All fields are public; the one constructor fills
 * 24 of them, and the rest (ingredients, the two start dates, comments, recipe_id, isFavorite,
 * flag_types, basic_nutrition) keep Java defaults (null, false) until assigned directly.
 */
package com.landeza.wholefoodsmarket.application.model;

import java.io.Serializable;

public class WFMRecipe implements Serializable {

    /**
     * Java serialization checks this value on read; changing it makes recipes serialized earlier
     * fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 6310640779687082782L;

    public String title;
    public String short_title;
    public String serves;
    public String description;
    public WFMRecipeIngredient[] ingredients;
    public String copyright;
    public String end_start_date;
    public String feature_start_date;
    public String[] comments;
    public String directions;
    public float rating;
    public String modified;
    public WFMCloudinaryPhoto[] cloudinary_images;
    public String modified_at;
    public WFMRecipePhoto[] photos;
    public float weighted_rating;
    public String status;
    public String modified_pluck;
    public String created;
    public String recipe_id;
    public String id;
    /**
     * Never set by the constructor, so every new recipe starts as not favorite until this flag is
     * assigned.
     */
    public boolean isFavorite;
    public String _id;
    public String live_date;
    public int total_time;
    public int number_of_ratings;
    public int comment_count;
    public int prep_time;
    public int cook_time;
    public WFMRecipeFlag[] flag_types;
    public WFMRecipeNutrition basic_nutrition;
    public String created_at;

    /**
     * Copies each argument into the field of the same name. Parameter order differs from field
     * order and many neighbours share a type (String, int, float), so swapped arguments still
     * compile; for example, passing prep_time where total_time belongs goes unnoticed.
     */
    public WFMRecipe(String _id, String id, String title, String serves, String description, float rating, int comment_count, int number_of_ratings, int total_time, int prep_time,
                     int cook_time, String live_date, String created, String modified, String modified_pluck, String short_title, String copyright, String status, float weighted_rating,
                     String directions, String created_at, String modified_at, WFMRecipePhoto[] photos, WFMCloudinaryPhoto[] cloudinary_images) {
        this._id = _id;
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
        // The arrays are stored as given, not copied, so later changes the caller makes to them
        // show up in this recipe.
        this.photos = photos;
        this.cloudinary_images = cloudinary_images;
    }

    /**
     * Nested types are Serializable themselves, so a WFMRecipe whose arrays or nutrition are
     * filled can be serialized.
     */
    public static class WFMRecipeFlag implements Serializable {
        public String type;
        public String[] flags;
    }

    /**
     * Unset float and int fields read as 0, so a missing amount and a zero amount look the same.
     */
    public static class WFMRecipeIngredient implements Serializable {
        public String standards_url;
        public String name;
        public String description;
        public float amount;
        public float upper_amount;
        public float package_size_amount;
        public int order_no;
        public String uom;
        public String uom_plural;
        public String abbreviation;
        public String category;
        public String section_divider;
        public String extra_info;
    }

    public static class WFMRecipePhoto implements Serializable {
        public String url;
        public String uploadDate;
        public String uploadedBy;
        public String photoId;
        public String caption;
        public String grouping;
        public String copyright;
        /**
         * Width and height stay 0 when nothing assigns them.
         */
        public int width;
        public int height;

    }

    public static class WFMCloudinaryPhoto implements Serializable {
        public String base_url;
        public String file;
    }

    /**
     * Here id and recipe_id are ints, while WFMRecipe keeps id and recipe_id as Strings, so
     * matching the two needs a conversion.
     */
    public static class WFMRecipeNutrition implements Serializable {
        public String serving_size;
        public float calories;
        public float calories_from_fat;
        public float total_fat;
        public float saturated_fat;
        public float cholesterol;
        public float sodium;
        public float protein;
        public float total_carbohydrates;
        public float carbohydrates_from_fiber;
        public float carbohydrates_from_sugar;
        public int id;
        public int recipe_id;
    }


}
