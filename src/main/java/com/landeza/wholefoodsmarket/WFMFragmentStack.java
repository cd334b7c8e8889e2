/*
 * FragmentStack with transition animations turned off. It pushes web fragments by URL and can peek
 * at the top entry as a web fragment or web view. pushFragment expands a relative URL to a full
 * one. pushFragmentFullUrl then stores that URL's navigation parameters in a bundle under
 * "pendingLoad" and pushes a WFMSmashWebFragment matched by the relative URL.
 */
package com.landeza.wholefoodsmarket;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;

import com.amazon.mobile.mash.api.NavigationParameters;
import com.amazon.mobile.mash.navigate.FragmentStack;
import com.amazon.mobile.mash.navigate.UrlMatcher;
import com.landeza.wholefoodsmarket.smash.WFMSmashWebFragment;
import com.landeza.wholefoodsmarket.smash.WFMSmashWebView;
import com.landeza.wholefoodsmarket.util.UrlBuilderUtil;

public class WFMFragmentStack extends FragmentStack {
    public WFMFragmentStack(Context context) {
        this(context, null);
    }

    public WFMFragmentStack(Context context, AttributeSet attrs) {
        // Uses the library's fragmentStackStyle attribute as the default style.
        this(context, attrs, com.amazon.mobile.mash.R.attr.fragmentStackStyle);
    }

    public WFMFragmentStack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Turned off in the constructor, so no push or pop on this stack is animated.
        setTransitionAnimationEnabled(false);
    }

    @SuppressWarnings("SameParameterValue")
    public void pushFragment(String relativeUrl) {
        String requestedUrl = UrlBuilderUtil.buildUrl(relativeUrl);
        pushFragmentFullUrl(requestedUrl, relativeUrl);
    }

    public void pushFragmentFullUrl(String requestedUrl, String relativeUrl) {
        NavigationParameters navigationParameters = NavigationParameters.get(requestedUrl);
        Bundle bundle = new Bundle();
        bundle.putParcelable("pendingLoad", navigationParameters);
        // The entry is matched by the relative URL, while the fragment loads the full URL from the
        // pendingLoad bundle.
        pushFragment(new UrlMatcher(relativeUrl), WFMSmashWebFragment.class.getName(), bundle);
    }

    public boolean stackContainsUrl(String relativeUrl) {
        // Short-circuits: canGotoBookmark is asked only when the stack has entries, and an empty
        // stack returns false.
        return !isEmpty() && canGotoBookmark(relativeUrl);
    }

    // Like peekFragment(), but casts to WFMSmashWebFragment
    public WFMSmashWebFragment peekWfmWebFragment() {
        Fragment topFrag = peekFragment();

        // instanceof is false for null as well, so an empty stack and a non-web top fragment both
        // give null.
        if (topFrag instanceof WFMSmashWebFragment) {
            return (WFMSmashWebFragment)topFrag;
        } else {
            return null;
        }
    }

    // Like peekFragment(), but returns the top web fragment's web view
    public WFMSmashWebView peekWfmWebView() {
        WFMSmashWebFragment webFrag = peekWfmWebFragment();

        if (webFrag != null) {
            return webFrag.getWfmWebView();
        } else {
            return null;
        }
    }
}
