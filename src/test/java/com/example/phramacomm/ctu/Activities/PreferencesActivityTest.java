package com.example.phramacomm.ctu.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
        TestSupport.freshServer();
        Screens.reset();
        TestSupport.signIn();
    }

    private PreferencesActivity open(LandingActivity landing) throws Exception {
        Intent next = Screens.drawer(landing, "Favourites");
        assertEquals(PreferencesActivity.class.getName(), next.getComponent().getClassName());
        PreferencesActivity preferences = TestSupport.start(PreferencesActivity.class, next);
        GridView grid = preferences.findViewById(R.id.grid_view);
        TestSupport.waitFor("the categories", () -> grid.getAdapter() != null);
        return preferences;
    }

    @Test
    public void favouritesAreSavedShownAndCleared() throws Exception {
        PreferencesActivity preferences = open(Screens.landing());
        GridView grid = preferences.findViewById(R.id.grid_view);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        preferences.findViewById(R.id.done_button).performClick();
        assertEquals(new HashSet<>(Arrays.asList("2|Library", "3|Shop")),
                TestSupport.prefs().getStringSet("categories", null));
        Intent next = TestSupport.nextStarted(preferences);
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());

        // the home screen now opens on the Favourites tab listing those categories' articles
        LandingActivity landing = Screens.landing(next);
        assertEquals("FAVOURITES", LandingActivity.viewPager.getAdapter().getPageTitle(0));
        ListView list = null;
        for (Fragment fragment : landing.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavouritesFragment) {
                list = fragment.getView().findViewById(R.id.list_view);
            }
        }
        ListView favourites = list;
        TestSupport.waitFor("the favourite articles", () -> favourites.getAdapter() != null);
        ListAdapter rows = favourites.getAdapter();
        assertEquals(6, rows.getCount());
        TextView first = rows.getView(0, null, favourites).findViewById(R.id.title_text);
        assertEquals("Welcome to test", first.getText().toString());
        TextView shop = rows.getView(5, null, favourites).findViewById(R.id.category_text);
        assertEquals("Shop", shop.getText().toString());

        // clear favourites: the set is removed and the tab goes
        preferences = open(landing);
        preferences.findViewById(R.id.skip_button).performClick();
        ((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.advance(10);
        assertFalse(TestSupport.prefs().contains("categories"));
        assertEquals("HOME", LandingActivity.viewPager.getAdapter().getPageTitle(0));
        assertTrue(preferences.isFinishing());
    }

    @Test
    public void pickedSubCategoryIsSavedInsteadOfItsParent() throws Exception {
        PreferencesActivity preferences = open(Screens.landing());
        ((GridView) preferences.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        // News opens its children panel over the grid; World has none of its own
        ViewGroup layout = preferences.findViewById(R.id.relative_layout);
        View panel = layout.getChildAt(layout.getChildCount() - 1);
        ((ExpandableListView) panel.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        panel.findViewById(R.id.done_button).performClick();
        assertEquals(new HashSet<>(Arrays.asList("12|World")), TestSupport.prefs().getStringSet("categories", null));
    }
}
