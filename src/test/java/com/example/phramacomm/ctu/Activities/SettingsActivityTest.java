/*
 * Robolectric tests of the category settings screen, reached from the landing drawer's "Settings"
 * entry. Each row has a switch that is on for a followed category. Leaving the screen with back
 * sends the categories that are switched off to the server as the user's ignore list, shows a
 * toast and finishes the screen.
 */
package com.example.phramacomm.ctu.Activities;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
    }

    @Test
    public void switchingACategoryOffStoresTheIgnoreList() throws Exception {
        LandingActivity landing = Screens.landing();
        Screens.drawer(landing, "Settings");
        SettingsActivity settings = Screens.follow(landing, SettingsActivity.class);

        ListView list = settings.findViewById(R.id.list_view);
        // The adapter holds eight category rows, the stub server's seed as the screen receives it.
        assertEquals(8, list.getAdapter().getCount());
        // Lets the list lay out its rows so getChildAt(0) returns a view.
        TestSupport.advance(100);
        assertEquals("News", Screens.text(list.getChildAt(0), R.id.category_text));
        Switch news = list.getChildAt(0).findViewById(R.id.cat_switch);
        assertTrue(news.isChecked());
        news.performClick();

        // The list is sent only on back, not on each switch change. That is why the test presses
        // back and then waits for the server.
        settings.onBackPressed();
        TestSupport.waitFor("the ignore list on the server", () ->
                StubServer.user(TestSupport.USER).optJSONArray("ignoredCategories").toString().equals("[1]"));
        TestSupport.waitFor("the toast", () -> "Settings updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void categoriesIgnoredBeforeStayIgnored() throws Exception {
        // Signs in as the admin through the real sign-in screen and opens landing with the intent
        // that sign-in started, so the admin's stored ignore list is the one loaded.
        LandingActivity landing = Screens.landing(TestSupport.nextStarted(Screens.signIn("admin@test.example", "9999")));
        Screens.drawer(landing, "Settings");
        SettingsActivity settings = Screens.follow(landing, SettingsActivity.class);
        ListView list = settings.findViewById(R.id.list_view);
        TestSupport.advance(100);
        // the admin ignores Live (id 6, row 5) on the server
        assertFalse(((Switch) list.getChildAt(5).findViewById(R.id.cat_switch)).isChecked());
        // Library's row reused for Live and back shows Library on and changes neither
        View row = list.getAdapter().getView(5, list.getChildAt(1), list);
        assertTrue(((Switch) list.getAdapter().getView(1, row, list).findViewById(R.id.cat_switch)).isChecked());
        ((Switch) list.getChildAt(0).findViewById(R.id.cat_switch)).performClick();

        settings.onBackPressed();
        TestSupport.waitFor("the ignore list on the server", () ->
                StubServer.user("admin@test.example").optJSONArray("ignoredCategories").length() == 2);
        // The ignore list keeps the earlier id 6 first and appends the newly switched-off id 1
        // after it.
        assertEquals("[6,1]", StubServer.user("admin@test.example").optJSONArray("ignoredCategories").toString());
    }
}
