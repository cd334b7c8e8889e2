/*
 * Shows the activity_error layout as one entry in a navigation stack and answers the stack's
 * state-handler calls with fixed results. The view is shown on start and hidden on stop. The stack
 * item given to setNavigationState is kept so that goBack can pop its child stack. flush makes
 * sure the child stack holds at least one state.
 */
package com.landeza.wholefoodsmarket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.mobile.mash.navigate.FragmentStackItem;
import com.amazon.mobile.mash.navigate.FragmentStateHandler;
import com.amazon.mobile.mash.navigate.NavigationStack;
import com.amazon.mobile.mash.navigate.WebViewNavigationState;
import com.amazon.mobile.mash.transition.TransitionType;

public class WFMErrorFragment extends Fragment implements FragmentStateHandler {

    public static final String ERROR_MESSAGE = "errorMessage";

    private FragmentStackItem mNavigationItem;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_error, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        // The view is hidden before super.onStop, while the fragment still holds its view.
        getView().setVisibility(View.INVISIBLE);
        super.onStop();
    }

    @Override
    public void setNavigationState(FragmentStackItem item) {
        mNavigationItem = item;
    }

    @Override
    public void flush(FragmentStackItem fragmentStackItem) {
        NavigationStack<WebViewNavigationState> stack = fragmentStackItem.getChildStack();
        // Example: a child stack of size 0 gets one WebViewNavigationState with no transition, so
        // its size becomes 1. A stack of size 1 or more is left as it is.
        if (stack.size() == 0) {
            stack.push(new WebViewNavigationState(TransitionType.NONE));
        }
    }

    @Override
    public void goBack(int i) {
        // Until setNavigationState has run, goBack does nothing.
        if (mNavigationItem != null) {
            mNavigationItem.getChildStack().pop(i);
        }
    }

    @Override
    public boolean canDestroy()
    {
        return true;
    }

    @Override
    public boolean canGoBack(int i)
    {

        // Only a positive step count returns true, so 0 and negative counts report false.
        return i > 0;
    }

    @Override
    public boolean canGotoBookmark(String s)
    {
        return false;
    }

    @Override
    public void clearHistory()
    {

    }

    @Override
    public void gotoBookmark(String s)
    {

    }

    @Override
    public boolean isEmpty()
    {
        // The fragment never reports itself as empty to the stack.
        return false;
    }

    @Override
    public void setBookmark(String s)
    {

    }

    @Override
    public void setNeedShowTransparentView(Boolean aBoolean)
    {

    }
}
