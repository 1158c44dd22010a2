/*
 * Two-page first-run pager. The adapter builds RegisterFragment for position 0 and
 * CategorySelectFragment for any other position. getCount fixes the pager at two pages.
 * intro_pager is static so other code can switch pages; it holds the pager of the most recently
 * created screen.
 */
package com.example.phramacomm.ctu.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.example.phramacomm.ctu.Fragments.CategorySelectFragment;
import com.example.phramacomm.ctu.Fragments.RegisterFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

/**
 * First-run screen: page 0 registers the user (RegisterFragment), page 1 picks the favourite
 * categories (CategorySelectFragment). RegistrationModel moves the pager to page 1 once the
 * registration went through; the category page's Done opens LandingActivity.
 */
public class IntroActivity extends AppCompatActivity implements RegisterFragment.OnFragmentInteractionListener,
        CategorySelectFragment.OnFragmentInteractionListener {

    /**
     * Static and overwritten in each onCreate; it is not cleared when the screen closes.
     */
    public static ViewPager intro_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        FrameworkActivity.ACTIVE_ACTIVITY = this;

        intro_pager = (ViewPager) findViewById(R.id.intro_pager);
        intro_pager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * A static nested class, so it holds no reference to the activity.
     */
    private static class IntroPagerAdapter extends FragmentPagerAdapter {

        IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment for a page isn't already
            // in the fragment manager, so each page is built once per manager.
            if (position == 0) {
                return new RegisterFragment();
            }
            return new CategorySelectFragment();
        }

        @Override
        public int getCount() {
            // Must stay in step with getItem, which treats every position other than 0 as the
            // category page.
            return 2;
        }
    }
}
