/*
 * Abstract base for fragments with their own view that sit in the navigation stack. Subclasses
 * supply the view, which this class shows on start and hides on stop. The stack item from
 * setNavigationState is kept so that goBack can pop its child stack. flush leaves at least one
 * state in the child stack. Bookmark, history and transparent-view calls do nothing.
 */
package com.landeza.wholefoodsmarket;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.amazon.mobile.mash.navigate.FragmentStackItem;
import com.amazon.mobile.mash.navigate.FragmentStateHandler;
import com.amazon.mobile.mash.navigate.NavigationStack;
import com.amazon.mobile.mash.navigate.WebViewNavigationState;
import com.amazon.mobile.mash.transition.TransitionType;

public abstract class WFMNativeFragment extends Fragment implements FragmentStateHandler {

    private FragmentStackItem mNavigationItem;
    @Override
    public void onStart() {
        super.onStart();
        // Subclasses must return a view from onCreateView, because getView is dereferenced here
        // and in onStop.
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        getView().setVisibility(View.INVISIBLE);
        super.onStop();
    }

    @Override
    public void goBack(int i) {
        if (mNavigationItem != null) {
            mNavigationItem.getChildStack().pop(i);
        }
    }

    @Override
    public boolean canGoBack(int i)
    {
        // Any positive step count returns true. The fragment does not check how deep its child
        // stack is.
        return i > 0;
    }

    @Override
    public boolean canGotoBookmark(String s)
    {
        return false;
    }
    @Override
    public void gotoBookmark(String s)
    {

    }
    @Override
    public void clearHistory()
    {

    }

    @Override
    public boolean canDestroy() {
        return true;
    }

    @Override
    public void setBookmark(String s)
    {

    }
    @Override
    public void setNeedShowTransparentView(Boolean aBoolean)
    {

    }

    @Override
    public void setNavigationState(FragmentStackItem item)
    {
        mNavigationItem = item;
    }

    @Override
    public boolean isEmpty()
    {
        // The fragment is never reported as empty.
        return false;
    }

    @Override
    public void flush(FragmentStackItem fragmentStackItem) {
        NavigationStack<WebViewNavigationState> stack = fragmentStackItem.getChildStack();
        // An empty child stack gets a single state with no transition, so size 0 becomes 1. A
        // non-empty stack is left unchanged.
        if (stack.size() == 0) {
            stack.push(new WebViewNavigationState(TransitionType.NONE));
        }
    }
}
