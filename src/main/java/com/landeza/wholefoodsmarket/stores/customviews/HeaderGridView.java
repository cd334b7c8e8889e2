/*
 * Lets a grid show full-width header views above the items of any list adapter. setAdapter wraps
 * the given adapter in HeaderViewGridAdapter, which puts one row of cells per header before the
 * wrapped items and shifts every later position by that many cells. The grid and the wrapper share
 * mHeaderViews, so adding or removing a header tells the installed wrapper to refresh. HeaderCell
 * makes the first cell of each header row as wide as the grid and gives the other cells the
 * header's height, so the whole row lines up.
 */
package com.landeza.wholefoodsmarket.stores.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items, as ListView has. Each header takes a whole row:
 * its first cell holds the header stretched over the grid's width, the other cells of the row are
 * empty and as tall as the header. Headers are added before the adapter is set, or the adapter is
 * set again after a change.
 */
public class HeaderGridView extends GridView {

    /**
     * Headers in the order they appear, one grid row each; the inner adapter reads this same list
     * through the outer instance, so changes show on its next count or getView.
     */
    private final List<View> mHeaderViews = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        // Before setAdapter there is no wrapper to notify; the header is picked up when the
        // wrapper is built.
        mHeaderViews.add(view);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * @return true when the view was a header of this grid
     */
    public boolean removeHeaderView(View view) {
        boolean removed = mHeaderViews.remove(view);
        ListAdapter adapter = getAdapter();
        // A view that was not a header leaves the list unchanged and triggers no refresh.
        if (removed && adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        }
        return removed;
    }

    /**
     * Shows the adapter's items after the header rows.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every non-null adapter is wrapped, so getAdapter returns the wrapper and not the
        // caller's adapter; null is passed through so the grid can be cleared.
        super.setAdapter(adapter == null ? null : new HeaderViewGridAdapter(adapter));
    }

    private int getColumnCount() {
        // getNumColumns can be AUTO_FIT (-1) or 0 before the grid has been laid out; clamping to 1
        // keeps the header-row math from dividing by zero or giving no header cells.
        return Math.max(1, getNumColumns());
    }

    /**
     * The header rows first, then the wrapped adapter's items.
     */
    private class HeaderViewGridAdapter extends BaseAdapter {

        private final ListAdapter mAdapter;

        HeaderViewGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Relays the wrapped adapter's changes, so the grid refreshes when the caller's data
            // changes even though it only observes the wrapper.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int getHeaderCellCount() {
            // Every header fills a full row, so 2 headers on a 3-column grid take cells 0 to 5 and
            // the first wrapped item sits at position 6.
            return mHeaderViews.size() * getColumnCount();
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no data item, so they answer null; item positions subtract the
            // header cells, e.g. position 7 with 6 header cells asks the wrapped adapter for item
            // 1.
            return position < getHeaderCellCount() ? null : mAdapter.getItem(position - getHeaderCellCount());
        }

        @Override
        public long getItemId(int position) {
            // Header cells report -1 as their id.
            return position < getHeaderCellCount() ? -1 : mAdapter.getItemId(position - getHeaderCellCount());
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are never enabled, so they cannot be clicked or selected; item
            // positions defer to the wrapped adapter.
            return position >= getHeaderCellCount() && mAdapter.isEnabled(position - getHeaderCellCount());
        }

        @Override
        public int getViewTypeCount() {
            // One view type slot more than the wrapped adapter, left for the header cells.
            return mAdapter.getViewTypeCount() + 1;
        }

        /**
         * Header cells are not recycled (IGNORE_ITEM_VIEW_TYPE), since each holds its own view.
         */
        @Override
        public int getItemViewType(int position) {
            return position < getHeaderCellCount() ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - getHeaderCellCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getHeaderCellCount()) {
                return mAdapter.getView(position - getHeaderCellCount(), convertView, parent);
            }
            // The row picks the header and the column picks the cell's role: with 3 columns,
            // position 4 is row 1, column 1, an empty cell beside the second header.
            View header = mHeaderViews.get(position / getColumnCount());
            // A new cell is built on every call, so convertView is never reused for header cells.
            HeaderCell cell = new HeaderCell(getContext(), header);
            if (position % getColumnCount() == 0) {
                // A view can have only one parent, and the framework rejects adding one that still
                // has it; the header is taken out of the cell built for it earlier before it moves
                // into this one.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                cell.addView(header);
            }
            return cell;
        }
    }

    /**
     * A header cell: the first one of a row is as wide as the grid; the others keep their width
     * and take the header's height.
     */
    private class HeaderCell extends FrameLayout {

        private final View mHeader;

        HeaderCell(Context context, View header) {
            super(context);
            mHeader = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (mHeader.getParent() == this) {
                // The first cell is forced to the grid's inner width, e.g. a 1080-pixel grid with
                // 16 pixels of padding on each side gives 1048, while the height is left to the
                // header.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                // Empty cells keep the column width they are given and take exactly the height the
                // header got at its last measure, so they match the header's row.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeader.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }
}
