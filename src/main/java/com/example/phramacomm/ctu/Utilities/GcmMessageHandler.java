/*
 * Handles each incoming GCM push on the IntentService worker thread: it records the push in shared
 * preferences and posts a notification whose tap opens a screen chosen by the push's "type" extra.
 * onHandleIntent resets count and calls openAppFromNotifcation. That method returns early unless
 * count is 0, builds the target Intent, adds a "sent_time|type|body|typeId" entry to the
 * "notification_ids" string set and posts the notification under NOTIFICATION_ID. If that throws,
 * it schedules itself again after two seconds with count reset.
 */
package com.example.phramacomm.ctu.Utilities;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.example.phramacomm.ctu.Activities.SplashActivity;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Framwork.PushNotificationConstants;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class GcmMessageHandler extends IntentService {

    /**
     * The same ID is used for every push, so a new notification replaces the one already shown.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Assigned in onHandleIntent before openAppFromNotifcation uses it.
     */
    private NotificationManager mNotificationManager;
    private Handler handler;
    String mes;
    /**
     * Guard so that openAppFromNotifcation runs once per message; onHandleIntent and the retry
     * paths reset it to 0.
     */
    private int count=0;

    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        gcm.getMessageType(intent);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Resetting here keeps a flag left over from an earlier message from blocking this one.
        count = 0;
        openAppFromNotifcation(extras);

        // Releases the wake lock held by GcmBroadcastReceiver once the notification is posted.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void openAppFromNotifcation(final Bundle extras){

        // Ignored while count is 1, until the next message or a retry resets it.
        if(count!=0)
            return;

        count++;
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(this);

        System.out.println("Notification data: " + extras + "");

        // Logs every extra of the push, key by key.
        for (String key : extras.keySet()) {
            System.out.println("Push Data -  Key: " + key + " ---Value: " + extras.get(key));
        }
        try {
            // A missing "type" opens the app like an unknown one.
            String type = extras.getString("type");
            String typeId = extras.getString("typeId");

            try{
                Intent intent;
                // "article" opens ItemDetailActivity with typeId as ARTICLE_ID; "interactionform"
                // opens SplashActivity with "push" and "pushid" extras; anything else opens
                // SplashActivity with no extras. The literal on the left makes the
                // case-insensitive match work when type is null.
                if("article".equalsIgnoreCase(type)){
                    intent = new Intent(getApplicationContext(), ItemDetailActivity.class);
                    intent.putExtra(FrameworkActivity.ARTICLE_ID, typeId);
                    JSONObject selectedArticle = new JSONObject();
                    selectedArticle.put("id",typeId);
                }else if("interactionform".equalsIgnoreCase(type)){
                    intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.putExtra("push", "interactionform");
                    intent.putExtra("pushid", typeId);
                }else{
                    intent = new Intent(getApplicationContext(), SplashActivity.class);
                }

                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);

                // The set returned by getStringSet must not be modified, so its entries are copied
                // into a new HashSet before the new entry is added. A missing extra is written as
                // "null", e.g. "<sent_time>|article|null|42", and an entry identical to an
                // existing one is merged by the set.
                Set<String> set = sharedPreferences.getStringSet("notification_ids", null);
                if(set == null){
                    ArrayList<String> array = new ArrayList<>();
                    array.add(extras.get("google.sent_time") + "|"+ extras.getString("type")+"|"+ extras.getString("body")+"|"+ extras.getString("typeId") + "");
                    Set<String> updatedSet = new HashSet<>();
                    updatedSet.addAll(array);
                    // commit writes synchronously, which is acceptable on this worker thread.
                    sharedPreferences.edit().putStringSet("notification_ids", updatedSet).commit();
                }else{
                    ArrayList<String> array = new ArrayList<>();

                    for (String s: set){
                        array.add(s);
                    }
                    array.add(extras.get("google.sent_time") + "|"+ extras.getString("type")+"|"+ extras.getString("body")+"|"+ extras.getString("typeId") + "");
                    Set<String> updatedSet = new HashSet<>();
                    updatedSet.addAll(array);
                    sharedPreferences.edit().putStringSet("notification_ids", updatedSet).commit();
                }

                String message = extras.getString(PushNotificationConstants.MESSAGE);
                // Request code 0 is shared by every push; FLAG_CANCEL_CURRENT cancels the previous
                // PendingIntent so the new Intent and its extras are delivered.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);


                // The MESSAGE extra becomes the title, and the expanded text shows the app name.
                mBuilder.setContentTitle(message);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(getApplicationContext().getString(R.string.app_name))).
                        setContentText("Touch to view");

                mBuilder.setSmallIcon(R.drawable.puch_icon);
                // The pattern is wait 300 ms, vibrate 300 ms, wait 0 ms, vibrate 300 ms, then 300
                // ms off.
                mBuilder.setVibrate(new long[]{300, 300, 0, 300, 300});

                // The LED blinks yellow, on for 1500 ms and off for 1000 ms.
                mBuilder.setLights(Color.YELLOW, 1500, 1000);
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(alarmSound);

                // The notification is removed when tapped.
                mBuilder.setAutoCancel(true);

                mBuilder.setContentIntent(contentIntent);

                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

            }catch (Exception e){

                e.printStackTrace();

                // retry after two seconds
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        count = 0;
                        openAppFromNotifcation(extras);
                    }
                }, 2000);

                return;
            }

        }catch (Exception e){

            // Catches failures outside the inner try, such as reading "type" or "typeId", and
            // retries the same way.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    count = 0;
                    openAppFromNotifcation(extras);
                }
            }, 2000);

            e.printStackTrace();
        }
    }
}
