/*
 * Shows recipe photos as rows with a creation date, two text fields and a network image. getView
 * reuses the given row when there is one, looks up the row's child views on every bind, and loads
 * the image through the shared Volley image loader with a placeholder resource. The list that is
 * counted and bound is the same object handed to ArrayAdapter.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * <h1>WFMRecipesPhotosListAdapter</h1>
 * It is the class responsible for populating the it's parent ListView.
 */
public class WFMRecipesPhotosListAdapter extends ArrayAdapter<com.solderex.sdk.b.l.i> {

    // ArrayList of the photos
    private ArrayList<com.solderex.sdk.b.l.i> mPhotosList;
    // Context to be used by the WFMRecipesPhotosListAdapter
    private Context mContext;
    // Reference to the WFMVolleyImageLoader
    WFMVolleyImageLoader mWfmVolleyImageLoader;
    private String mRecipeId;

    /**
     * Constructor
     */
    public WFMRecipesPhotosListAdapter(Context context, ArrayList<com.solderex.sdk.b.l.i> photosList) {
        super(context, R.layout.fragment_recipedetails_photo_item, photosList);
        this.mPhotosList = photosList;
        this.mContext = context;
    }

    /**
     * @see android.widget.ArrayAdapter#getCount()
     */
    @Override
    public int getCount() {
        return mPhotosList.size();
    }

    /**
     * @see android.widget.ArrayAdapter#getItem(int)
     */
    @Override
    public com.solderex.sdk.b.l.i getItem(int position) {
        // There is no bounds check, so an out-of-range position throws.
        return mPhotosList.get(position);
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.solderex.sdk.b.l.i photoRecipeDO = mPhotosList.get(position);

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated against parent with attachToRoot false; recycled rows skip this step but
            // still make the findViewById calls below on each bind.
            convertView = inflater.inflate(R.layout.fragment_recipedetails_photo_item, parent, false);
        }

        TextView createdByTextView;
        TextView dateTextView;
        TextView recipeDescTextView;
        NetworkImageView recipeImageView;

        if (convertView != null) {
            recipeDescTextView = (TextView) convertView.findViewById(R.id.userName);
            dateTextView = (TextView) convertView.findViewById(R.id.createdTime);
            createdByTextView = (TextView) convertView.findViewById(R.id.recipePhotoDesc);

            String creationDate;

            // A null p() leaves the date view untouched.
            Date photoCreationDate = photoRecipeDO.p();
            if (photoCreationDate != null) {
                creationDate = WFMRecipeUtils.
                        getCustomSingleDigitTimeWithTimezone(photoCreationDate);
                dateTextView.setText(creationDate);
            }

            // k() goes into the view with id recipePhotoDesc and g().f() into the view with id
            // userName; the ids, not the local variable names, decide where each value appears.
            createdByTextView.setText(photoRecipeDO.k());
            recipeDescTextView.setText(photoRecipeDO.g().f());

            recipeImageView = (NetworkImageView) convertView.findViewById(R.id.recipePhotoListItem);
            // The default image shows until the URL loads; NetworkImageView drops its earlier
            // request when a recycled row is given a new URL.
            recipeImageView.setDefaultImageResId(R.drawable.no_image_available);
            recipeImageView.setImageUrl(photoRecipeDO.m().e(),
                    WFMVolleyImageLoader.getImageLoader(mContext));
        }

        return convertView;
    }

}
