/*
 * Shows a category's children as tiles. onCreate parses the parent and its children from the
 * intent extras, then shows the children in a GridView through TileAdapter. A tapped child is
 * opened through OpenCategory, with the shared preferences and the loading indicator. Parsing
 * comes first because the adapter, the click handler and the toolbar title all read the parsed
 * fields.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.phramacomm.ctu.Adapters.TileAdapter;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.Category.OpenCategory;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the child categories of a category as tiles. The "selected_cat" and "children" extras
 * carry the parent and its children as JSON strings. Tapping a child opens it like any other
 * category.
 */
public class ChildCategoryActivity extends AppCompatActivity {

    private Activity activity;
    private Toolbar mToolbar;
    private GridView gridView;
    private AVLoadingIndicatorView progress_bar;
    /**
     * Opened under FrameworkActivity.preferences and passed on to OpenCategory for every tap.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Parsed from the "selected_cat" extra; used only for the toolbar title.
     */
    private JSONObject selected_cat;
    /**
     * Parsed from the "children" extra; both the adapter and the click handler index into this
     * same array.
     */
    private JSONArray children;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_category);

        activity = this;
        FrameworkActivity.ACTIVE_ACTIVITY = activity;
        sharedPreferences = getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);

        try {
            selected_cat = new JSONObject(getIntent().getStringExtra("selected_cat"));
            children = new JSONArray(getIntent().getStringExtra("children"));
        } catch (JSONException e) {
            e.printStackTrace();
            // If either extra fails to parse, the grid shows no tiles. When the first one fails,
            // selected_cat stays null, and the catch around the toolbar title absorbs that.
            children = new JSONArray();
        }

        progress_bar = (AVLoadingIndicatorView) findViewById(R.id.progress_bar);
        // Hidden until a tap starts loading; OpenCategory is handed it for that.
        progress_bar.setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.grid_view);

        final TileAdapter adapter = new TileAdapter(activity, children, progress_bar, gridView);
        gridView.setAdapter(adapter);
        // The tiles take their height from the grid's measured height, which is only known
        // once the grid has been laid out.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.invalidateViews();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // position indexes the same array the adapter shows, so tile n is child n.
                    JSONObject child = children.getJSONObject(position);
                    // OpenCategory reads the name from SELECTED_CATEGORY and the rest from the
                    // item passed, so both must be the child.
                    CategoriesModel.SELECTED_CATEGORY = child;
                    // The position passed is the index within this child list, not within the
                    // top-level category array.
                    OpenCategory.openCategoryGlobal(activity, position, sharedPreferences, progress_bar, child);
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

        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));
        try {
            // Wrapped in a catch of any exception, so a missing "name" or a null selected_cat
            // leaves the title empty instead of crashing.
            toolbarText.setText(selected_cat.getString("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
