package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.phramacomm.ctu.Fragments.BrowseFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.ItemListActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OpenCategoryTest {

    @Before
    public void setUp() {
        Home.reset();
        TestSupport.signIn();
    }

    /** Taps item i of a grid or list as the user does. */
    private static void tap(AdapterView<?> view, int i) {
        TestSupport.advance(100);
        view.performItemClick(view.getChildAt(i), i, i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertScreen(Class<?> type, Activity activity) {
        assertEquals(type, activity.getClass());
    }

    @Test
    public void categoriesOpenTheirChildrenTheirArticleOrTheirList() throws Exception {
        LandingActivity landing = Home.open(null);
        GridView tiles = (GridView) Home.tab(landing, "HOME", BrowseFragment.class).getView().findViewById(R.id.grid_view);

        // News has children: Local (with children of its own) and World
        tap(tiles, 0);
        Activity news = Home.follow(landing);
        assertScreen(ChildCategoryActivity.class, news);
        GridView children = (GridView) news.findViewById(R.id.grid_view);
        assertEquals("World", text(children.getChildAt(1), R.id.category_text));

        // World has several articles: the list, whose row opens the detail
        tap(children, 1);
        Activity world = Home.follow(news);
        assertScreen(ItemListActivity.class, world);
        ListView list = (ListView) world.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("World news feed", text(list.getChildAt(1), R.id.title_text));
        tap(list, 1);
        Intent detail = TestSupport.nextStarted(world);
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1005", detail.getStringExtra(FrameworkActivity.ARTICLE_ID));

        // Local -> Culture, which has one article: straight to its detail
        tap(children, 0);
        Activity local = Home.follow(news);
        assertScreen(ChildCategoryActivity.class, local);
        tap((GridView) local.findViewById(R.id.grid_view), 1);
        detail = TestSupport.nextStarted(local);
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1012", detail.getStringExtra(FrameworkActivity.ARTICLE_ID));
    }

    @Test
    public void drawerRowsOpenTheExtrasThenTheCategoriesAfterThem() throws Exception {
        LandingActivity landing = Home.open(null);
        ListView drawer = (ListView) landing.findViewById(R.id.left_drawer);
        // rows: Favourites, Camera, Notifications, Settings, then News, Library, ...
        tap(drawer, 0);
        assertEquals(PreferencesActivity.class.getName(), TestSupport.nextStarted(landing).getComponent().getClassName());
        tap(drawer, 4 + 5);
        Intent live = TestSupport.nextStarted(landing);
        assertEquals(ItemDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1050", live.getStringExtra(FrameworkActivity.ARTICLE_ID));
        tap(drawer, 4 + 7);
        assertEquals(NotificationsActivity.class.getName(), TestSupport.nextStarted(landing).getComponent().getClassName());
    }
}
