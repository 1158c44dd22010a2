package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.phramacomm.ctu.Fragments.BrowseFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.EventsModel;
import com.example.phramacomm.ctu.Models.MapModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Before
    public void setUp() {
        Home.reset();
        TestSupport.signIn();
    }

    /** From the splash screen, as the signed-in user starts the app. */
    private LandingActivity openFromSplash() {
        SplashActivity splash = TestSupport.start(SplashActivity.class);
        TestSupport.advance(3500);
        return Home.open(TestSupport.nextStarted(splash));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int served(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void homeShowsTheServersEventsPlacesAndCategories() throws Exception {
        LandingActivity landing = openFromSplash();
        assertEquals("B", AppStyleModel.app_style);
        assertEquals(4, EventsModel.EVENTS_LIST.length());
        assertEquals(4, MapModel.MARKER_LIST.length());

        // events and places exist: tabs, no favourites saved yet
        assertEquals(View.VISIBLE, landing.findViewById(R.id.slider_layout).getVisibility());
        ViewPager tabs = (ViewPager) landing.findViewById(R.id.view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            titles.add(tabs.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("HOME", "ROUTES", "EVENTS"), titles);

        // the Home tab: a tile per server category under the header banner
        View home = Home.tab(landing, "HOME", BrowseFragment.class).getView();
        GridView grid = (GridView) home.findViewById(R.id.grid_view);
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(2, grid.getNumColumns());
        assertEquals("News", text(grid.getChildAt(0), R.id.category_text));
        assertEquals("Contact", text(grid.getChildAt(6), R.id.category_text));
        ViewPager banner = (ViewPager) home.findViewById(R.id.header_images);
        assertEquals(3, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        Intent page = TestSupport.nextStarted(landing);
        assertEquals(WebViewerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(200, served(page.getStringExtra(FrameworkActivity.URL)));

        // the drawer: the extras, then the categories
        ListView drawer = (ListView) landing.findViewById(R.id.left_drawer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            rows.add(text(drawer.getAdapter().getView(i, null, drawer), R.id.menu_text));
        }
        assertEquals(Arrays.asList("Favourites", "Camera", "Notifications", "Settings", "News", "Library", "Shop",
                "Events", "Places", "Live", "Contact", "Notifications"), rows);
    }

    @Test
    public void withoutEventsOrPlacesTheTileGridShowsAndStyleCPagesEachCategory() throws Exception {
        JSONArray articles = StubServer.state().getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            article.remove("eventDate");
            article.remove("latitude");
            article.remove("longitude");
        }
        StubServer.state().getJSONObject("company").getJSONObject("colorScheme").getJSONObject("layout").put("style", "C");
        final LandingActivity landing = openFromSplash();

        assertEquals(View.GONE, landing.findViewById(R.id.slider_layout).getVisibility());
        assertEquals(3, ((ViewPager) landing.findViewById(R.id.header_images)).getAdapter().getCount());
        // style C: a row of article pages per category instead of the grid
        assertEquals(View.GONE, landing.findViewById(R.id.grid_view).getVisibility());
        final LinearLayout rows = (LinearLayout) landing.findViewById(R.id.layout_holder);
        assertEquals(8, rows.getChildCount());
        final ViewPager library = (ViewPager) rows.getChildAt(1).findViewById(R.id.pager);
        TestSupport.waitFor("the Library row", () -> library.getAdapter() != null);
        assertEquals(3, library.getAdapter().getCount());
        assertEquals("Welcome to test", text(library.getChildAt(0), R.id.article_title));
        // a page opens its article (no extras: the detail reads the selected article)
        library.getChildAt(0).findViewById(R.id.article_image).performClick();
        Activity detail = Home.follow(landing);
        final TextView title = (TextView) detail.findViewById(R.id.article_title);
        TestSupport.waitFor("the article", () -> "Welcome to test".contentEquals(title.getText()));
    }
}
