/*
 * Shows a single guide page on its own screen: a title, an HTML body in a WebView, and an optional
 * image. The page comes from the static selectedContent set by newInstance rather than from
 * arguments, so every instance shows the page from the most recent newInstance call. onStart
 * reports an article-view event, and onCreateView builds the page. The page's background consumes
 * touches and closes the keyboard. The image view is shown when a bitmap arrives and hidden on a
 * load error or when the page has no image file.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.adapter.WFMEducationDetailSubItemsAdapter;
import com.landeza.wholefoodsmarket.application.cloudinary.WFMCloudinaryClient;
import com.landeza.wholefoodsmarket.application.common.WFMRecipeUtils;
import com.landeza.wholefoodsmarket.application.common.WFMWebViewClient;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPageItemDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.common.WFMUtils;
import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicRegularTextView;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;

import java.util.ArrayList;
import android.view.MotionEvent;
import com.android.volley.VolleyError;

public class WFMEducationDetailContentFragment extends WFMHomeFragment {

    private static final String TAG = WFMEducationDetailFragment.class.getSimpleName();


    /**
     * Static, so it outlives any instance and is replaced by each newInstance call; it is null
     * until the first call.
     */
    private static WFMContentPageItemDO selectedContent = null;

    ArrayList<WFMContentPageItemDO> subPages;


    // objects
    private View rootView;
    private WFMLegalGothicRegularTextView titleView;
    private View homeLandingView;

    WFMEducationDetailSubItemsAdapter mAdapter;

    /**
     * Stores the page statically and returns a fragment without arguments; the page must be set
     * before the fragment's views are created.
     */
    public static WFMEducationDetailContentFragment newInstance(WFMContentPageItemDO selectedPage) {

        selectedContent = selectedPage;
        return new WFMEducationDetailContentFragment();


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Sent on every start, so coming back to this page from another screen reports another
        // article view.
        if (selectedContent != null) {
            WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Guides", "Article View", selectedContent.title, "Home Hero");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a selected page (restored by the system without newInstance) there is nothing to show.
        if (selectedContent == null) {
            return null;
        }

        // homeLandingView is kept between onCreateView calls, and a view can have only one parent,
        // so it is first removed from any old one.
        if (homeLandingView != null) {
            ViewGroup parent = (ViewGroup) homeLandingView.getParent();
            if (parent != null) {
                parent.removeView(homeLandingView);
            }
        }

        try {
            homeLandingView = inflater.inflate(R.layout.education_detail_content_layout, container, false);
        } catch (InflateException e) {
			/*
			 * Inflation failed, keep the previously inflated view
			 */
        }

        // Consumes every touch on the background, closing the keyboard on a press; see
        // ContentTouchListener.
        rootView = homeLandingView.findViewById(R.id.rootView);
        rootView.setOnTouchListener(new ContentTouchListener(this));

        ScrollView listScroll = (ScrollView) homeLandingView.findViewById(R.id.contentScrollView);
        // Scrolls to the top so the page opens at its title.
        listScroll.smoothScrollTo(0, 0);

        WFMLegalGothicRegularTextView selectedTitleTV = (WFMLegalGothicRegularTextView) homeLandingView.findViewById(R.id.selectedTitleTV);
        selectedTitleTV.setText(selectedContent.title);

        WebView selectedContentTV = (WebView) homeLandingView.findViewById(R.id.selectedContentTextView);
        selectedContentTV.getSettings().setAllowFileAccess(true);
        selectedContentTV.getSettings().setAllowContentAccess(true);
        // Link taps inside the body go to WFMWebViewClient, which gets the activity and the
        // fragment manager.
        selectedContentTV.setWebViewClient(new WFMWebViewClient(getActivity(), getFragmentManager()));

        // Alpha 1 out of 255 makes the WebView background almost fully transparent, so the
        // layout's background shows through.
        selectedContentTV.setBackgroundColor(Color.argb(1, 0, 0, 0));
        //body content sent to a static util to construct html string then loaded into webview
        selectedContentTV.loadDataWithBaseURL("file:///android_asset/", WFMRecipeUtils.getFullHTMLFromGuideContent(selectedContent.body), "text/html", "UTF-8", null);

        final NetworkImageView selectedContentIV = (NetworkImageView) homeLandingView.findViewById(R.id.selectedContentImageView);
        // A page without an image file hides the image view so the text moves up.
        if(TextUtils.isEmpty(selectedContent.file)) {
            if( selectedContentIV != null && selectedContentIV.getVisibility() != View.GONE)
                selectedContentIV.setVisibility(View.GONE);
        }
        else{

        // Asks the image service for the file at 150 by 200 dp, turned into pixels for this
        // screen's density.
        String url = WFMCloudinaryClient.getInstance(getActivity()).getResizedImageUrl(WFMUtils.getPixelFromDP(getActivity(), 150), WFMUtils.getPixelFromDP(getActivity(), 200), selectedContent.file);
        ImageLoader imageLoader = WFMVolleyImageLoader.getImageLoader(getActivity());
            // The loader is asked twice for the same URL: once here for ImageLoadListener, which
            // sets visibility, and once by the NetworkImageView, which draws the bitmap.
            imageLoader.get(url, new ImageLoadListener(this, selectedContentIV));
        selectedContentIV.setImageUrl(url, imageLoader);
        // Drawn in the view until the real image arrives.
        selectedContentIV.setDefaultImageResId(R.drawable.no_image_available);
        }
        return homeLandingView;
    }

    /**
     * The page lies over the guide it came from: touches on its background close the keyboard and
     * stop here, not reaching the views underneath.
     */
    private static class ContentTouchListener implements View.OnTouchListener {

        private final WFMEducationDetailContentFragment mFragment;

        ContentTouchListener(WFMEducationDetailContentFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN closes the keyboard, so it is closed once per gesture; the activity
            // check covers a fragment that is no longer attached.
            if (event.getAction() == MotionEvent.ACTION_DOWN && mFragment.getActivity() != null) {
                WFMRecipeUtils.closeSoftKeyboard(mFragment.getActivity());
            }
            return true;
        }
    }

    /**
     * The topic's image: shown once it arrives; hidden when it cannot be loaded, so the text moves
     * up as it does for a topic without an image.
     */
    private static class ImageLoadListener implements ImageLoader.ImageListener {

        private final NetworkImageView mImageView;

        ImageLoadListener(WFMEducationDetailContentFragment fragment, NetworkImageView imageView) {
            mImageView = imageView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Volley may first answer at once with a null bitmap when the image is not cached, so
            // the view is made visible only when a real bitmap arrives.
            if (response.getBitmap() != null) {
                mImageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mImageView.setVisibility(View.GONE);
        }
    }
}
