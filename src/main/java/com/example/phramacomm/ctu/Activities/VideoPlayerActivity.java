/*
 * Chooses one of two views from the file extension of the URL in the launching intent. A URL whose
 * extension maps to a "video/" MIME type goes to the VideoView with a MediaController. Anything
 * else, including a URL with no extension, loads in the WebView with JavaScript on. Only the
 * chosen view is made visible.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

/**
 * Plays the video named by the FrameworkActivity.VIDEO_URL_KEY extra. A URL naming a video file is
 * played in a VideoView; any other URL is a video page (YouTube's) and is shown in a WebView.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private Activity activity;
    private VideoView video_view;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        activity = this;
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        video_view = (VideoView) findViewById(R.id.video_view);
        web_view = (WebView) findViewById(R.id.web_view);

        String url = getIntent().getStringExtra(FrameworkActivity.VIDEO_URL_KEY);

        // For example, a URL ending in "clip.mp4" gives extension "mp4" and type "video/mp4", so
        // the VideoView plays it. A page URL with no extension gives a null type and goes to the
        // WebView.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        if (type == null || !type.startsWith("video/")) {
            web_view.setVisibility(View.VISIBLE);
            // The page's player needs JavaScript.
            web_view.getSettings().setJavaScriptEnabled(true);
            // With a plain WebViewClient, link and redirect loads stay in this WebView instead of
            // being handed to another app.
            web_view.setWebViewClient(new WebViewClient());
            web_view.loadUrl(url);
        } else {
            video_view.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(activity);
            mediaController.setAnchorView(video_view);
            video_view.setMediaController(mediaController);
            video_view.setVideoURI(Uri.parse(url));
            // start can be called before the video is prepared, because VideoView begins playback
            // once preparation finishes.
            video_view.start();
        }
    }
}
