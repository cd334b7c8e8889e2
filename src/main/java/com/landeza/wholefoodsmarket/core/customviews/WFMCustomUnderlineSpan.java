/*
 * A character span that underlines text. It first tries a color-and-thickness underline on the
 * TextPaint through reflection and falls back to the standard underline.
 */
package com.landeza.wholefoodsmarket.core.customviews;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import java.lang.reflect.Method;

public class WFMCustomUnderlineSpan extends CharacterStyle implements UpdateAppearance {

    private int mColor;
    private float mThickness;

    public WFMCustomUnderlineSpan(int color, float thickness) {
        mThickness = thickness;
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // try to change thickness if API supports
        try {
            // getMethod finds only a public method taking (int, float). The lookup is repeated on
            // every draw-state update, and any failure here or in invoke lands in the catch below.
            Method method = TextPaint.class.getMethod("setUnderlineText", new Class[]{Integer.TYPE, Float.TYPE});

            method.invoke(tp, new Object[]{mColor, mThickness});
            // if it doesn't support just use a plain underline
        } catch (Exception e) {
            // The fallback underline ignores mColor and mThickness and uses the paint's own color.
            tp.setUnderlineText(true);
        }
    }
}
