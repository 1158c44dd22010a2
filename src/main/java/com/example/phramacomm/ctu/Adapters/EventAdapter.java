/*
 * Feeds a list view with one row per entry in the shared static EventsModel.EVENTS_LIST JSON
 * array. Each row shows the day and month taken from the entry's eventDate epoch, plus its title
 * and smallContent text.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.phramacomm.ctu.Models.EventsModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.DateHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAdapter extends BaseAdapter {
    /**
     * Used only to get the layout inflater for each row.
     */
    Activity activity;

    public EventAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Reads the static array on every call, so the row count follows any change to EVENTS_LIST
        // once the list is refreshed.
        return EventsModel.EVENTS_LIST.length();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so a recycled convertView passed in is replaced
        // rather than reused.
        convertView = activity.getLayoutInflater().inflate(R.layout.event_list_item, null);
        try {

            // Throws JSONException if the entry at this index is not an object; that exception is
            // caught below.
            JSONObject eventObject = EventsModel.EVENTS_LIST.getJSONObject(position);
            TextView date, month, title, small;
            date = (TextView) convertView.findViewById(R.id.day_text);
            month = (TextView) convertView.findViewById(R.id.month_text);
            title = (TextView) convertView.findViewById(R.id.title_text);
            small = (TextView) convertView.findViewById(R.id.small_text);

            // Day and month both come from the same eventDate value, converted by DateHandler.
            date.setText(DateHandler.getDayFromEpoch(eventObject.getLong("eventDate")));
            month.setText(DateHandler.getMonthFromEpoch(eventObject.getLong("eventDate")));
            title.setText(eventObject.getString("title"));
            small.setText(eventObject.getString("smallContent"));

        } catch (JSONException e) {
            // On a missing key, the row is still returned, with only the fields set before the
            // failure filled in.
            e.printStackTrace();
        }

        return convertView;
    }
}
