/*
 * Builds a menu list that shows the rows of CategoriesModel.MENU_EXTRAS_ARRAY first and the rows
 * of CategoriesModel.CATEGORY_ARRAY after them, so the row count is the sum of both lengths. Extra
 * rows get an icon picked by their name, and the last extra row shows a bottom_view. Category rows
 * show only their name. Views are recycled, so each branch sets the visibility of the icon and the
 * bottom_view again.
 */
package com.example.phramacomm.ctu.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuListAdapter extends BaseAdapter {
    private LandingActivity activity;
    /**
     * The offset subtracted from position to index CATEGORY_ARRAY; with a value of 3, position 5
     * reads category index 2.
     */
    private int EXTRAS_COUNT;

    public MenuListAdapter(LandingActivity activity, int extras_count) {
        this.activity = activity;
        EXTRAS_COUNT = extras_count;
    }

    @Override
    public int getCount() {
        // Both arrays are read live, so the count changes whenever either static array changes.
        return (CategoriesModel.MENU_EXTRAS_ARRAY.length() + CategoriesModel.CATEGORY_ARRAY.length());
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated only when no recycled view is offered; a recycled view keeps its earlier
            // text, icon and visibility until they are overwritten below.
            view = activity.getLayoutInflater().inflate(R.layout.menu_list_item, null);
        }

        // Positions below the extras length are extra rows; every later position is a category
        // row.
        if (position < CategoriesModel.MENU_EXTRAS_ARRAY.length()) {
            try {
                JSONObject category_item = CategoriesModel.MENU_EXTRAS_ARRAY.getJSONObject(position);
                TextView menu_text = (TextView) view.findViewById(R.id.menu_text);
                menu_text.setText(category_item.getString("name"));
                ImageView menu_icon = (ImageView) view.findViewById(R.id.menu_icon);
                menu_icon.setVisibility(View.VISIBLE);

                // Names are compared ignoring case, and both spellings share the favourites icon.
                // A name that matches none of these cases keeps the drawable already in the
                // recycled view.
                if (category_item.getString("name").equalsIgnoreCase("Favourites")
                        || category_item.getString("name").equalsIgnoreCase("Voorkeur")) {
                    menu_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.favourites));

                } else if (category_item.getString("name").equalsIgnoreCase("Camera")) {
                    menu_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.camera_menu));

                } else if (category_item.getString("name").equalsIgnoreCase("Notifications")) {
                    menu_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bell_menu));

                } else if (category_item.getString("name").equalsIgnoreCase("Wallet")) {
                    menu_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.wallet_menu));

                } else if (category_item.getString("name").equalsIgnoreCase("Admin")) {
                    menu_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.administrator));

                } else if (category_item.getString("name").equalsIgnoreCase("Settings")) {
                    menu_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.admin));
                }

                // Only the last extra row shows bottom_view; with 4 extras, position 3 shows it
                // and positions 0 to 2 hide it.
                if (position == CategoriesModel.MENU_EXTRAS_ARRAY.length() - 1) {
                    TextView bottom_view = (TextView) view.findViewById(R.id.bottom_view);
                    bottom_view.setVisibility(View.VISIBLE);

                } else {
                    view.findViewById(R.id.bottom_view).setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // On a JSON failure, the row keeps whatever the recycled view already showed.
                e.printStackTrace();
            }

        } else {

            try {
                // Subtracts EXTRAS_COUNT, not the extras array length, to find the category index.
                JSONObject category_item = CategoriesModel.CATEGORY_ARRAY.getJSONObject(position - EXTRAS_COUNT);
                TextView menu_text = (TextView) view.findViewById(R.id.menu_text);
                menu_text.setText(category_item.getString("name"));
                ImageView menu_icon = (ImageView) view.findViewById(R.id.menu_icon);
                // Category rows carry no icon and no boundary marker.
                menu_icon.setVisibility(View.GONE);
                view.findViewById(R.id.bottom_view).setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return view;
    }
}
