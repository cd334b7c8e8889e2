/*
 * Binds each WFMContentPageItemDO's title into a row of the given layout, reusing recycled rows.
 * On tablets the row whose position equals the selected index (0 until setSelected runs) gets
 * black text and a transparent divider, and every other row gets gray text and a faint divider.
 */
package com.landeza.wholefoodsmarket.application.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPageItemDO;
import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicRegularTextView;

import java.util.ArrayList;

public class WFMEducationDetailSubItemsAdapter extends ArrayAdapter<WFMContentPageItemDO> {

    int layoutId;
    /**
     * Same list handed to the ArrayAdapter constructor, so get(position) here reads the items the
     * adapter counts.
     */
    ArrayList<WFMContentPageItemDO> mArrayList;
    Context mContext;
    private int selected = 0;

    public WFMEducationDetailSubItemsAdapter(final Context context, final int resourceId,
            final ArrayList<WFMContentPageItemDO> contentPageItemDOList) {

        super(context, resourceId, contentPageItemDOList);

        mArrayList = contentPageItemDOList;
        layoutId = resourceId;
        mContext = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = View.inflate(getContext(), layoutId, null);
        }

        WFMLegalGothicRegularTextView titleView = (WFMLegalGothicRegularTextView)view
                .findViewById(R.id.titleTV);
        titleView.setText(mArrayList.get(position).title);

        // On phones the divider is never looked up and text color is never set.
        if (mContext.getResources().getBoolean(R.bool.isTablet)) {
            ImageView dividerView = (ImageView)view.findViewById(R.id.divider);

            // Both branches set color and divider, so a recycled view that last showed the
            // selected row does not keep its highlight.
            if (position == selected) {
                titleView.setTextColor(mContext.getResources().getColor(R.color.blackcolor));
                dividerView.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.transparent));
            } else {
                titleView.setTextColor(mContext.getResources().getColor(R.color.med_gray_707070));
                dividerView.setBackgroundColor(mContext.getResources().getColor(
                        R.color.black5Percent));
            }
        }

        return view;
    }

    public void setSelected(int index) {
        selected = index;
        // Every visible row rebinds, so the old selection loses its highlight along with the new
        // one gaining it.
        notifyDataSetChanged();
    }
}
