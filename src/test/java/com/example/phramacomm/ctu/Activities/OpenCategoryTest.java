/*
 * Checks where tapping a category leads. A category with children opens ChildCategoryActivity, and
 * one with several articles opens ItemListActivity. One with a single article goes straight to
 * ItemDetailActivity with its article id. The second test checks that drawer rows after the four
 * extras map onto categories in order.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.example.phramacomm.ctu.Fragments.BrowseFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.ItemListActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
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
        TestSupport.reset();
        TestSupport.signIn();
    }

    /** Taps item i of a grid or list as the user does. */
    private static void tap(AdapterView<?> view, int i) {
        // Advancing 100 ms first lets pending layout and loading finish, so getChildAt(i) returns
        // a row.
        TestSupport.advance(100);
        // Passes i as both position and id, with the laid-out child at i as the clicked view.
        view.performItemClick(view.getChildAt(i), i, i);
    }

    @Test
    public void categoriesOpenTheirChildrenTheirArticleOrTheirList() throws Exception {
        LandingActivity landing = Screens.landing();
        GridView tiles = Screens.tab(landing, "HOME", BrowseFragment.class).getView().findViewById(R.id.grid_view);

        // News has children: Local (with children of its own) and World
        tap(tiles, 0);
        ChildCategoryActivity news = Screens.follow(landing, ChildCategoryActivity.class);
        GridView children = news.findViewById(R.id.grid_view);
        // World is child 1 of News, so the tap on index 1 below opens it.
        assertEquals("World", Screens.text(children.getChildAt(1), R.id.category_text));

        // World has several articles: the list, whose row opens the detail
        tap(children, 1);
        ItemListActivity world = Screens.follow(news, ItemListActivity.class);
        ListView list = world.findViewById(R.id.list_view);
        // World has two articles, so a list opens rather than a detail; row 1 is World news feed,
        // whose article id is 1005.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("World news feed", Screens.text(list.getChildAt(1), R.id.title_text));
        tap(list, 1);
        Intent detail = TestSupport.nextStarted(world);
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1005", detail.getStringExtra(FrameworkActivity.ARTICLE_ID));

        // Local -> Culture, which has one article: straight to its detail
        tap(children, 0);
        ChildCategoryActivity local = Screens.follow(news, ChildCategoryActivity.class);
        // Culture at index 1 of Local's children holds only article 1012, so the detail opens
        // directly, with no list.
        tap(local.findViewById(R.id.grid_view), 1);
        detail = TestSupport.nextStarted(local);
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1012", detail.getStringExtra(FrameworkActivity.ARTICLE_ID));
    }

    @Test
    public void drawerRowsOpenTheExtrasThenTheCategoriesAfterThem() throws Exception {
        LandingActivity landing = Screens.landing();
        ListView drawer = landing.findViewById(R.id.left_drawer);
        // rows: Favourites, Camera, Notifications, Settings, then News, Library, ...
        tap(drawer, 0);
        assertEquals(PreferencesActivity.class.getName(), TestSupport.nextStarted(landing).getComponent().getClassName());
        // 4 + 5 skips the four extras to category 5, Live (after News, Library, Shop, Events and
        // Places), which opens the detail for its single article, 1050.
        tap(drawer, 4 + 5);
        Intent live = TestSupport.nextStarted(landing);
        assertEquals(ItemDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1050", live.getStringExtra(FrameworkActivity.ARTICLE_ID));
        // 4 + 7 is the last category, Notifications, which must open NotificationsActivity.
        tap(drawer, 4 + 7);
        assertEquals(NotificationsActivity.class.getName(), TestSupport.nextStarted(landing).getComponent().getClassName());
    }
}
