/*
 * Shows a title and loads a player page into a WebView with JavaScript on, pausing and resuming
 * the WebView along with the activity.
 */
package com.landeza.wholefoodsmarket.application.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.landeza.wholefoodsmarket.R;

/**
 * Plays the video of the extra {@code VIDEO_ID} under the title of the extra {@code TITLE}: the
 * video's player page (the setting {@code wfm.video.url} followed by the id) in a web view.
 */
public class WFMVideoPlayerActivity extends AppCompatActivity {

    public static final String EXTRA_VIDEO_ID = "VIDEO_ID";
    public static final String EXTRA_TITLE = "TITLE";
    /** The address of the player page, to which the video's id is appended. */
    static final String VIDEO_URL_SETTING = "wfm.video.url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_layout);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) findViewById(R.id.videoTitleTV)).setText(title);
        setTitle(title);
        WebView player = (WebView) findViewById(R.id.videoWebView);
        player.getSettings().setJavaScriptEnabled(true);
        String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        if (videoId != null && !videoId.isEmpty()) {
            // The id is appended as is, with no separator added: a setting ending in "/" and the
            // id "abc" give that setting followed by "abc". When the system property is unset, a
            // built-in default is used.
            player.loadUrl(System.getProperty(VIDEO_URL_SETTING, "http://127.0.0.1/video/") + videoId);
        }
    }

    /**
     * Forwarding pause and resume stops and restarts the page's activity along with the screen;
     * the WebView is paused before super.onPause and resumed after super.onResume.
     */
    @Override
    protected void onPause() {
        ((WebView) findViewById(R.id.videoWebView)).onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((WebView) findViewById(R.id.videoWebView)).onResume();
    }
}
