/*
 * Draws one dot per page of a ViewPager, the current one dark grey and the others light grey. It
 * tracks the current page by registering itself as the pager's page change listener and passes
 * each event on to an optional listener set with setOnPageChangeListener. The page count is read
 * from the pager's adapter on every measure and draw.
 */
package com.landeza.wholefoodsmarket.application.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.landeza.wholefoodsmarket.R;

/**
 * The page indicator of the older app's pagers: one dot per page, the current one filled, sized
 * by {@code RadiusPageIndi} and spaced by {@code PageIndiPadding}.
 */
public class WFMCirclePageIndicator extends View implements IWFMPageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mPadding;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public WFMCirclePageIndicator(Context context) {
        this(context, null);
    }

    public WFMCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = getResources().getDimension(R.dimen.RadiusPageIndi);
        mPadding = getResources().getDimension(R.dimen.PageIndiPadding);
        mPaintPage.setColor(Color.LTGRAY);
        mPaintCurrent.setColor(Color.DKGRAY);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager keeps an old pager from still moving the dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        // viewPager must not be null, since it is used at once.
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager viewPager, int initialPosition) {
        setViewPager(viewPager);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        // The dot moves even before any pager is set.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only redraws; the size is not measured again here.
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The current page is stored and redrawn before the optional listener hears of the change.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int pageCount() {
        // Without a pager or adapter there are zero pages, so nothing is drawn.
        return (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is one dot plus one padding per page, plus one padding before the first dot.
        // Example: radius 4, padding 6 and 3 pages give 3 × 14 + 6 = 48, and the height is 2 × (4
        // + 6) = 20.
        int width = (int) (pageCount() * (2 * mRadius + mPadding) + mPadding);
        int height = (int) (2 * (mRadius + mPadding));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        float step = 2 * mRadius + mPadding;
        // Centers the row. With width 48, step 14 and padding 6 as above, left is (48 − 42 + 6) /
        // 2 + 4 = 10, so the dots sit at 10, 24 and 38, leaving 6 px on each side.
        float left = (getWidth() - count * step + mPadding) / 2f + mRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mPaintCurrent : mPaintPage);
        }
    }
}
