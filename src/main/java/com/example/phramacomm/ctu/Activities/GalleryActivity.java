/*
 * Sets the active activity and fills a ViewPager with a BannerAdapter over
 * ImagesModel.IMAGES_ARRAY. The array is read once, in onCreate, so it must be filled before this
 * screen opens; there is no toolbar, and back is left to the system.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.example.phramacomm.ctu.Adapters.BannerAdapter;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.ImagesModel;
import com.example.phramacomm.ctu.R;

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
        view_pager.setAdapter(new BannerAdapter(activity, ImagesModel.IMAGES_ARRAY));
    }
}
