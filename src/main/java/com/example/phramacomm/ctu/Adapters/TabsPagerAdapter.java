/*
 * Chooses the pages and tab titles of a view pager from three checks: whether
 * EventsModel.EVENTS_LIST has entries, whether MapModel.MARKER_LIST has entries, and whether a
 * "categories" string set is stored in shared preferences. getCount, getItem and getPageTitle each
 * re-read that preference and repeat the checks. The count, fragments and titles therefore line up
 * only while the three inputs stay the same between calls. Pages that are present keep a fixed
 * order: favourites, browse (titled home), maps (titled routes), then calendar (titled events).
 * All three methods read FrameworkActivity.ACTIVE_ACTIVITY, so it must be set before the pager
 * asks for pages.
 */
package com.example.phramacomm.ctu.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.example.phramacomm.ctu.Fragments.BrowseFragment;
import com.example.phramacomm.ctu.Fragments.CalenderFragment;
import com.example.phramacomm.ctu.Fragments.EventsFragment;
import com.example.phramacomm.ctu.Fragments.FavouritesFragment;
import com.example.phramacomm.ctu.Fragments.MapsFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.EventsModel;
import com.example.phramacomm.ctu.Models.MapModel;
import com.example.phramacomm.ctu.R;

import java.util.Set;

/**
 * As a FragmentStatePagerAdapter, it may destroy offscreen page fragments and keep only their
 * saved state, so getItem builds a new fragment each time it is called.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getItem sets this to true once any of the three inputs is present, and nothing in this class
     * sets it back to false. TileAdapter reads it.
     */
    public static boolean SHOWING_OTHER = false;
    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Picks the fragment for a page by matching the current mix of inputs against fixed layouts.
     * The result is null when no branch or case matches the position.
     */
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        // Passing null as the default means a missing key gives null. Only whether the set exists
        // counts, so a stored empty set still counts as present.
        Set<String> set = FrameworkActivity.ACTIVE_ACTIVITY.getSharedPreferences(FrameworkActivity.preferences,
                Context.MODE_PRIVATE).getStringSet("categories", null);
        // Because this is true, each calendar-or-events slot below gets a CalenderFragment.
        boolean showCalender = true;

        // Any one input being present is enough to set the flag.
        if(EventsModel.EVENTS_LIST.length() > 0 || MapModel.MARKER_LIST.length() > 0 || set != null){
            SHOWING_OTHER = true;
        }

        // All three inputs are present, giving four pages with favourites first and calendar last.
        if (EventsModel.EVENTS_LIST.length() > 0 && MapModel.MARKER_LIST.length() > 0 && set != null) {
            switch (position) {
                case 0:
                   fragment = new FavouritesFragment();
                    break;
                case 1:
                    fragment = new BrowseFragment();
                    break;
                case 2:
                    fragment = new MapsFragment();
                    break;
                case 3:
                    fragment = showCalender ? new CalenderFragment() : new EventsFragment() ;
                    break;
            }
        } else if (set == null && EventsModel.EVENTS_LIST.length() > 0 && MapModel.MARKER_LIST.length() == 0) {
            switch (position) {
                case 0:
                    fragment = new BrowseFragment();
                    break;
                case 1:
                    fragment = showCalender ? new CalenderFragment() : new EventsFragment() ;
                    break;
            }
        } else if (set == null && MapModel.MARKER_LIST.length() > 0 && EventsModel.EVENTS_LIST.length() == 0) {
            switch (position) {
                case 0:
                    fragment = new BrowseFragment();
                    break;
                case 1:
                    fragment = new MapsFragment();
                    break;
            }
        } else if (set != null && EventsModel.EVENTS_LIST.length() > 0 && MapModel.MARKER_LIST.length() == 0) {
            switch (position) {
                case 0:
                   fragment = new FavouritesFragment();
                    break;
                case 1:
                    fragment = new BrowseFragment();
                    break;
                case 2:
                    fragment = showCalender ? new CalenderFragment() : new EventsFragment() ;
                    break;
            }
        } else if (set != null && MapModel.MARKER_LIST.length() > 0 && EventsModel.EVENTS_LIST.length() == 0) {
            switch (position) {
                case 0:
                   fragment = new FavouritesFragment();
                    break;
                case 1:
                    fragment = new BrowseFragment();
                    break;
                case 2:
                    fragment = new MapsFragment();
                    break;
            }
        } else if (set != null && MapModel.MARKER_LIST.length() == 0 && EventsModel.EVENTS_LIST.length() == 0) {
            switch (position) {
                case 0:
                    fragment = new FavouritesFragment();
                    break;
                case 1:
                    fragment = new BrowseFragment();
                    break;
            }
        } else if (set == null && MapModel.MARKER_LIST.length() > 0 && EventsModel.EVENTS_LIST.length() > 0) {
            switch (position) {
                case 0:
                    fragment = new BrowseFragment();
                    break;
                case 1:
                    fragment =  new MapsFragment();
                    break;
                case 2:
                    fragment = showCalender ? new CalenderFragment() :  new EventsFragment();
                    break;
            }
        }

        return fragment;
    }

    /**
     * Maps each of the eight combinations of the three inputs to a page count. For example, events
     * and markers both present with no set gives 3, one each for browse, maps and calendar.
     */
    @Override
    public int getCount() {

        Set<String> set = FrameworkActivity.ACTIVE_ACTIVITY.getSharedPreferences(FrameworkActivity.preferences,
                Context.MODE_PRIVATE).getStringSet("categories", null);

        // Starting value, kept if no branch below matches.
        int numberTabs = 3;

        if (EventsModel.EVENTS_LIST.length() > 0 && MapModel.MARKER_LIST.length() > 0 && set != null) {
            numberTabs = 4;
        } else if (EventsModel.EVENTS_LIST.length() > 0 && MapModel.MARKER_LIST.length() > 0 && set == null) {
            numberTabs = 3;
        } else if (EventsModel.EVENTS_LIST.length() > 0 && MapModel.MARKER_LIST.length() == 0 && set == null) {
            numberTabs = 2;
        } else if (EventsModel.EVENTS_LIST.length() == 0 && MapModel.MARKER_LIST.length() > 0 && set == null) {
            numberTabs = 2;
        } else if (EventsModel.EVENTS_LIST.length() == 0 && MapModel.MARKER_LIST.length() == 0 && set == null) {
            numberTabs = 2;
        } else if (EventsModel.EVENTS_LIST.length() > 0 && MapModel.MARKER_LIST.length() == 0 && set != null) {
            numberTabs = 3;
        } else if (EventsModel.EVENTS_LIST.length() == 0 && MapModel.MARKER_LIST.length() > 0 && set != null) {
            numberTabs = 3;
        } else if (EventsModel.EVENTS_LIST.length() == 0 && MapModel.MARKER_LIST.length() > 0 && set != null) {
            numberTabs = 3;
        } else if (EventsModel.EVENTS_LIST.length() == 0 && MapModel.MARKER_LIST.length() == 0 && set != null) {
            numberTabs = 2;
        }

        return numberTabs;

    }

    /**
     * Uses the same input checks and order as getItem to label each page, and returns an empty
     * string when nothing matches.
     */
    @Override
    public CharSequence getPageTitle(int position) {

        Set<String> set = FrameworkActivity.ACTIVE_ACTIVITY.getSharedPreferences(FrameworkActivity.preferences,
                Context.MODE_PRIVATE).getStringSet("categories", null);

        // Default titles, used unless the company-name check below swaps them.
        String eventsText = "EVENTS";
        String favouritesText = "FAVOURITES";
        String mapsText = "ROUTES";
        String homeText = "HOME";

        // If the company_name resource contains any of these names, all four titles switch to the
        // other-language set.
        if(FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.company_name).contains("Affies") ||
                FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.company_name).contains("Bellville") ||
                FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.company_name).contains("Duo Edu") ||
                FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.company_name).contains("Hansieweek") ||
                FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.company_name).contains("Paarl") ||
                FrameworkActivity.ACTIVE_ACTIVITY.getResources().getString(R.string.company_name).contains("Waterkloof")){

            eventsText = "GEBEURE";
            favouritesText = "VOORKEUR";
            mapsText = "AANWYSINGS";
            homeText = "TUIS";
        }

        // Each branch gives titles in the same order as the fragments getItem builds for that
        // combination.
        if (EventsModel.EVENTS_LIST.length() > 0 && MapModel.MARKER_LIST.length() > 0 && set != null) {
            switch (position) {
                case 0:
                    return favouritesText;
                case 1:
                    return homeText;
                case 2:
                    return mapsText;
                case 3:
                    return eventsText;
            }
        } else if (EventsModel.EVENTS_LIST.length() > 0 && MapModel.MARKER_LIST.length() > 0 && set == null) {
            switch (position) {
                case 0:
                    return homeText;
                case 1:
                    return mapsText;
                case 2:
                    return eventsText;
            }
        } else if (EventsModel.EVENTS_LIST.length() > 0 && MapModel.MARKER_LIST.length() == 0 && set == null) {
            switch (position) {
                case 0:
                    return homeText;
                case 1:
                    return eventsText;
            }
        } else if (MapModel.MARKER_LIST.length() > 0 && EventsModel.EVENTS_LIST.length() == 0 && set == null) {
            switch (position) {
                case 0:
                    return homeText;
                case 1:
                    return mapsText;
            }
        } else if (set != null && MapModel.MARKER_LIST.length() == 0 && EventsModel.EVENTS_LIST.length() == 0) {
            switch (position) {
                case 0:
                   return favouritesText;
                case 1:
                    return homeText;
            }
        } else if (EventsModel.EVENTS_LIST.length() > 0 && MapModel.MARKER_LIST.length() == 0 && set != null) {
            switch (position) {
                case 0:
                    return favouritesText;
                case 1:
                    return homeText;
                case 2:
                    return eventsText;
            }
        } else if (MapModel.MARKER_LIST.length() > 0 && EventsModel.EVENTS_LIST.length() == 0 && set != null) {
            switch (position) {
                case 0:
                   return favouritesText;
                case 1:
                    return homeText;
                case 2:
                    return mapsText;
            }
        } else if (set != null && MapModel.MARKER_LIST.length() == 0 && EventsModel.EVENTS_LIST.length() == 0) {
            switch (position) {
                case 0:
                   return favouritesText;
                case 1:
                    return homeText;
            }
        } else if (set == null && MapModel.MARKER_LIST.length() > 0 && EventsModel.EVENTS_LIST.length() == 0) {
            switch (position) {
                case 0:
                    return homeText;
                case 1:
                    return mapsText;
            }
        }

        return "";

    }

    /**
     * POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged. It then
     * rebuilds all pages through getItem, so a change in the inputs takes effect.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
