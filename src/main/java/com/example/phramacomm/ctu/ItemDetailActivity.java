/*
 * Opens the detail screen for one article. onCreate sets up the toolbar and, on a first start
 * only, builds an ItemDetailFragment with the article id as its argument.
 */
package com.example.phramacomm.ctu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.ArticleListModel;

/**
 * Shows one article in an ItemDetailFragment. The article id comes from the ARTICLE_ID extra or,
 * when the activity is started without extras, from ArticleListModel.SELECTED_ARTICLE.
 */
public class ItemDetailActivity extends AppCompatActivity {

    private Activity activity;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        activity = this;
        // Registered as the app's active activity, for code that reaches the current screen
        // through FrameworkActivity.
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        handleToolbar();

        // The fragment manager restores the fragment itself after a configuration change.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Extras without ARTICLE_ID put a null id. The SELECTED_ARTICLE fallback is used
                // only when there are no extras at all.
                arguments.putString(FrameworkActivity.ARTICLE_ID, extras.getString(FrameworkActivity.ARTICLE_ID));
            } else {
                try {
                    // Catches a null SELECTED_ARTICLE or one without "id". In that case the
                    // fragment gets arguments with no id.
                    arguments.putString(FrameworkActivity.ARTICLE_ID, ArticleListModel.SELECTED_ARTICLE.getString("id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ItemDetailFragment fragment = new ItemDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment)
                    .commit();
        }
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // This is AppStyleModel's current colour: its default until the server style arrives. A
        // screen built before that reply keeps the old colour.
        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up navigation only closes this screen, returning to whichever screen started it.
                finish();
            }
        });
    }
}
