/*
 * A ViewPager adapter over a JSON array of banner objects. Each page is a full-size,
 * centre-cropped ImageView that Glide fills from the object's "imageLocation", with the app logo
 * shown until the image arrives. The page object ViewPager tracks is the ImageView itself, which
 * is why isViewFromObject compares identity and destroyItem removes the object as a view.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages of an article's banner or gallery images ({imageLocation}).
 */
public class BannerAdapter extends PagerAdapter {

    private Activity activity;
    private JSONArray banners;

    public BannerAdapter(Activity activity, JSONArray banners) {
        this.activity = activity;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // The count follows the array's length every time it is asked.
        return banners.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // If the entry is not an object or lacks "imageLocation", the exception is only logged.
        // The ImageView is still added, so the page exists but stays blank.
        try {
            JSONObject banner = banners.getJSONObject(position);
            // Like the article images, banners are shown without the "thumb" part of the URL.
            Glide.with(activity).load(banner.getString("imageLocation").replace("thumb", ""))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(activity.getResources().getDrawable(R.drawable.logo))
                    .into(imageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The view must be in the container before it is returned, because ViewPager lays out only
        // the children it holds.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This undoes instantiateItem, so pages that scroll out of range release their ImageView.
        container.removeView((View) object);
    }
}
