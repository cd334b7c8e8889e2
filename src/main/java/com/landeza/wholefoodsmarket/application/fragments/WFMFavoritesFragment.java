/*
 * Reads the favorite recipes into mFavorites each time the view is created, shows their titles in
 * a list, and opens WFMRecipeDetailFragment for the tapped row. The titles are built from
 * mFavorites in the same order, so a row's position indexes straight into mFavorites. When the
 * read fails, the list stays empty and the empty view shows instead. The header title is set on
 * every resume.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.datamanager.WFMRecipeDataManager;
import com.landeza.wholefoodsmarket.application.datamodel.WFMRecipeDO;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's favorite recipes, by title; a tap shows the recipe's details. Without favorites it
 * says so.
 */
public class WFMFavoritesFragment extends WFMBaseFragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMFavoritesFragment.class);

    /**
     * Kept in the same order as the adapter's titles, because the click listener relies on that
     * order to map a row position back to its recipe id.
     */
    private final List<WFMRecipeDO> mFavorites = new ArrayList<WFMRecipeDO>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites_layout, container, false);
        // Cleared first because onCreateView can run again on the same fragment instance, for
        // example when it comes back from the back stack; without this step the recipes would be
        // added twice.
        mFavorites.clear();
        try {
            mFavorites.addAll(WFMRecipeDataManager.getInstance(getActivity()).getAllFavoriteRecipes(false));
        } catch (SQLException e) {
            // A failed read is only logged: mFavorites stays empty, so the empty view set below is
            // shown instead of an error.
            LOGGER.error("Could not read the favorite recipes", e);
        }
        List<String> titles = new ArrayList<String>();
        for (WFMRecipeDO recipe : mFavorites) {
            titles.add(recipe.title);
        }
        ListView list = (ListView) view.findViewById(R.id.favoritesList);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setEmptyView(view.findViewById(R.id.favoritesEmptyTV));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The position comes from an adapter with one title per element of mFavorites, so
                // it is always a valid index into this list.
                String recipeId = mFavorites.get(position).id;
                showFrameInContentLayout(WFMRecipeDetailFragment.newInstance(recipeId),
                        WFMRecipeDetailFragment.class.getName());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume rather than in onCreateView, so the header is restored whenever this
        // screen returns to the front.
        updateHeader(0, getString(R.string.favoriteAlertTitle));
    }
}
