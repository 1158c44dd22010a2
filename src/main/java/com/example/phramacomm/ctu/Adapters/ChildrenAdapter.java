/*
 * Feeds an expandable list from a JSONArray of categories: each group is a category, and its
 * children are the objects in its "children" array. Group and child rows both show a tick when
 * CategoriesModel.SELECTED_CHILD_CATEGORIES has the item's id as a key, so one selection map marks
 * both levels. JSON failures are printed and give a zero count or a null item instead of an
 * exception.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's array is kept by reference, and counts and rows are read from it on each call.
     */
    JSONArray items;
    Activity activity;

    public ChildrenAdapter(Activity context, JSONArray items) {
        activity = context;
        this.items = items;
    }

    @Override
    public int getGroupCount() {
        return this.items.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A category with no "children" key, or a value that is not an array, reports zero
        // children.
        int childCount = 0;
        try {
            JSONArray childrens =  items.getJSONObject(groupPosition).getJSONArray("children");
            childCount = childrens.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Null when the position does not hold a JSONObject.
        JSONObject item = null;
        try {
            item = this.items.getJSONObject(groupPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Null when the group or child position does not hold a JSONObject.
        JSONObject item = null;
        try {
            JSONArray childrens =  items.getJSONObject(groupPosition).getJSONArray("children");
            item = childrens.getJSONObject(childPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is childPosition alone, so children in different groups share ids;
        // hasStableIds returns false, so the list does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        JSONObject category = null;
        try {
            // The category is read before inflation, so a bad entry returns convertView unchanged.
            category = this.items.getJSONObject(groupPosition);
            String listTitle = category.getString("name");
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_group, null);
            }
            TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
            // The bold style is set on every bind because rows are recycled.
            listTitleTextView.setTypeface(null, Typeface.BOLD);
            listTitleTextView.setText(listTitle);
            try {
                // The id is looked up in its string form, e.g. a numeric id 12 is checked as key
                // "12", since JSONObject keys are strings.
                if(CategoriesModel.SELECTED_CHILD_CATEGORIES.has(String.valueOf(category.get("id")))) {
                    // Both branches set visibility, so a recycled row does not keep the tick of
                    // the category it showed before.
                    RelativeLayout tickView = (RelativeLayout) convertView.findViewById(R.id.tick_view);
                    tickView.setVisibility(View.VISIBLE);
                }else{
                    RelativeLayout tickView = (RelativeLayout) convertView.findViewById(R.id.tick_view);
                    tickView.setVisibility(View.GONE);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        try {
            // The child is found again through its group's array on every call, since nothing is
            // cached.
            JSONArray childrens =  items.getJSONObject(groupPosition).getJSONArray("children");
            JSONObject child = childrens.getJSONObject(childPosition);

            final String expandedListText = child.getString("name");
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_item, null);
            }
            TextView expandedListTextView = (TextView) convertView.findViewById(R.id.expandedListItem);
            expandedListTextView.setText(expandedListText);
            try {
                // Uses the same map as the groups, so a group and a child with the same id both
                // show a tick.
                if(CategoriesModel.SELECTED_CHILD_CATEGORIES.has(String.valueOf(child.get("id")))) {
                    RelativeLayout tickView = (RelativeLayout) convertView.findViewById(R.id.tick_view);
                    tickView.setVisibility(View.VISIBLE);
                }else{
                    RelativeLayout tickView = (RelativeLayout) convertView.findViewById(R.id.tick_view);
                    tickView.setVisibility(View.GONE);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so the list delivers child clicks for all rows.
        return true;
    }
}
