/*
 * Pages through the articles of one category, each page showing an image, a title and the category
 * name passed in. The constructor copies the article objects into its own array, so the page count
 * is fixed at creation. Tapping a page's image stores that article in
 * ArticleListModel.SELECTED_ARTICLE and opens ItemDetailActivity.
 */
package com.example.phramacomm.ctu.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPagerAdapter  extends PagerAdapter {

    Activity activity;
    JSONArray itemsArray;
    int cat_index;
    ViewPager viewPager;
    String categoryName;
    public CategoryPagerAdapter(Activity activity, int cat_index, JSONArray itemsArray, ViewPager viewPager, String categoryName){
        this.activity = activity;
        this.cat_index = cat_index;
        this.viewPager = viewPager;
        this.categoryName = categoryName;
        // A new array holds the same JSONObject elements, so later changes to the caller's array
        // do not change the page count; edits to the objects are still seen. Elements that are not
        // objects are skipped and their exception is printed.
        this.itemsArray = new JSONArray();
        for(int i=0; i<itemsArray.length(); i++){
            try {
                this.itemsArray.put(itemsArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return itemsArray.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The cast holds only if the root of cat_pager_item is a LinearLayout.
        return view == ((LinearLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View viewLayout = activity.getLayoutInflater().inflate(R.layout.cat_pager_item, container, false);
        try {
            final JSONObject articleObject = itemsArray.getJSONObject(position);
            ImageView imageView = (ImageView)viewLayout.findViewById(R.id.article_image);
            // A "null" URL shows splash_ls, a different drawable from the logo used as the
            // placeholder.
            if(!articleObject.getString("imageUrl").equalsIgnoreCase("null")) {
                // Removes every "thumb", e.g. "a/thumb/b.jpg" becomes "a//b.jpg", and caches on
                // disk with ALL.
                Glide.with(activity).load(articleObject.getString("imageUrl").replace("thumb","")).fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(activity.getResources().getDrawable(R.drawable.logo)).into(imageView);
            }else{
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.splash_ls));
            }
            TextView title = (TextView)viewLayout.findViewById(R.id.article_title);
            title.setText(articleObject.getString("title"));
            TextView smallContent = (TextView)viewLayout.findViewById(R.id.article_content);
            // Every page shows the category name given to the constructor, not a field of the
            // article.
            smallContent.setText(categoryName);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity ,ItemDetailActivity.class);
                    // No id extra is added here; the detail screen gets the article only through
                    // this static.
                    ArticleListModel.SELECTED_ARTICLE = articleObject;

                    activity.startActivity(intent);

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
