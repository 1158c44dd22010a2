/*
 * Shows one switch per category from a JSONArray. FrameworkActivity.SUBSCRIPTIONS lists category
 * ids; rows whose id is in it are shown off and are also written to
 * CategoriesModel.CATEGORY_SUBSCRIPTIONS, keyed by the id's string form. Toggling a switch off
 * adds its id to that shared map, and toggling it on removes the id, so the map holds the ids
 * switched off among the rows that were drawn.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryNotificationAdapter extends BaseAdapter {

    private Activity activity;
    private JSONArray items;

    public CategoryNotificationAdapter(Activity activity, JSONArray items){

        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reads the length of the stored array reference on each call.
        return items.length();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if(view == null){
            // A recycled row keeps its switch and old listener until they are reset below.
            view = activity.getLayoutInflater().inflate(R.layout.category_notification_item, null);
        }
        TextView category_text = (TextView) view.findViewById(R.id.category_text);
        final Switch catSwitch = (Switch) view.findViewById(R.id.cat_switch);

        try {
            final JSONObject item = items.getJSONObject(i);

            category_text.setText(item.getString("name"));

            // A recycled switch drops its old row's listener before it is reset, so resetting
            // changes no category; a row that is not opted out shows on.
            catSwitch.setOnCheckedChangeListener(null);
            catSwitch.setChecked(true);
            // Linear scan for each row, n rows by m ids; both sides go through getInt, so a string
            // "5" and a number 5 match.
            for(int k=0; k<FrameworkActivity.SUBSCRIPTIONS.length(); k++){
                if(FrameworkActivity.SUBSCRIPTIONS.getInt(k) == item.getInt("id")){
                    catSwitch.setChecked(false);
                    // Kept in the list sent back, which replaces the stored one.
                    if(CategoriesModel.CATEGORY_SUBSCRIPTIONS == null){
                        CategoriesModel.CATEGORY_SUBSCRIPTIONS = new JSONObject();
                    }
                    // Keyed by the string id, so drawing the same row again replaces the entry
                    // instead of adding another.
                    CategoriesModel.CATEGORY_SUBSCRIPTIONS.put(item.getString("id"), item.getInt("id"));
                }
            }


            // Attached only after the initial state is set, so the setChecked calls above never
            // fire it.
            catSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The map is created on the first toggle if no ignored row made it.
                    if(CategoriesModel.CATEGORY_SUBSCRIPTIONS == null){
                        CategoriesModel.CATEGORY_SUBSCRIPTIONS = new JSONObject();
                    }
                    try{

                        // b true means switched on, so the id is dropped (removing an absent key
                        // does nothing); false stores it.
                        if(b){
                            CategoriesModel.CATEGORY_SUBSCRIPTIONS.remove(item.getString("id"));

                        }else{
                            CategoriesModel.CATEGORY_SUBSCRIPTIONS.put(item.getString("id"), item.getInt("id"));
                        }

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }



        return view;
    }
}
