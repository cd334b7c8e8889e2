/*
 * newInstance stores the recipe id in the arguments, and on the first view creation that id is
 * used to place a WFMRecipeDetailFragment in the container. Fragment arguments are kept across
 * recreation, so the id is still there when the screen is rebuilt.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

/**
 * The details of one recipe, given by its id ({@link #newInstance(String)}), as a page of its own:
 * it holds the recipe detail fragment, so a screen restarted with it (after a photo upload) shows
 * the recipe again.
 */
public class WFMRecipeDetailsFragment extends WFMBaseFragment {

    /**
     * The argument key: newInstance writes it and onCreateView reads it, so both must use this one
     * constant.
     */
    private static final String ARG_RECIPE_ID = "RECIPE_ID";

    public static WFMRecipeDetailsFragment newInstance(String recipeId) {
        WFMRecipeDetailsFragment fragment = new WFMRecipeDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RECIPE_ID, recipeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipe_details_layout, container, false);
        // Skipped on a restore, because the child fragment manager restores the detail fragment
        // itself. Also skipped when there are no arguments, which leaves the container empty.
        if (savedInstanceState == null && getArguments() != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.recipeDetailsFragmentContainer,
                            WFMRecipeDetailFragment.newInstance(getArguments().getString(ARG_RECIPE_ID)))
                    .commit();
        }
        return view;
    }
}
