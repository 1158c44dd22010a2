/*
 * Binds a JSONArray of favourite articles to list rows that use the same row layout as the article
 * list. Unlike that list, each row takes its category label from the item's own "catName", so
 * items from different categories can share one list. Images come from "imageUrl" through Glide,
 * with the splash drawable as placeholder. A missing key stops binding of that row, and the
 * exception is only printed.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleListAdapterFavourites extends BaseAdapter {

    private Activity activity;
    private JSONArray items;

    public ArticleListAdapterFavourites(Activity activity, JSONArray items){

        this.activity = activity;
        this.items = items;

    }

    @Override
    public int getCount() {
        // The array reference is stored, not copied, so the count tracks later changes to it.
        return items.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the item.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Rows are inflated without a parent and reused when the list passes one back; the text
        // and image fields are then set again for position i.
        if(view == null){
            view = activity.getLayoutInflater().inflate(R.layout.article_list_item, null);
        }
        try{
            JSONObject article_list_item = items.getJSONObject(i);
            ImageView article_image = (ImageView) view.findViewById(R.id.article_image);
            TextView article_title = (TextView) view.findViewById(R.id.title_text);
            TextView category_text = (TextView) view.findViewById(R.id.category_text);
            category_text.setText(article_list_item.getString("catName"));
            article_title.setText(article_list_item.getString("title"));
            // The text "null" in any case hides the image with GONE.
            if(!article_list_item.getString("imageUrl").equalsIgnoreCase("null")){
                article_image.setVisibility(View.VISIBLE);
                // Every "thumb" is removed from the URL, e.g. "a/thumb/b.jpg" becomes "a//b.jpg".
                String article_icon_url = article_list_item.getString("imageUrl").replace("thumb", "");

                // Logging only; returning false leaves Glide's normal handling of success and
                // failure in place.
                RequestListener rl = new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        Log.i("PRODUCT_IMAGE", "Exception: "+e);
                        Log.i("PRODUCT_IMAGE", "String: "+s);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        Log.i("PRODUCT_IMAGE", "String: "+s);
                        return false;
                    }
                };
                // A failure while starting the load is printed here, and the row is still returned
                // with its text already set.
                try {
                    Glide.with(activity).load(article_icon_url).listener(rl).dontAnimate().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(activity.getResources().getDrawable(R.drawable.splash)).into(article_image);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }else{
                article_image.setVisibility(View.GONE);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return view;
    }
}
