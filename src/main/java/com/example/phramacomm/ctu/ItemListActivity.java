/*
 * Shows the article list for the selected category and opens a tapped article in
 * ItemDetailActivity. onCreate takes the array from ArticleListModel.ARTICLE_LIST and hands it to
 * both the adapter and the click handler, so row positions index the same array. It then styles
 * the toolbar with AppStyleModel's colours and the category name from
 * CategoriesModel.SELECTED_CATEGORY.
 */
package com.example.phramacomm.ctu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.phramacomm.ctu.Adapters.ArticleListAdapter;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.Models.CategoriesModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the articles OpenCategory loaded into ArticleListModel.ARTICLE_LIST for the selected
 * category. Tapping one selects it and opens ItemDetailActivity.
 */
public class ItemListActivity extends AppCompatActivity {

    private Activity activity;
    private Toolbar mToolbar;
    private ListView list_view;
    private JSONArray articles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        activity = this;
        // Registered as the active activity in FrameworkActivity.
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        // Kept here because LandingActivity empties the shared list when it resumes.
        articles = ArticleListModel.ARTICLE_LIST;

        list_view = (ListView) findViewById(R.id.list_view);
        // The adapter and the tap handler share one array, so a tap at position n reads the
        // article shown in row n.
        ArticleListAdapter adapter = new ArticleListAdapter(activity, articles);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    JSONObject article = articles.getJSONObject(position);
                    // Also kept as the selected article, the fallback ItemDetailActivity uses when
                    // it has no extras.
                    ArticleListModel.SELECTED_ARTICLE = article;
                    Intent intent = new Intent(activity, ItemDetailActivity.class);
                    // The id travels as an extra, so the detail screen does not depend on the
                    // static staying unchanged.
                    intent.putExtra(FrameworkActivity.ARTICLE_ID, article.getString("id"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        handleToolbar();
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Colours are read only when the screen is created, so a style reply that arrives later
        // does not recolour this screen.
        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));
        try {
            // A null SELECTED_CATEGORY or a missing "name" is caught, leaving the title text as
            // the layout set it.
            toolbarText.setText(CategoriesModel.SELECTED_CATEGORY.getString("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up navigation just closes this screen.
                finish();
            }
        });
    }
}
