/*
 * Runs as a scheduled background job that points WebServiceUrls at the job's context and asks
 * GCMRegistration for a registration id.
 */
package com.example.phramacomm.ctu.Utilities.PushService;

import android.support.annotation.NonNull;
import android.util.Log;

import com.evernote.android.job.Job;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Utilities.GCMRegistration;

public class PushNotificationJob extends Job{


    @Override
    @NonNull
    protected Result onRunJob(Params params) {
        Log.wtf("Push job running", "");
        // Sets the shared static context before GCMRegistration is built.
        WebServiceUrls.mContext = getContext();
        final GCMRegistration gcmRegistration = new GCMRegistration(getContext());
        gcmRegistration.getRegId();
        // Reports success whatever getRegId does.
        return Result.SUCCESS;
    }
}
