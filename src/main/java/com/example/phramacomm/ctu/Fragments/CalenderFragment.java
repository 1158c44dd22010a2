/*
 * Reuses EventsFragment's list and tap handling but sorts the shared events array before building
 * the view. That way the rows and the position-based taps both follow "eventDate" in ascending
 * order. It also declares its own listener interface for the host activity.
 */
package com.example.phramacomm.ctu.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.phramacomm.ctu.Models.EventsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The events tab: the events of EventsModel.EVENTS_LIST in date order, earliest first, listed as
 * EventsFragment lists them.
 */
public class CalenderFragment extends EventsFragment {

    public CalenderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The sort must come before super.onCreateView, which creates the adapter over
        // EVENTS_LIST.
        sortEventsByDate();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Replaces EVENTS_LIST with a copy sorted on "eventDate", since EventAdapter and the tap
     * handler both read that shared array by position.
     */
    private void sortEventsByDate() {
        List<JSONObject> events = new ArrayList<>();
        for (int i = 0; i < EventsModel.EVENTS_LIST.length(); i++) {
            try {
                // An entry that is not a JSON object is logged and left out of the sorted array.
                events.add(EventsModel.EVENTS_LIST.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(events, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // optLong returns 0 when "eventDate" is missing or not a number, so such events
                // sort first. Collections.sort is stable, so equal dates keep their earlier order.
                long dateA = a.optLong("eventDate");
                long dateB = b.optLong("eventDate");
                return dateA < dateB ? -1 : (dateA > dateB ? 1 : 0);
            }
        });
        // A new array is assigned rather than the old one being reordered, so any code still
        // holding the previous array keeps the old order.
        EventsModel.EVENTS_LIST = new JSONArray(events);
    }

    /**
     * Declared here as well, because LandingActivity implements this one next to
     * EventsFragment's.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
