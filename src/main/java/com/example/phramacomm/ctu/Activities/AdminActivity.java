/*
 * Sets up the admin push screen. It registers itself as the framework's active activity and styles
 * the toolbar from AppStyleModel. It then resets the shared selection state in CategoriesModel to
 * "nothing picked" and, on a fresh start only, adds AdminCatFragment to the container. The reset
 * runs inside onCreate, before the fragment transaction is committed, so the fragment always finds
 * one false flag per category and an empty child selection.
 */
package com.example.phramacomm.ctu.Activities;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.example.phramacomm.ctu.Fragments.AdminCatFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin push screen: hosts AdminCatFragment, which picks the categories and sends the message
 * with the toolbar's send_image (shown once a category is picked) or its send-all button.
 */
public class AdminActivity extends AppCompatActivity implements AdminCatFragment.OnFragmentInteractionListener {

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        // Static slot shared with the rest of the framework; every screen here writes itself into
        // it in onCreate, so it always names the most recently created one.
        FrameworkActivity.ACTIVE_ACTIVITY = this;

        handleToolbar();

        // The fragment's grid toggles the flag of a tile by position and ignores a tile without
        // one; it starts with no category or sub-category picked, so every tile starts unticked.
        CategoriesModel.SELECTION_BOOLS = new JSONObject();
        CategoriesModel.SELECTED_CHILD_CATEGORIES = new JSONObject();
        // Keys are the category indexes as strings, so three categories give
        // {"0":false,"1":false,"2":false}; an empty CATEGORY_ARRAY leaves the object empty.
        for (int i = 0; i < CategoriesModel.CATEGORY_ARRAY.length(); i++) {
            try {
                CategoriesModel.SELECTION_BOOLS.put(String.valueOf(i), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The fragment looks up send_image through R.id.toolbar, so the content view comes first.
        if (savedInstanceState == null) {
            // Only on a fresh start, because after a configuration change the fragment manager
            // restores the fragment already added, and adding again would stack a second copy.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new AdminCatFragment())
                    .commit();
        }
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Color.parseColor throws for a string it can't parse, so AppStyleModel must hold valid
        // colour strings before this screen opens.
        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setText("Admin");
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));

        // The up arrow only closes this screen; it does not navigate to a declared parent.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Required by the fragment's listener interface; callbacks from the fragment are ignored here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
