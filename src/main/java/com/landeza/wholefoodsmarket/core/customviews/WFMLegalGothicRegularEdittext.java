/*
 * An EditText drawn in LeagueGothic-Regular.otf that reports the Back key to an optional listener
 * before the input method sees it. Callers register the listener with
 * setOnEditTextImeBackListener. When Back is released, the listener receives this view and its
 * current text, and the key event then continues through normal dispatch.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class WFMLegalGothicRegularEdittext extends EditText {
    /**
     * This field is optional and stays null until it is set. While it is null, Back is passed on
     * without a callback.
     */
    private EditTextImeBackListener mOnImeBack;

    public WFMLegalGothicRegularEdittext(Context context) {
        super(context);
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLegalGothicRegularEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLegalGothicRegularEdittext(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "LeagueGothic-Regular.otf");
            setTypeface(tfacrMedium);
        }

    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only the release (ACTION_UP) of Back fires the callback, so one press yields one call
        // even though the down event also arrives here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null) {
            mOnImeBack.onImeBack(this, this.getText().toString());

        }

        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    public interface EditTextImeBackListener {
        public abstract void onImeBack(WFMLegalGothicRegularEdittext ctrl, String text);
    }
}
