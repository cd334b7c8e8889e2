/*
 * Shows one content pod from a collection as a list cell, with a title, an image and a button. The
 * pod's action string has "wfm:" swapped for "http:" so that java.net.URL can parse it, and the
 * URL's host decides two things. On creation it sets the button's look: host "video" gets a play
 * button. On a tap it sets the destination: host "embedded-webview" opens a browser activity, and
 * anything else pushes the guide's detail fragment. onCreateView stores the image view and file
 * name, and onResume uses them to request a resized image, so the image loads only once the view
 * exists.
 */
package com.landeza.wholefoodsmarket.application.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.landeza.wholefoodsmarket.R;
import com.landeza.wholefoodsmarket.application.activities.WFMBrowserActivity;
import com.landeza.wholefoodsmarket.application.cloudinary.WFMCloudinaryClient;
import com.landeza.wholefoodsmarket.application.datamodel.WFMContentPodItemDO;
import com.landeza.wholefoodsmarket.core.analytics.WFMAnalyticsTracker;
import com.landeza.wholefoodsmarket.core.customviews.WFMLegalGothicRegularButton;
import com.landeza.wholefoodsmarket.core.fragments.WFMBaseFragment;
import com.landeza.wholefoodsmarket.core.network.WFMVolleyImageLoader;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * WFMEducationCollectionItemFragment shows one topic of an Education Guide.
 * It shows a title, an image and a button which opens either a
 * web page or a WFMEducationDetailFragment for that topic.
 */
public class WFMEducationCollectionItemFragment extends WFMBaseFragment {


    /**
     * Bundle key under which newInstance stores the pod and onCreateView reads it back.
     */
    private static final String WFMContentPodItemDOObject = "WFMContentPodItemDOObject";

    /**
     * Set in onCreateView and read in onResume; it stays null when the fragment has no arguments,
     * which makes onResume skip the image.
     */
    NetworkImageView educationItemIV;
    String imageFileName = "";
    /**
     * Taken from the container in onCreateView and used by onPodClicked to build the browser
     * Intent.
     */
    Context context;


    /**
     * The pod travels in the arguments Bundle as a Serializable, so its class must be Serializable
     * and the fragment can read it back after the system recreates it.
     */
    public static WFMEducationCollectionItemFragment newInstance(WFMContentPodItemDO detailContent) {
        WFMEducationCollectionItemFragment fragment = new WFMEducationCollectionItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(WFMContentPodItemDOObject, detailContent);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.education_list_item, container, false);
        Bundle extras = getArguments();
        if (extras != null) {
           // Used without a null check, so the arguments must hold a pod under this key once they
           // exist at all.
           final WFMContentPodItemDO podItemDO = (WFMContentPodItemDO) extras.getSerializable(WFMContentPodItemDOObject);

            // Set Title
            TextView title = (TextView)view.findViewById(R.id.title);
            title.setText(podItemDO.title);

            // Reads the container without a null check, so this path expects the fragment to be
            // placed in a container.
            context = container.getContext();

            educationItemIV = (NetworkImageView) view.findViewById(R.id.educationItemIV);
            imageFileName = podItemDO.file;
            WFMLegalGothicRegularButton btnGuides =(WFMLegalGothicRegularButton) view.findViewById(R.id.btnSeeRecipes);
            String pattern = "wfm:";
            String pattern2 = "http:";
            String formattedAction = podItemDO.action.replace(pattern, pattern2);
            URL url = null;

            // A malformed action leaves url null, which leads to the plain text button below.
            try {
                url = new URL(formattedAction);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Video pods get the play-button background and report an impression with the pod
            // title and its content item's title, so contentItem must be set on video pods.
            if(url != null && url.getHost().equalsIgnoreCase("video")){
                btnGuides.setBackgroundResource(R.drawable.video_play_button1);
                btnGuides.setText("\nVIDEO");
                WFMAnalyticsTracker.pushCustomEvent(getActivity(), "Video", "Impression", podItemDO.title, podItemDO.contentItem.title);
            }else{
                btnGuides.setText(podItemDO.link_display_text);
            }

            // The listener holds this fragment and the pod; a tap calls onPodClicked with that
            // pod.
            btnGuides.setOnClickListener(new PodClickListener(this, podItemDO));

        }

        return view;
    }


    public void onPodClicked(WFMContentPodItemDO podItemDO) {

        // replace wfm scheme in link with http scheme

        String pattern = "wfm:";
        String pattern2 = "http:";

        // The same scheme swap as in onCreateView; the host is worked out again on each tap rather
        // than stored.
        String formattedAction = podItemDO.action.replace(pattern, pattern2);

        URL url = null;
        try {
            url = new URL(formattedAction);
        } catch (MalformedURLException e) {

        }

        // Only the embedded-webview host opens a browser; every other host, and an action that
        // cannot be parsed, shows the detail fragment.
        if (url != null && url.getHost().equalsIgnoreCase("embedded-webview")) {
            String query = url.getQuery();
            String urlArray[] = query != null ? query.split("=") : new String[0];
            if (urlArray.length > 1) {
                Intent webBrowser = new Intent(context, WFMBrowserActivity.class);
                webBrowser.putExtra("WEB_PAGE", urlArray[1]);
                webBrowser.putExtra("TITLE", podItemDO.title);

                startActivity(webBrowser);
            }

        } else {
            // Slides the guide's detail fragment in, registered under its class name.
            WFMEducationDetailFragment fragment = WFMEducationDetailFragment.newInstance(podItemDO);
            showFrameInContentLayout(fragment, WFMEducationDetailFragment.class.getName(), R.anim.slide_in, R.anim.slide_out_left);

        }

    }



    @Override
    public void onResume() {
        super.onResume();

        if(educationItemIV != null && !TextUtils.isEmpty(imageFileName)) {
            // Both sizes are pixels from dimension resources and are doubled on tablets, e.g. 150
            // by 100 becomes 300 by 200.
            int imageWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.ImageHeight_education);
            int imageHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.ImageWidth_recipe);

            if (getResources().getBoolean(R.bool.isTablet)){
                imageHeight *= 2;
                imageWidth *= 2;
            }
            // The image service builds a URL for the file at these sizes, and the Volley loader
            // fetches it into the view; this runs on every resume.
            String url = WFMCloudinaryClient.getInstance(getActivity()).getResizedImageUrl(imageWidth,imageHeight, imageFileName);
            educationItemIV.setImageUrl(url, WFMVolleyImageLoader.getImageLoader(getActivity()));
        }
    }

    /** A tap on the pod's button does the pod's action. */
    private static class PodClickListener implements View.OnClickListener {

        private final WFMEducationCollectionItemFragment mFragment;
        private final WFMContentPodItemDO mPod;

        PodClickListener(WFMEducationCollectionItemFragment fragment, WFMContentPodItemDO pod) {
            mFragment = fragment;
            mPod = pod;
        }

        @Override
        public void onClick(View v) {
            mFragment.onPodClicked(mPod);
        }
    }
}
