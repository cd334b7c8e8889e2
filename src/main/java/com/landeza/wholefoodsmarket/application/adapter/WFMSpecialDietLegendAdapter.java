/*
 * Shows one grid cell per special diet legend entry. For the entry at each position it sets an
 * image, a code and an upper-cased name, reusing a recycled cell when one is passed in.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.model.WFMSpecialDietLegendVO;

import java.util.List;

public class WFMSpecialDietLegendAdapter extends ArrayAdapter<WFMSpecialDietLegendVO> {

    /**
     * The same list is handed to the base adapter, so the base adapter's count matches the
     * positions that getView reads here.
     */
    List<WFMSpecialDietLegendVO> mArrayList;
    TextView titleView;
    TextView recipeRatingText;

    public WFMSpecialDietLegendAdapter(Context context, List<WFMSpecialDietLegendVO> specialDiets) {
        super(context, R.layout.recipe_spl_diet_grid, specialDiets);
        mArrayList = specialDiets;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = View.inflate(getContext(), R.layout.recipe_spl_diet_grid, null);
        }
        WFMSpecialDietLegendVO splDietLegendVO = mArrayList.get(position);

        // The image is set only when the entry reports one as present; otherwise a recycled cell
        // keeps whatever image it showed before.
        if (splDietLegendVO.isPresent()) {
            ((ImageView) rowView.findViewById(R.id.specialDietImage)).setImageResource(splDietLegendVO.getImageId());
        }
        ((TextView) rowView.findViewById(R.id.specialDietCode)).setText(splDietLegendVO.getDietCode());
        ((TextView) rowView.findViewById(R.id.specialDietName)).setText(splDietLegendVO.getDietName().toUpperCase());
        return rowView;
    }
}
