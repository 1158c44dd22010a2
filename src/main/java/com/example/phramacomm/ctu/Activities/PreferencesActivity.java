/*
 * Hosts CategorySelectFragment under a styled toolbar titled Favourites. The static isEditing flag
 * is raised in onCreate before the fragment is added and lowered in onDestroy, so the fragment's
 * mode follows this screen's life. The fragment is added only on a fresh start, and the listener
 * callback the fragment requires is accepted and ignored.
 */
package com.example.phramacomm.ctu.Activities;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.example.phramacomm.ctu.Fragments.CategorySelectFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.R;

/**
 * Lets a signed-in user change the favourite categories with CategorySelectFragment, which acts
 * in editing mode (clear button, Done back to LandingActivity) while isEditing is true.
 */
public class PreferencesActivity extends AppCompatActivity implements CategorySelectFragment.OnFragmentInteractionListener {

    /**
     * True while this screen exists; CategorySelectFragment reads it.
     */
    public static boolean isEditing = false;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        FrameworkActivity.ACTIVE_ACTIVITY = this;
        // This must be set before the fragment transaction below, so the fragment already sees
        // editing mode when it builds its view. On recreation, onDestroy clears it and the next
        // onCreate sets it again.
        isEditing = true;

        handleToolbar();

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // The fragment goes into R.id.fragment_container. Adding it again after a restore
            // would stack a second copy.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new CategorySelectFragment())
                    .commit();
        }
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setText("Favourites");
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish returns to whichever screen started this one; the fragment's own Done
                // button handles the other exit.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here means CategorySelectFragment opened from anywhere else is not in editing
        // mode.
        isEditing = false;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
