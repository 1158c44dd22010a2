/*
 * Turns the pipe-separated strings saved under "notification_ids" into one map per message. It
 * sorts the maps by sent time and binds them to a two-line list, with the body as the first line
 * and the formatted date as the second. readNotifications must fill the notifications list before
 * the SimpleAdapter wraps it, because the adapter and the click handler both index that same list
 * by row position. The toolbar is styled from AppStyleModel, and its navigation icon closes the
 * screen.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.DateHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the push messages GcmMessageHandler stored in the "notification_ids" preference set,
 * newest first. Tapping an article message opens that article.
 */
public class NotificationsActivity extends AppCompatActivity {

    private Activity activity;
    private Toolbar mToolbar;
    private ListView list_view;
    private SharedPreferences sharedPreferences;
    /**
     * This is filled once in onCreate, and the adapter holds this same list, so row i here is row
     * i on screen.
     */
    private List<Map<String, String>> notifications = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        activity = this;
        FrameworkActivity.ACTIVE_ACTIVITY = activity;
        sharedPreferences = getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);

        list_view = (ListView) findViewById(R.id.list_view);

        // Reading first means the adapter is built over an already sorted list and needs no
        // refresh.
        readNotifications();

        SimpleAdapter adapter = new SimpleAdapter(activity, notifications, android.R.layout.simple_list_item_2,
                new String[]{"body", "date"}, new int[]{android.R.id.text1, android.R.id.text2});
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Map<String, String> notification = notifications.get(position);
                // Only entries whose type is "article", in any letter case, react to a tap; other
                // rows do nothing.
                if (notification.get("type").equalsIgnoreCase("article")) {
                    Intent intent = new Intent(activity, ItemDetailActivity.class);
                    // typeId, the text after the last separator, is passed as the article id.
                    intent.putExtra(FrameworkActivity.ARTICLE_ID, notification.get("typeId"));
                    startActivity(intent);
                }
            }
        });

        handleToolbar();
    }

    /**
     * Each entry reads "sent_time|type|body|typeId". The body sits between the second and the last
     * separator, so a "|" inside it is kept.
     */
    private void readNotifications() {
        // A null set means no message was ever stored, and the list then stays empty.
        Set<String> set = sharedPreferences.getStringSet("notification_ids", null);
        if (set == null) {
            return;
        }
        for (String entry : set) {
            // For example, with "5000|article|Hi | all|42", first is 4, second is 12 and last is
            // 21, giving sent_time "5000", type "article", body "Hi | all" and typeId "42".
            int first = entry.indexOf("|");
            int second = entry.indexOf("|", first + 1);
            int last = entry.lastIndexOf("|");
            Map<String, String> notification = new HashMap<>();
            notification.put("sent_time", entry.substring(0, first));
            notification.put("type", entry.substring(first + 1, second));
            notification.put("body", entry.substring(second + 1, last));
            notification.put("typeId", entry.substring(last + 1));
            long sentTime = sentTime(notification);
            // Entries whose sent time is missing or unparsable get an empty date instead of a
            // formatted one.
            notification.put("date", sentTime > 0 ? DateHandler.getyyyyMMddDate(sentTime) : "");
            notifications.add(notification);
        }

        // A string set has no order, so sorting is needed. Comparing instead of subtracting avoids
        // long overflow, and entries whose time parsed as 0 sort to the end.
        Collections.sort(notifications, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                long timeA = sentTime(a);
                long timeB = sentTime(b);
                return timeA < timeB ? 1 : (timeA > timeB ? -1 : 0);
            }
        });
    }

    /** The stored sent time in ms; 0 when the message carried none. */
    private long sentTime(Map<String, String> notification) {
        try {
            // A missing key gives null, and Long.parseLong rejects null with
            // NumberFormatException, so that case also yields 0.
            return Long.parseLong(notification.get("sent_time"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Both colours come from AppStyleModel strings that Color.parseColor must accept, or it
        // throws IllegalArgumentException.
        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setText("Notifications");
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
