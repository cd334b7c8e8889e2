/*
 * Callback for one comment retrieval. Success carries a page with its pagination; failure carries
 * an error response.
 */
package com.landeza.wholefoodsmarket.core.pluck;

import java.util.List;

/**
 * Told the comments of a recipe that {@link WFMPluckManager#retrieveCommentsForRecipe} read: the
 * page of comments with where it lies in all of them, or why they could not be read.
 */
public interface PluckRetrieveCommentsArrayListener {

    void onSuccess(List<com.solderex.sdk.b.r.a_2> commentsArray, PluckPagination pagination);

    void onFailure(PluckErrorResponse errorResponse);
}
