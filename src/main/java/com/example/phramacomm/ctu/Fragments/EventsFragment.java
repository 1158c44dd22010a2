/*
 * Builds the events list from EventsModel.EVENTS_LIST through EventAdapter. A tap reads the same
 * static array at the tapped position, makes that event ArticleListModel.SELECTED_ARTICLE and
 * opens ItemDetailActivity with its "id". Subclasses such as CalenderFragment reorder the array
 * before calling onCreateView so that rows and taps stay aligned.
 */
package com.example.phramacomm.ctu.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.phramacomm.ctu.Adapters.EventAdapter;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.Models.EventsModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the events in EventsModel.EVENTS_LIST. Tapping one selects it and opens its detail.
 */
public class EventsFragment extends Fragment {

    private ListView list_view;

    public EventsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        list_view = (ListView) view.findViewById(R.id.list_view);
        // The adapter gets only the activity, and the tap handler below indexes the shared array
        // directly by row position.
        list_view.setAdapter(new EventAdapter(getActivity()));
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Reading the array at tap time means a replacement made after the list was
                    // built is what the tap sees.
                    JSONObject event = EventsModel.EVENTS_LIST.getJSONObject(position);
                    // The detail screen reads eventDate and address from the selection for its
                    // calendar button.
                    ArticleListModel.SELECTED_ARTICLE = event;
                    Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
                    // A missing "id" throws into the catch below, and then no screen opens, though
                    // the selection has already been set.
                    intent.putExtra(FrameworkActivity.ARTICLE_ID, event.getString("id"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The view is returned unattached, because false was passed to inflate and the fragment
        // manager adds it to the container.
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
