/*
 * Playback starts as soon as onCreate runs. The VideoView gets a MediaController anchored to it
 * and the URI parsed from the launching intent. The only state it shares with the rest of the app
 * is FrameworkActivity.ACTIVE_ACTIVITY.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

/**
 * Plays the live stream named by the "live_stream" extra in a VideoView.
 */
public class LiveStreamActivity extends AppCompatActivity {

    private Activity activity;
    private VideoView video_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream);

        activity = this;
        // This points the shared active-screen field at this screen, and it stays so until another
        // screen's onCreate overwrites it.
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        video_view = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(activity);
        // Anchoring positions the controls over the video, and attaching the controller lets a tap
        // on the video show them.
        mediaController.setAnchorView(video_view);
        video_view.setMediaController(mediaController);
        video_view.setVideoURI(Uri.parse(getIntent().getStringExtra("live_stream")));
        video_view.start();
    }
}
