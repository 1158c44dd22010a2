/*
 * Shows a grid of image tiles from a JSON array whose items carry showName, name and imageUrl. For
 * each tile it shows or hides the name label, loads the image through Glide with the logo as
 * placeholder, and sizes the tile from the grid view's measured height. The tile height depends on
 * the app_name resource, the grid's column count, the screen orientation and
 * TabsPagerAdapter.SHOWING_OTHER. Sizing reads getMeasuredHeight, which is 0 until the grid has
 * been measured.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.phramacomm.ctu.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The adapter holds this array reference; the count and each tile read it directly.
     */
    private JSONArray items;
    private AVLoadingIndicatorView progressBar;
    private GridView gridView;

    public TileAdapter(Activity activity, JSONArray items,  AVLoadingIndicatorView progressBar, GridView gridView) {
        this.activity = activity;
        this.items = items;
        this.progressBar = progressBar;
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
            // Inflated with no parent; the layout params set near the end of this method give the
            // tile its size.
            view = activity.getLayoutInflater().inflate(R.layout.tile_item, null);
        }

        try {
            ImageView tile_image = (ImageView) view.findViewById(R.id.tile_image);
            JSONObject category_item = items.getJSONObject(position);

            // The name label shows only for items with showName; a recycled tile hides it again.
            if (category_item.getBoolean("showName")) {
                TextView catNameText = (TextView) view.findViewById(R.id.category_text);
                catNameText.setVisibility(View.VISIBLE);
                catNameText.setText(category_item.getString("name"));
            } else {
                view.findViewById(R.id.category_text).setVisibility(View.GONE);
            }

            String image_url = category_item.getString("imageUrl");
            // Logs both outcomes. Returning false from each lets Glide go on to set the loaded
            // image, or its usual fallback, on the view.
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

            // DiskCacheStrategy.ALL keeps both the downloaded image and the resized result on
            // disk, and fitCenter scales the image to fit inside the tile while keeping its aspect
            // ratio.
            Glide.with(activity)
                    .load(image_url)
                    .listener(listener)
                    .dontAnimate()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(activity.getResources().getDrawable(R.drawable.logo))
                    .into(tile_image);
        } catch (JSONException e) {
            // On a JSON failure, the label and image keep whatever the recycled view showed, but
            // the sizing below still runs.
            e.printStackTrace();
        }

        int gridHeight = 0;

        // When the app_name resource matches any listed name, or the grid has exactly two columns,
        // a tile takes a third of the grid height; 900 pixels gives 300.
        if (activity.getResources().getString(R.string.app_name).contains("Cradle") ||
                activity.getResources().getString(R.string.app_name).equalsIgnoreCase("Woeries") ||
                activity.getResources().getString(R.string.app_name).contains("Gaborone") ||
                activity.getResources().getString(R.string.app_name).contains("studiofive") ||
                activity.getResources().getString(R.string.app_name).contains("Gideons") ||
                activity.getResources().getString(R.string.app_name).contains("Bright Ideas") ||
                activity.getResources().getString(R.string.app_name).contains("Elarduspark") ||
                activity.getResources().getString(R.string.app_name).contains("Klofies") ||
                activity.getResources().getString(R.string.app_name).contains("Constantiapark") ||
                (gridView.getNumColumns() == 2)) {

            gridHeight = gridView.getMeasuredHeight() / 3;

        } else {
            // Otherwise a tile takes half the grid height less 10 pixels; 900 gives 440. The same
            // 10 pixels are taken off whether or not SHOWING_OTHER is set.
            gridHeight = gridView.getMeasuredHeight() / 2;

            if(TabsPagerAdapter.SHOWING_OTHER){
                gridHeight = gridHeight - 10;
            } else {
                gridHeight = gridHeight - 10;
            }

        }

        // Only portrait uses the height worked out above. Landscape uses half the measured height,
        // so 900 gives 450.
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Log.wtf("Resizing tiles", "");
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridHeight));
        } else {
            Log.wtf("Skipped resizes of tiles", "");
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridView.getMeasuredHeight()/2));
        }

        return view;
    }
}
