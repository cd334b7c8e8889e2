/*
 * Lists the entries of the older_menu_entries string array and, in showEntry, maps a tapped
 * position to a screen. The mapping uses the position alone, so the array's order must match the
 * switch: 0 is home, 1 stores, 2 recipe home, 3 favorites, and anything else the new shopping
 * list.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

/**
 * The global menu: home, stores, recipes, favorites and shopping lists. A tap shows the entry's
 * screen and closes the menu.
 */
public class WFMMenuFragment extends WFMBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_layout, container, false);
        ListView entries = (ListView) view.findViewById(R.id.menuEntriesList);
        entries.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.older_menu_entries)));
        entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                showEntry(position);
            }
        });
        return view;
    }

    /** Shows the screen of the entry at this position of {@code older_menu_entries}. */
    void showEntry(int position) {
        // Closed first for every entry, the default branch included, so no tap leaves the menu
        // open.
        closeGlobalMenu();
        switch (position) {
            case 0:
                showHomeFragment();
                break;
            case 1:
                showStoreFragment();
                break;
            case 2:
                showFrameInContentLayout(new WFMRecipeHomeFragment(), WFMRecipeHomeFragment.class.getName());
                break;
            case 3:
                showFrameInContentLayout(new WFMFavoritesFragment(), "favourites");
                break;
            // Position 4 and any later entry added to the array land here, so a new array entry
            // shows the shopping list screen until a case is added for it.
            default:
                showFrameInContentLayout(new WFMNewShoppingListFragment(), WFMNewShoppingListFragment.class.getName());
                break;
        }
    }
}
