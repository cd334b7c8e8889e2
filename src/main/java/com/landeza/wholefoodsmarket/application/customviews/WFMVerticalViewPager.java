/*
 * Turns a ViewPager into a vertical pager. The page transformer cancels the usual sideways slide
 * and moves each page along the y axis instead. The touch handlers give the pager events with x
 * and y swapped, so vertical drags turn pages. onInterceptTouchEvent judges from the summed drag
 * whether a gesture is vertical and sets beginSwipe, which onTouchEvent reads once. A
 * GestureDetector sees the same swapped events and reports each fling to analytics.
 */
package com.landeza.wholefoodsmarket.application.customviews;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;

public class WFMVerticalViewPager extends ViewPager implements GestureDetector.OnGestureListener {

    private GestureDetector mGestureDetector;

    /**
     * Set when a vertical drag is intercepted and cleared by the next onTouchEvent. lastX/lastY
     * hold the previous touch point, and xDistance/yDistance hold the drag summed since
     * ACTION_DOWN.
     */
    boolean beginSwipe = false;
    float lastX, lastY, xDistance, yDistance;

    public WFMVerticalViewPager(Context context) {
        super(context);
        init();
        mGestureDetector = new GestureDetector(context, this);
    }

    public WFMVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        mGestureDetector = new GestureDetector(context, this);
    }

    private void init() {
        // The majority of the magic happens here
        setPageTransformer(true, new FadeSlidePageTransformer());

        // The easiest way to get rid of the overscroll drawing that happens on the left and right
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();

                break;

            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xDistance += curX - lastX;
                yDistance += curY - lastY;
                lastX = curX;
                lastY = curY;
                // A drag wider than it is tall is left to the children, so sideways scrolling
                // inside a page still works. Otherwise, a drag taller than 5 pixels is taken: dx
                // 2, dy 7 is intercepted, while dx 3, dy 3 passes neither test and goes to the
                // stock ViewPager logic.
                if (Math.abs(xDistance) > Math.abs(yDistance)) {
                    return false;
                } else if (Math.abs(yDistance) > 5.f) {
                    beginSwipe = true;
                    return true;
                }

                break;
        }

        boolean intercepted = super.onInterceptTouchEvent(ev);

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The first event handled after interception is turned into ACTION_DOWN, so the pager
        // starts a fresh drag at this point.
        if (beginSwipe) {
            ev.setAction(MotionEvent.ACTION_DOWN);
            beginSwipe = false;
        }

        // Swapping x and y on the event itself makes both super's horizontal paging logic and the
        // detector follow the finger's vertical movement.
        ev.setLocation(ev.getY(), ev.getX());
        mGestureDetector.onTouchEvent(ev);

        return super.onTouchEvent(ev);

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The detector's return values are discarded in onTouchEvent, so returning false here does
        // not stop onFling from being reported.
        return false;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Finger moving up (start y above end y) logs "DOWN". Any missing event, or any other
        // case, logs "UP". The detector sees swapped coordinates, so x holds the screen y.
        if(e1 != null && e2 !=null && e1.getX() > e2.getX()) {
            WFMAnalyticsTracker.pushCustomEvent(getContext(), "Navigation", "Swipe", "DOWN", "Featured Content");
        } else {
            WFMAnalyticsTracker.pushCustomEvent(getContext(), "Navigation", "Swipe", "UP", "Featured Content");
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    private class FadeSlidePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // position is the page's offset from the current page in page widths: 0 when centred,
            // ±1 one page away. Pages further out are hidden.
            if (position < -1) {
                view.setAlpha(0);

            } else if (position <= 1) {
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                //set Y position to swipe in from top
                float yPosition = position * pageHeight;
                // With width 1080, height 1920 and position 0.5, translationX is -540, which
                // undoes the sideways shift, and translationY is 960, so the next page sits half a
                // screen below.
                view.setTranslationY(yPosition);

            } else {
                view.setAlpha(0);
            }
        }
    }
}
