/*
 * Runs once per process, before any activity. It registers PushJobCreator so that jobs scheduled
 * by tag can be built, and it stores the application context for WebServiceUrls.
 */
package com.example.phramacomm.ctu;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Utilities.PushService.PushJobCreator;

/**
 * Registers the push job's creator with android-job before any screen schedules it, and gives
 * WebServiceUrls its fallback context for URLs built while no screen is active.
 */
public class CtuApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // JobManager.create must run before any JobManager.instance call. The creator maps
        // scheduled job tags to job objects.
        JobManager.create(this).addJobCreator(new PushJobCreator());
        // The application context outlives every screen, so the stored reference never points at a
        // finished activity.
        WebServiceUrls.mContext = this;
    }
}
