/*
 * Shows a grid of image tiles from a JSON array. Each tile shows or hides its name label, loads
 * its imageUrl through Glide with the splash drawable as placeholder, and takes a third of the
 * grid's measured height. A tick overlay appears when CategoriesModel.SELECTION_BOOLS marks the
 * tile's position as selected. Selection lives in that shared static object keyed by position, not
 * in the items, so ticks change only once the adapter redraws.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileAdapterIntro extends BaseAdapter {
    private Activity activity;
    private JSONArray items;
    private GridView gridView;

    public TileAdapterIntro(Activity activity, JSONArray items, GridView gridView) {
        this.activity = activity;
        this.items = items;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return items.length();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Uses the tile_item2 layout, which contains the tick_view overlay.
            view = activity.getLayoutInflater().inflate(R.layout.tile_item2, null);
        }

        try {
            ImageView tile_image = (ImageView) view.findViewById(R.id.tile_image);
            JSONObject category_item = items.getJSONObject(position);

            // The label shows only when showName is true, and is hidden again on a recycled tile.
            if (category_item.getBoolean("showName")) {
                TextView catNameText = (TextView) view.findViewById(R.id.category_text);
                catNameText.setVisibility(View.VISIBLE);
                catNameText.setText(category_item.getString("name"));
            } else {
                view.findViewById(R.id.category_text).setVisibility(View.GONE);
            }

            String image_url = category_item.getString("imageUrl");
            // Returning false from both callbacks leaves Glide to set the result on the view
            // itself.
            RequestListener<String, GlideDrawable> listener = new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    Log.i("PRODUCT_IMAGE", "Exception: " + e);
                    Log.i("PRODUCT_IMAGE", "String: " + model);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    Log.i("PRODUCT_IMAGE", "String: " + model);
                    return false;
                }
            };

            // The full disk cache means a tile scrolled back into view can reload without
            // downloading again.
            Glide.with(activity)
                    .load(image_url)
                    .listener(listener)
                    .dontAnimate()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(activity.getResources().getDrawable(R.drawable.splash))
                    .into(tile_image);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int gridWidth = AbsListView.LayoutParams.MATCH_PARENT;
        // Always a third of the grid's measured height, so 900 pixels gives 300, and an unmeasured
        // grid gives 0.
        int gridHeight = gridView.getMeasuredHeight() / 3;

        view.setLayoutParams(new AbsListView.LayoutParams(gridWidth, gridHeight));

        try {
            // The key is the position as a string, so position 4 looks up "4". getBoolean throws
            // if the key is missing or its value is not a boolean.
            boolean selected = CategoriesModel.SELECTION_BOOLS.getBoolean(String.valueOf(position));

            if(selected){
                RelativeLayout tick_view = (RelativeLayout) view.findViewById(R.id.tick_view);
                tick_view.setVisibility(View.VISIBLE);
            } else {
                RelativeLayout tick_view = (RelativeLayout) view.findViewById(R.id.tick_view);
                tick_view.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // When the lookup fails, the tick keeps whatever visibility the inflated or recycled
            // view already had.
            e.printStackTrace();
        }

        return view;
    }
}
