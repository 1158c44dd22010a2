/*
 * A ListView adapter that reads a JSON array of item objects directly, without copying. Each row
 * is rss_list_item, reused through convertView when the list offers one, and filled with the
 * item's title, pubDate and description. Each row's id is its position.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of RSS items ({title, link, description, category, pubDate}) as RssActivity parses them:
 * title, publication date and description.
 */
public class RSSAdapter extends BaseAdapter {

    private Activity activity;
    private JSONArray items;

    public RSSAdapter(Activity activity, JSONArray items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null rather than throwing when the slot is missing or is not an
        // object.
        return items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when the list has none to recycle. Passing false leaves
            // the adding of the row to the ListView.
            convertView = activity.getLayoutInflater().inflate(R.layout.rss_list_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.rss_title);
        TextView date = (TextView) convertView.findViewById(R.id.rss_date);
        TextView description = (TextView) convertView.findViewById(R.id.rss_description);

        // An item may lack any field but pubDate, so missing ones show as empty.
        JSONObject item = items.optJSONObject(position);
        title.setText(item.optString("title"));
        date.setText(item.optString("pubDate"));
        description.setText(item.optString("description"));

        return convertView;
    }
}
