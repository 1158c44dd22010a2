/*
 * Robolectric checks of the signed-in home screen, built from the stub server's data. Each test
 * starts from a reset, signed-in state and launches along the same path a user takes. It then
 * inspects the tabs, the category grid or the per-category rows, the header banner and the
 * navigation drawer. The first test uses the server data as served. The second removes event dates
 * and coordinates from every article and switches the layout style before launching, so the same
 * activity must take its other layout. Several assertions read static model fields, so they depend
 * on the landing launch having filled them.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.phramacomm.ctu.Fragments.BrowseFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.EventsModel;
import com.example.phramacomm.ctu.Models.MapModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Before
    public void setUp() {
        // Runs before every test so each one begins from the reset state with a user signed in;
        // every assertion below assumes both.
        TestSupport.reset();
        TestSupport.signIn();
    }

    @Test
    public void homeShowsTheServersEventsPlacesAndCategories() throws Exception {
        // the signed-in user's launch opens the home screen; with no push nothing is forwarded
        Intent next = Screens.launch();
        // The intent returned by launch is the one handed to landing below; asserting that it has
        // no "pushid" extra pins this test to the plain, non-push start.
        assertFalse(next.hasExtra("pushid"));
        LandingActivity landing = Screens.landing(next);
        // Style "B" and four entries in both the events and marker lists show that the server data
        // reached the static models; the tab and grid checks below rely on these counts.
        assertEquals("B", AppStyleModel.app_style);
        assertEquals(4, EventsModel.EVENTS_LIST.length());
        assertEquals(4, MapModel.MARKER_LIST.length());

        // events and places exist: tabs, no favourites saved yet
        assertEquals(View.VISIBLE, landing.findViewById(R.id.slider_layout).getVisibility());
        // Titles are read from the adapter rather than from child views, so pages that are not
        // laid out yet still count.
        ViewPager tabs = (ViewPager) landing.findViewById(R.id.view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            titles.add(tabs.getAdapter().getPageTitle(i).toString());
        }
        // With events and places present and no favourites saved, the order is HOME, ROUTES,
        // EVENTS; PreferencesActivityTest shows FAVOURITES taking position 0 once favourites are
        // saved.
        assertEquals(Arrays.asList("HOME", "ROUTES", "EVENTS"), titles);

        // the Home tab: a tile per server category under the header banner
        View home = Screens.tab(landing, "HOME", BrowseFragment.class).getView();
        GridView grid = (GridView) home.findViewById(R.id.grid_view);
        // Eight categories in two columns make four rows; index 6 falls in row 6 / 2 = 3
        // (0-based), left column, which is Contact.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(2, grid.getNumColumns());
        assertEquals("News", Screens.text(grid.getChildAt(0), R.id.category_text));
        assertEquals("Contact", Screens.text(grid.getChildAt(6), R.id.category_text));
        // News's tile reused for Places (name not shown) hides the name
        assertEquals(View.GONE, grid.getAdapter().getView(4, grid.getChildAt(0), grid).findViewById(R.id.category_text).getVisibility());
        ViewPager banner = (ViewPager) home.findViewById(R.id.header_images);
        assertEquals(3, banner.getAdapter().getCount());
        // Clicking the first banner page must start WebViewerActivity, and the URL it carries is
        // checked with TestSupport.served, which must report 200.
        banner.getChildAt(0).performClick();
        Intent page = TestSupport.nextStarted(landing);
        assertEquals(WebViewerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(200, TestSupport.served(page.getStringExtra(FrameworkActivity.URL)));

        // the drawer: the extras, then the categories
        ListView drawer = (ListView) landing.findViewById(R.id.left_drawer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Each row is built with a null convertView, so all twelve are freshly inflated even
            // if the drawer has laid out fewer.
            rows.add(Screens.text(drawer.getAdapter().getView(i, null, drawer), R.id.menu_text));
        }
        // Four fixed extras come first, then the eight categories in server order. "Notifications"
        // appears twice: as the extra at index 2 and as the last category at index 11, which
        // OpenCategoryTest taps as 4 + 7.
        assertEquals(Arrays.asList("Favourites", "Camera", "Notifications", "Settings", "News", "Library", "Shop",
                "Events", "Places", "Live", "Contact", "Notifications"), rows);
        // a category row reused for an extra shows its icon again
        View extra = drawer.getAdapter().getView(0, drawer.getAdapter().getView(4, null, drawer), drawer);
        assertEquals(View.VISIBLE, extra.findViewById(R.id.menu_icon).getVisibility());
    }

    @Test
    public void withoutEventsOrPlacesTheTileGridShowsAndStyleCPagesEachCategory() throws Exception {
        // StubServer.state() is edited before the launch so that the landing screen loads the
        // changed data; without eventDate, latitude and longitude on any article there are no
        // events and no places.
        JSONArray articles = StubServer.state().getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            article.remove("eventDate");
            article.remove("latitude");
            article.remove("longitude");
        }
        // The style sits in the nested company.colorScheme.layout object; with "C", each category
        // gets a row of article pages in place of the tile grid.
        StubServer.state().getJSONObject("company").getJSONObject("colorScheme").getJSONObject("layout").put("style", "C");
        final LandingActivity landing = Screens.landing(Screens.launch());

        // With no events or places there are no tabs, so the slider layout is GONE, yet the header
        // banner still has its three pages.
        assertEquals(View.GONE, landing.findViewById(R.id.slider_layout).getVisibility());
        assertEquals(3, ((ViewPager) landing.findViewById(R.id.header_images)).getAdapter().getCount());
        // style C: a row of article pages per category instead of the grid
        assertEquals(View.GONE, landing.findViewById(R.id.grid_view).getVisibility());
        final LinearLayout rows = (LinearLayout) landing.findViewById(R.id.layout_holder);
        // One row per category, eight as in the grid case; child 1 is the second category,
        // Library, in the same order as the drawer.
        assertEquals(8, rows.getChildCount());
        final ViewPager library = (ViewPager) rows.getChildAt(1).findViewById(R.id.pager);
        // The row's pager gets its adapter after the layout exists, so the test waits for it
        // instead of reading it at once.
        TestSupport.waitFor("the Library row", () -> library.getAdapter() != null);
        assertEquals(3, library.getAdapter().getCount());
        assertEquals("Welcome to test", Screens.text(library.getChildAt(0), R.id.article_title));
        // a page opens its article (no extras: the detail reads the selected article)
        library.getChildAt(0).findViewById(R.id.article_image).performClick();
        // No article id extra is asserted here; the waitFor passes only once the detail screen
        // shows the title of the clicked page.
        ItemDetailActivity detail = Screens.follow(landing, ItemDetailActivity.class);
        TestSupport.waitFor("the article", () -> "Welcome to test".equals(Screens.text(detail, R.id.article_title)));
        // swiping the row page by page to its last page drops the first
        library.setCurrentItem(1);
        library.setCurrentItem(2);
        assertEquals(2, library.getChildCount());
    }
}
