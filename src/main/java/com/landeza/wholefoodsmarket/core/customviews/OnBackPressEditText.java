/*
 * Joins the back-key listeners of both edit text types into one, so a single handler serves either
 * kind of field.
 */
package com.landeza.wholefoodsmarket.core.customviews;

/**
 * Told when the user closes the keyboard of a {@link WFMLucidaSansRegularEditTextView} or a
 * {@link WFMLegalGothicRegularEdittext} with the back key, with the text typed so far. A Legal
 * Gothic field is not a Lucida Sans one, so for it the field comes as null.
 */
public interface OnBackPressEditText extends WFMLucidaSansRegularEditTextView.EditTextImeBackListener,
        WFMLegalGothicRegularEdittext.EditTextImeBackListener {

    /**
     * Implementers write only the Lucida Sans method. The cast makes this call pick that overload
     * instead of calling itself, so handlers must expect a null field.
     */
    @Override
    default void onImeBack(WFMLegalGothicRegularEdittext ctrl, String text) {
        onImeBack((WFMLucidaSansRegularEditTextView) null, text);
    }
}
