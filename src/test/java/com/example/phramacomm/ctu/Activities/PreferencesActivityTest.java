/*
 * Checks the favourites picker reached from the drawer. open() goes through the drawer's
 * Favourites row and waits for the category grid's adapter. The done button confirms a choice,
 * which is read back from the "categories" string set in preferences, each entry "id|name".
 * Tapping a category with children opens a panel over the grid, where a sub-category can be picked
 * in place of the parent. After saving, the home screen gains a FAVOURITES tab at position 0;
 * clearing removes both the set and the tab.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.phramacomm.ctu.Fragments.FavouritesFragment;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
    }

    private PreferencesActivity open(LandingActivity landing) throws Exception {
        // Works from any landing instance, so it can be called again after saving to reopen the
        // picker.
        Screens.drawer(landing, "Favourites");
        PreferencesActivity preferences = Screens.follow(landing, PreferencesActivity.class);
        GridView grid = preferences.findViewById(R.id.grid_view);
        // The grid gets its adapter only after the categories load, so callers receive the picker
        // ready to tap.
        TestSupport.waitFor("the categories", () -> grid.getAdapter() != null);
        return preferences;
    }

    @Test
    public void favouritesAreSavedShownAndCleared() throws Exception {
        PreferencesActivity preferences = open(Screens.landing());
        GridView grid = preferences.findViewById(R.id.grid_view);
        // News's tile reused for Places (name not shown) hides the name
        assertEquals(View.GONE, grid.getAdapter().getView(4, grid.getChildAt(0), grid).findViewById(R.id.category_text).getVisibility());
        // Clicks pass a null view with positions 1 and 2, ticking Library and Shop, so the click
        // handling must work from the position alone.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        preferences.findViewById(R.id.done_button).performClick();
        // Entries are "id|name": Library is id 2 and Shop id 3.
        assertEquals(new HashSet<>(Arrays.asList("2|Library", "3|Shop")),
                TestSupport.prefs().getStringSet("categories", null));

        // the home screen now opens on the Favourites tab listing those categories' articles
        LandingActivity landing = Screens.landing(TestSupport.nextStarted(preferences));
        // viewPager is static on LandingActivity, so it holds the pager of whichever landing set
        // it last.
        assertEquals("FAVOURITES", LandingActivity.viewPager.getAdapter().getPageTitle(0));
        ListView favourites = Screens.tab(landing, "FAVOURITES", FavouritesFragment.class).getView().findViewById(R.id.list_view);
        TestSupport.waitFor("the favourite articles", () -> favourites.getAdapter() != null);
        ListAdapter rows = favourites.getAdapter();
        // Six article rows from Library and Shop together; row 0 shows an article title and row 5
        // carries the category name Shop.
        assertEquals(6, rows.getCount());
        assertEquals("Welcome to test", Screens.text(rows.getView(0, null, favourites), R.id.title_text));
        assertEquals("Shop", Screens.text(rows.getView(5, null, favourites), R.id.category_text));

        // clear favourites: the set is removed and the tab goes
        preferences = open(landing);
        // Skip asks for confirmation; the positive button removes the saved set and finishes the
        // picker.
        preferences.findViewById(R.id.skip_button).performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.advance(10);
        assertFalse(TestSupport.prefs().contains("categories"));
        // The same static pager shows HOME first again without a new launch.
        assertEquals("HOME", LandingActivity.viewPager.getAdapter().getPageTitle(0));
        assertTrue(preferences.isFinishing());
    }

    @Test
    public void pickedSubCategoryIsSavedInsteadOfItsParent() throws Exception {
        PreferencesActivity preferences = open(Screens.landing());
        ((GridView) preferences.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        // News opens its children panel over the grid; World has none of its own
        ViewGroup layout = preferences.findViewById(R.id.relative_layout);
        // The panel is the last child added over the grid in relative_layout.
        View panel = layout.getChildAt(layout.getChildCount() - 1);
        ((ExpandableListView) panel.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        // The panel's done button saves "12|World" alone, with no entry for the parent News.
        panel.findViewById(R.id.done_button).performClick();
        assertEquals(new HashSet<>(Arrays.asList("12|World")), TestSupport.prefs().getStringSet("categories", null));
    }

    /** News opens its children panel over the grid; World (group 1) is picked there and confirmed. */
    private void pickWorld(PreferencesActivity preferences) {
        ((GridView) preferences.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        // The children panel is the last child of relative_layout, added over the grid when News
        // is tapped.
        ViewGroup layout = preferences.findViewById(R.id.relative_layout);
        View panel = layout.getChildAt(layout.getChildCount() - 1);
        ((ExpandableListView) panel.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        panel.findViewById(R.id.done_button).performClick();
    }

    @Test
    public void parentTickedAgainWithoutSubCategoriesIsSavedAlone() throws Exception {
        PreferencesActivity preferences = open(Screens.landing());
        pickWorld(preferences);
        GridView grid = preferences.findViewById(R.id.grid_view);
        grid.performItemClick(null, 0, 0); // unticks News
        // The second click ticks News again and opens its panel anew with no sub-category picked,
        // so the panel's done saves "1|News" alone.
        grid.performItemClick(null, 0, 0);
        ViewGroup layout = preferences.findViewById(R.id.relative_layout);
        layout.getChildAt(layout.getChildCount() - 1).findViewById(R.id.done_button).performClick();
        assertEquals(new HashSet<>(Arrays.asList("1|News")), TestSupport.prefs().getStringSet("categories", null));
    }

    @Test
    public void nextVisitStartsWithNoSubCategoryPicked() throws Exception {
        LandingActivity landing = Screens.landing();
        PreferencesActivity preferences = open(landing);
        pickWorld(preferences);
        // Finishing after the World pick, then reopening, gives a fresh picker; ticking Library
        // and pressing done must save only "2|Library", with no World carried over.
        preferences.finish();
        preferences = open(landing);
        ((GridView) preferences.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        preferences.findViewById(R.id.done_button).performClick();
        assertEquals(new HashSet<>(Arrays.asList("2|Library")), TestSupport.prefs().getStringSet("categories", null));
    }
}
