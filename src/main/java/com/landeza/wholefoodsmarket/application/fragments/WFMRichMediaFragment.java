/*
 * Reads a serialized pod from the arguments, shows its title, and loads its button link in the web
 * view. The header text comes from mSlugName, which the caller sets before the fragment resumes.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPodItemDO;
import com.landeza.wholefoodsmarket.core.common.WFMConstants;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;

/**
 * A rich media page: the pod of the argument {@link WFMConstants#RECIPE_LATEST_PODS} with its title
 * and, in a web view, the page of its button link. The slug names the page for the header.
 */
public class WFMRichMediaFragment extends WFMBaseFragment {

    /**
     * Set only through setSlugName and never read from the arguments, so when no caller has set
     * it, updateHeader receives null.
     */
    private String mSlugName;

    public void setSlugName(String slugName) {
        mSlugName = slugName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rich_media_layout, container, false);
        // With no arguments, or no pod under the key, the layout is returned as inflated, with no
        // title and no page.
        WFMContentPodItemDO pod = getArguments() == null ? null
                : (WFMContentPodItemDO) getArguments().getSerializable(WFMConstants.RECIPE_LATEST_PODS);
        if (pod != null) {
            ((TextView) view.findViewById(R.id.richMediaTitleTV)).setText(pod.title);
            WebView page = (WebView) view.findViewById(R.id.richMediaWebView);
            // A plain WebViewClient keeps navigation from links inside this web view instead of
            // handing it to another app.
            page.setWebViewClient(new WebViewClient());
            // A pod without a button link still shows its title, and the web view stays blank.
            if (pod.button_link != null) {
                page.loadUrl(pod.button_link);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHeader(0, mSlugName);
    }
}
