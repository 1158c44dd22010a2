/*
 * Pages through a JSONArray of articles as cards showing an image, a title and an "address".
 * Tapping a card's image stores the article in ArticleListModel.SELECTED_ARTICLE and starts
 * ItemDetailActivity with the article "id" as an extra. It uses the older View-based PagerAdapter
 * callbacks, which cast the container to ViewPager to add and remove pages. Image, title and
 * address are each read in their own try block, so one missing key leaves the others set.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomArticleAdapter extends PagerAdapter {

    Activity activity;
    JSONArray items;

    public BottomArticleAdapter(Activity activity, JSONArray items) {
        this.activity = activity;
        this.items = items;

    }

    @Override
    public Object instantiateItem(View collection, final int i) {

        // Inflated with a null parent, so the layout attributes on the card's root are not
        // applied; the ViewPager gives the page its own layout params when it is added.
        View v = activity.getLayoutInflater().inflate(R.layout.artilce_holder, null);

        try {
            // Final so the click listener below captures this page's article object.
            final JSONObject item = items.getJSONObject(i);
            ImageView article_image = (ImageView) v.findViewById(R.id.article_image);
            article_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The static is set before startActivity, so it already holds this article
                    // when the detail screen is created.
                    ArticleListModel.SELECTED_ARTICLE = item;
                    Intent intent = new Intent(activity, ItemDetailActivity.class);
                    // If "id" is missing, the extra is left out but the detail screen still
                    // starts.
                    try {
                        intent.putExtra(FrameworkActivity.ARTICLE_ID, item.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.startActivity(intent);
                }
            });
            try {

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
                // A JSON null imageUrl reads as the text "null" and shows the logo.
                if(!item.getString("imageUrl").equalsIgnoreCase("null")){
                    // Same "thumb" removal as the list rows; no disk cache strategy is set here,
                    // so Glide's default applies.
                    Glide.with(activity).load(item.getString("imageUrl").replace("thumb","")).listener(rl).dontAnimate().placeholder(activity.getResources().getDrawable(R.drawable.logo)).into(article_image);
                }else{
                    // No request is made here; the logo is set directly.
                    article_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo));
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }

            // Title and address are bound even when the image step failed, since that failure is
            // caught above.
            TextView article_title = (TextView) v.findViewById(R.id.article_title);
            TextView address_text = (TextView) v.findViewById(R.id.address_text);
            try {
                article_title.setText(item.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                address_text.setText(item.getString("address"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        ((ViewPager) collection).addView(v);
        return v;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, so identity is enough.
        return view == (View) object;
    }

    @Override
    public int getCount() {
        return items.length();
    }
}
