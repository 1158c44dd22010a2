package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.ImagesModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Swipeable full-screen pages of the article images in ImagesModel.IMAGES_ARRAY, one per
 * "imageLocation".
 */
public class GalleryActivity extends AppCompatActivity {

    private Activity activity;
    private ViewPager view_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        activity = this;
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        view_pager.setAdapter(new GalleryPagerAdapter(ImagesModel.IMAGES_ARRAY));
    }

    private class GalleryPagerAdapter extends PagerAdapter {

        private JSONArray images;

        GalleryPagerAdapter(JSONArray images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length();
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
            try {
                // Full-size images: every "thumb" is removed from the URL, as elsewhere in the app.
                String image_url = images.getJSONObject(position).getString("imageLocation").replace("thumb", "");
                Glide.with(activity).load(image_url).fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(activity.getResources().getDrawable(R.drawable.logo)).into(imageView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
