/*
 * Pages for a ViewPager that show resource drawables side by side with link strings from a second
 * typed array. Both arrays are read at the same page index. Each page is a centre-cropped
 * ImageView whose click starts WebViewerActivity with that page's link, and the ImageView also
 * serves as the page key ViewPager compares and removes.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.phramacomm.ctu.Activities.WebViewerActivity;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;

/**
 * Pages of the header banner images. Page i shows drawable i of imgs; tapping it opens link i of
 * links in WebViewerActivity.
 */
public class HeaderImageAdapter extends PagerAdapter {

    private Activity activity;
    private TypedArray imgs;
    private TypedArray links;

    public HeaderImageAdapter(Activity activity, TypedArray imgs, TypedArray links) {
        this.activity = activity;
        this.imgs = imgs;
        this.links = links;
    }

    @Override
    public int getCount() {
        // Only imgs sets the page count, so links must have at least as many entries, or the
        // getString call for the later pages fails.
        return imgs.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getDrawable resolves the drawable at the same index that picks the link below.
        imageView.setImageDrawable(imgs.getDrawable(position));

        // The link is read once when the page is built, and the final copy is what the click
        // listener captures.
        final String link = links.getString(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebViewerActivity.class);
                intent.putExtra(FrameworkActivity.URL, link);
                // The viewer is started from the activity given to the constructor, so that
                // activity stays on the back stack beneath it.
                activity.startActivity(intent);
            }
        });

        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
