package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.Models.EventsModel;
import com.example.phramacomm.ctu.Models.MapModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.TestSupport;

import org.json.JSONArray;
import org.robolectric.Robolectric;

/**
 * What the home, category, detail, map and events tests share: the seed server with the app's
 * home statics cleared, the home screen of the signed-in user, and following a started screen.
 */
final class Home {

    private Home() {
    }

    static void reset() {
        TestSupport.freshServer();
        EventsModel.EVENTS_LIST = new JSONArray();
        MapModel.MARKER_LIST = new JSONArray();
        CategoriesModel.CATEGORY_ARRAY = new JSONArray();
        CategoriesModel.SELECTED_CATEGORY = null;
        ArticleListModel.SELECTED_ARTICLE = null;
        AppStyleModel.app_style = null;
        LandingActivity.viewPager = null;
    }

    /** Starts the home screen (intent from the splash screen, or none) and waits until it is built. */
    static LandingActivity open(Intent intent) {
        final LandingActivity landing = intent == null ? TestSupport.start(LandingActivity.class)
                : TestSupport.start(LandingActivity.class, intent);
        TestSupport.waitFor("the home content", () -> landing.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        TestSupport.advance(100);
        return landing;
    }

    /** Selects the tab with this title and returns its fragment. */
    static <F extends Fragment> F tab(LandingActivity landing, String title, Class<F> type) {
        ViewPager pager = (ViewPager) landing.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
                TestSupport.advance(100);
                for (Fragment fragment : landing.getSupportFragmentManager().getFragments()) {
                    if (fragment.getClass() == type) {
                        return type.cast(fragment);
                    }
                }
            }
        }
        throw new AssertionError("no tab " + title + " with " + type.getSimpleName());
    }

    /** Waits for the activity to start the next screen and starts that screen with its intent. */
    static Activity follow(Activity from) throws Exception {
        Intent next = TestSupport.nextStarted(from);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
