/*
 * Tells the job library which Job to build for a tag: only "push_job" is handled.
 */
package com.example.phramacomm.ctu.Utilities.PushService;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class PushJobCreator implements JobCreator {


    @Override
    public Job create(String tag) {
        // The tag match ignores case; null is returned for any other tag.
        if(tag.equalsIgnoreCase("push_job"))
            return new PushNotificationJob();
        else
            return null;
    }
}
