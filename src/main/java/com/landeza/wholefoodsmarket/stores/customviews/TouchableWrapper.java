/*
 * Wraps its children in a frame that tells one optional listener when a touch gesture starts and
 * ends, then passes every event on as usual, so the listener only observes touches and never takes
 * them from the children.
 */
package com.landeza.wholefoodsmarket.stores.customviews;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    public interface OnTouchListener{
        public void onRelease();
        public void onTouch();
    }

    private OnTouchListener onTouchListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The action is read without masking, so only the first finger down and the last finger up
        // reach the listener; extra pointers fall through.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onTouchListener != null)
                    onTouchListener.onTouch();
                break;

            case MotionEvent.ACTION_UP:
                if (onTouchListener != null)
                    onTouchListener.onRelease();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setTouchListener(OnTouchListener listener){
        this.onTouchListener = listener;
    }
}
