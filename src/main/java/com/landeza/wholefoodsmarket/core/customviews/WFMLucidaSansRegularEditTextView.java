/*
 * An EditText that uses lucidana.TTF from the app's assets and forwards a released Back key,
 * together with its current text, to an optional listener before the input method handles the key.
 * The listener is set through setOnEditTextImeBackListener, and its interface is nested here,
 * typed to this class.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class WFMLucidaSansRegularEditTextView extends EditText {
    private EditTextImeBackListener mOnImeBack;

    public WFMLucidaSansRegularEditTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLucidaSansRegularEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The asset name is matched exactly, including the upper-case extension.
        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }
    }

    public WFMLucidaSansRegularEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            Typeface tfacrMedium = Typeface.createFromAsset(context.getAssets(), "lucidana.TTF");
            setTypeface(tfacrMedium);
        }

    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // The callback fires only on ACTION_UP and only when a listener is set. The event is then
        // dispatched whether or not the listener ran.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null) {
            mOnImeBack.onImeBack(this, this.getText().toString());

        }

        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    public interface EditTextImeBackListener {
        public abstract void onImeBack(WFMLucidaSansRegularEditTextView ctrl, String text);
    }
}
