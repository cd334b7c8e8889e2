package com.landeza.wholefoodsmarket.core.customviews;

/**
 * Told when the user closes the keyboard of a {@link WFMLucidaSansRegularEditTextView} with the
 * back key, with the text typed so far.
 */
public interface OnBackPressEditText extends WFMLucidaSansRegularEditTextView.EditTextImeBackListener {
}
