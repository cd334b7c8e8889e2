package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMRecipeGridAdapter;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.customviews.WFMRecipeGridItem;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

import java.util.ArrayList;
import java.util.List;
import android.widget.AdapterView;

/**
 * This class is responsible for providing layout to
 * display Recipe Grid items and feeding data to it.
 */
public class WFMGridFragment extends WFMBaseFragment {
    /**Tag for logging purpose.*/
    private static final String TAG = WFMGridFragment.class.getName();

    /**Grid view to display icons and text*/
    private GridView mGridView;
    WFMRecipeGridItem[]    gridItems   = new WFMRecipeGridItem[0];

    /**
     * The list travels through the arguments bundle, so its items must be Serializable to survive
     * recreation.
     */
    public static WFMGridFragment newInstance(ArrayList<WFMRecipeGridItem> list) {
        WFMGridFragment f = new WFMGridFragment();
        Bundle b = new Bundle();
        b.putSerializable("RECIPE_GRID_LIST", list);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /*Get grid items list from bundle.*/
        List<WFMRecipeGridItem> gridItemsList = (List<WFMRecipeGridItem>)
                getArguments().getSerializable("RECIPE_GRID_LIST");

        /*If list is null, abort.*/
        if (gridItemsList == null) {
            // Logs under the literal tag "TAG", not the class TAG constant.
            Log.e("TAG", "GridItemsList is null, aborting!");
            return;
        }

        // Copied into an array that the adapter and the click handler both index by position.
        this.gridItems   = gridItemsList.toArray(new WFMRecipeGridItem[gridItemsList.size()]);

        /*Get adapter for grid view.*/
        WFMRecipeGridAdapter adapter = new WFMRecipeGridAdapter(getActivity(), this.gridItems);

        /*Set adapter for grid view and set click listener.*/
        if (mGridView != null)
            mGridView.setAdapter(adapter);

        // This call is not null-guarded, unlike setAdapter above it, so a null grid would throw
        // here.
        mGridView.setOnItemClickListener(new GridItemClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final int resId = R.layout.layout_recipe_grid;
        View view = inflater.inflate(resId, container, false);
        mGridView = (GridView) view.findViewById(R.id.gridview);
        return view;
    }

    /**
     * Performs action when grid item is clicked.
     * @param parent Instance of GridView.
     * @param view Instance of View.
     * @param position Position of grid item.
     * @param id ID of grid item.
     */
    public void onGridItemClick(GridView parent, View view, int position, long id) {
        WFMRecipeUtils.closeSoftKeyboard(getActivity());
        // Items with an empty title ignore clicks.
        if (!TextUtils.isEmpty(this.gridItems[position].title)) {
            String filterCriteria = this.gridItems[position].title;
            // Both the encoded and the plain ampersand become "and", so "Soups &amp; Stews" turns
            // into "Soups and Stews".
            if (filterCriteria.contains("&amp;") || filterCriteria.contains("&")) {
                filterCriteria = filterCriteria.replace("&amp;", "and");
                filterCriteria = filterCriteria.replace("&", "and");
            }
            // This one category name is mapped to the label the search expects, compared without
            // regard to case.
            if (filterCriteria.toLowerCase().equals("dressings and sauces")) {
                filterCriteria = "Dressings, Sauces and Condiments";
            }

            WFMGridFragment.this.showFrameInContentLayout(WFMRecipesSearchResultsFragment.newInstance("Type of Dish",
                                    filterCriteria),
                    WFMRecipesSearchResultsFragment.class.getName());
            // Logged only after navigation, using the normalized filter text.
            WFMAnalyticsTracker.pushCustomEvent(view.getContext(), "Search", "Recipe Home Filter", filterCriteria, "Recipe Collections");
        }
    }

    /** A tile of the grid: searches the recipes of its category. */
    private static class GridItemClickListener implements AdapterView.OnItemClickListener {

        private final WFMGridFragment mFragment;

        GridItemClickListener(WFMGridFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mFragment.onGridItemClick((GridView) parent, view, position, id);
        }
    }
}
