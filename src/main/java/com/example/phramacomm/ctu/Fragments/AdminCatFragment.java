/*
 * Lets an admin pick categories from a grid and send a typed message to them. Grid taps toggle
 * entries in static JSON objects on CategoriesModel: SELECTION_BOOLS, keyed by grid position, and
 * SELECTED_CATEGORIES, keyed by category id. A category that has children also opens an expandable
 * panel. Taps in that panel fill SELECTED_CHILD_CATEGORIES and keep a running count in
 * selected_child. The toolbar send image and the send-all button each lead through a message
 * dialog and a confirmation dialog to sendMessage, which merges both selection objects into one id
 * array and POSTs it with the message.
 */
package com.example.phramacomm.ctu.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.phramacomm.ctu.Adapters.ChildrenAdapter;
import com.example.phramacomm.ctu.Adapters.TileAdapterIntro;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.Models.ConnectionsModel;
import com.example.phramacomm.ctu.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AdminCatFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AdminCatFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AdminCatFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed is the only method here that calls
     * it.
     */
    private OnFragmentInteractionListener mListener;

    private View view;
    private GridView gridView;
    /**
     * Comes from the host activity's toolbar, not from this fragment's layout. Its visibility is
     * switched on and off by the grid click handler to follow the size of SELECTED_CATEGORIES.
     */
    private ImageView send_image;
    private Button sendall_button;
    /**
     * Container for the children panels, which are added on top of the grid, one per parent tap,
     * and removed again by their close or Done buttons.
     */
    private RelativeLayout relative_layout;
    private ConnectionsModel connectionsModel;
    private SharedPreferences sharedPreferences;
    /**
     * Net number of picks made in the children panel that is open now. It is reset to 0 when a
     * panel opens, raised by each add and lowered by each remove in handleExpandableList, and read
     * by the panel's Done button. For example, picking two leaves and then unpicking one leaves 1.
     */
    private int selected_child = 0;

    public AdminCatFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AdminCatFragment.
     */
    public static AdminCatFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle, so they survive fragment recreation, and
        // onCreate reads them back under the same keys.
        AdminCatFragment fragment = new AdminCatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_admin_cat, container, false);
        // All views and helpers are looked up before handleViews runs, because the listeners it
        // installs capture these fields.
        gridView=view.findViewById(R.id.grid_view);
        View toolbar = getActivity().findViewById(R.id.toolbar);
        send_image = toolbar.findViewById(R.id.send_image);
        relative_layout = view.findViewById(R.id.relative_layout);
        sendall_button = view.findViewById(R.id.sendall_button);
        connectionsModel =  new ConnectionsModel(getActivity());
        // The same preferences file supplies the "email" and "vercode" values that sendMessage
        // puts into the request URL.
        sharedPreferences = getActivity().getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        handleViews();
        return view;
    }

    /**
     * Wires the two send paths and the category grid. Each time the view is created,
     * SELECTED_CATEGORIES is replaced with an empty object, while SELECTION_BOOLS and
     * SELECTED_CHILD_CATEGORIES are left as they are.
     */
    private void handleViews() {
        // send button click listener
        send_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Send notification");

                // The field is final so the nested dialog listeners can read it later. Its text is
                // read twice, once to quote it in the confirmation and once when Send is pressed.
                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_TEXT );
                input.setHint("Message");
                builder.setView(input);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        // The confirmation quotes the typed text back to the user; sendMessage
                        // runs only from its Send button.
                        builder1.setMessage("Are you sure want to send '"+input.getText().toString()+"'?").setCancelable(false)
                                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        sendMessage(input.getText().toString());
                                    }
                                })
                                ;
                        AlertDialog alert = builder1.create();
                        alert.show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        // select all categories listener
        sendall_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Send notification");

                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_TEXT );
                input.setHint("Message");
                builder.setView(input);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage("Are you sure want to send '"+input.getText().toString()+"'?").setCancelable(false)
                                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //selecting all categories
                                        CategoriesModel.SELECTED_CATEGORIES = new JSONObject();
                                        // Send-all throws away any grid selection and puts a
                                        // single entry under key "-1". As a result, catIdsArray in
                                        // sendMessage starts with -1 and is followed by any ids
                                        // still held in SELECTED_CHILD_CATEGORIES, which this path
                                        // does not clear.
                                        try {
                                            JSONObject object = new JSONObject();
                                            // The id is stored as the int -1. sendMessage reads it
                                            // back with getString, giving "-1", and
                                            // Integer.parseInt turns that into -1.
                                            object.put("id", -1);
                                            CategoriesModel.SELECTED_CATEGORIES.put("-1", object);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        sendMessage(input.getText().toString());
                                    }
                                })
                                ;
                        AlertDialog alert = builder1.create();
                        alert.show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
        // start with no categories selected
        CategoriesModel.SELECTED_CATEGORIES = new JSONObject();

        // Grid positions index straight into this shared array, the same one handed to the
        // adapter, so tile n is items[n].
        final JSONArray items = CategoriesModel.CATEGORY_ARRAY;
        final TileAdapterIntro adapterIntro = new TileAdapterIntro(getActivity(), items, gridView);
        gridView.setAdapter(adapterIntro);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The flag is looked up by position as a string, so position 3 uses key "3".
                    // If the key is missing, getBoolean throws, and the catch below drops the
                    // whole click with no change made.
                    boolean selected = CategoriesModel.SELECTION_BOOLS.getBoolean(String.valueOf(position));
                    final JSONObject selectedCategory = items.getJSONObject(position);
                    // Every category must carry a "children" array; getJSONArray throws when it is
                    // absent, and the click is dropped.
                    JSONArray children = selectedCategory.getJSONArray("children");

                    // Deselecting clears the flag, removes the parent under the same id key it was
                    // stored with, and then recursively removes its sub-category picks.
                    // selected_child is not touched here.
                    if (selected) {
                        CategoriesModel.SELECTION_BOOLS.put(String.valueOf(position), false);
                        CategoriesModel.SELECTED_CATEGORIES.remove(selectedCategory.getString("id"));
                        // the sub-categories picked under it go with it
                        deselectChildren(children);
                    }
                    else {
                        // The flag is set before the branch, so it reads true whether the category
                        // opens a panel or not.
                        CategoriesModel.SELECTION_BOOLS.put(String.valueOf(position), true);
                        // view the children if any exists
                        if (children.length() > 0) {
                            // the counter is for the picks made in this panel
                            selected_child = 0;
                            // The panel is inflated with no parent because it is attached by hand
                            // to relative_layout just below.
                            final View childrenView = getActivity().getLayoutInflater().inflate(R.layout.children_select_view, null);
                            ExpandableListView listView = childrenView.findViewById(R.id.list_view);
                            ChildrenAdapter adapter = new ChildrenAdapter(getActivity(), children);
                            listView.setAdapter(adapter);

                            // adding layout to relative layout
                            relative_layout.addView(childrenView);

                            // handles close button click
                            ImageView close = childrenView.findViewById(R.id.close_button);
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing only removes the panel. The parent stays in
                                    // SELECTED_CATEGORIES and any child picks stay in
                                    // SELECTED_CHILD_CATEGORIES.
                                    relative_layout.removeView(childrenView);
                                }
                            });

                            // done button click Listener
                            Button done_button = childrenView.findViewById(R.id.done_button);
                            done_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    relative_layout.removeView(childrenView);
                                    // selected_child counts the children picked in this panel,
                                    // so Done drops this parent from SELECTED_CATEGORIES only
                                    // when some were.
                                    if (selected_child > 0) {
                                        try {
                                            // Example: with two children picked, Done removes the
                                            // parent id, so sendMessage sends only the child ids.
                                            // SELECTION_BOOLS still marks the parent tile as
                                            // selected.
                                            CategoriesModel.SELECTED_CATEGORIES.remove(selectedCategory.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            // handling expandable list interactions
                            handleExpandableList(listView, children, adapter);

                            // The parent is added as soon as the panel opens, before any child is
                            // picked, so the send image appears at once. Done may later remove it.
                            CategoriesModel.SELECTED_CATEGORIES.put(selectedCategory.getString("id"), selectedCategory);
                        }
                        else {
                            // A category without children is a leaf, so it is added directly.
                            CategoriesModel.SELECTED_CATEGORIES.put(selectedCategory.getString("id"), selectedCategory);
                        }
                    }
                    // hides or shows the send image based on number of categories selected
                    if (CategoriesModel.SELECTED_CATEGORIES.length() > 0)
                        send_image.setVisibility(View.VISIBLE);
                    else
                        send_image.setVisibility(View.GONE);

                    // Redraws the tiles after the selection objects have changed.
                    adapterIntro.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // removes the picks made under a category, at every level below it
    private void deselectChildren(JSONArray children) throws JSONException {
        // Walks the whole subtree below the tapped category. optJSONArray returns null when an
        // entry has no "children" array, and the null check ends that branch. Example: children
        // [A{children:[A1]}, B] removes A, A1 and B. Removing an id that was never picked does
        // nothing.
        for (int i = 0; children != null && i < children.length(); i++) {
            CategoriesModel.SELECTED_CHILD_CATEGORIES.remove(children.getJSONObject(i).getString("id"));
            deselectChildren(children.getJSONObject(i).optJSONArray("children"));
        }
    }

    // expandable list interactions
    private void handleExpandableList(ExpandableListView listView, final JSONArray items, final ChildrenAdapter adapter) {
        // group click
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Group rows are the second level. A group with no children is a leaf, and tapping it
            // toggles its own pick. A group that has children makes no change here; its picks
            // happen in onChildClick.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                try {
                    // Here, items is the children array of the tapped grid category, so
                    // groupPosition indexes that second level.
                    final JSONObject selectedCategory = items.getJSONObject(groupPosition);
                    JSONArray children = selectedCategory.getJSONArray("children");
                    // if no further categories exists
                    if (children.length() <= 0) {
                        // remove from selected list if already selected
                        if (CategoriesModel.SELECTED_CHILD_CATEGORIES.has(selectedCategory.getString("id"))) {
                            CategoriesModel.SELECTED_CHILD_CATEGORIES.remove(selectedCategory.getString("id"));
                            // The decrement mirrors the increment. Example: a leaf picked in an
                            // earlier panel and unpicked after this panel reset the count to 0
                            // leaves selected_child at -1, so Done keeps the parent.
                            selected_child--;
                        }
                        else {
                            // add to selected categories list
                            selected_child++;
                            CategoriesModel.SELECTED_CHILD_CATEGORIES.put(selectedCategory.getString("id"), selectedCategory);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning false leaves the click unconsumed, so the list still expands or
                // collapses the group.
                return false;
            }
        });

        // category (child) click listener
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    // groupPosition and childPosition address items[group].children[child], the
                    // third level of the tree.
                    JSONArray children = items.getJSONObject(groupPosition).getJSONArray("children");
                    final JSONObject child = children.getJSONObject(childPosition);
                    // getting children of clicked category
                    final JSONArray children2 = child.getJSONArray("children");
                    // if children exists
                    if (children2.length() > 0) {

                        //  Instantiate an AlertDialog.Builder with its constructor
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        //  Get the layout inflater
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        // A fourth level is shown as a dialog with one checkbox per entry of
                        // children2, each labelled with its name. Checkbox k is built from entry
                        // k, but Done matches entries by label rather than by index.
                        View customView = inflater.inflate(R.layout.list_level_3, null);
                        final LinearLayout checkbox_holder = customView.findViewById(R.id.checkbox_holder);

//                        checkBox adding
//                        Creating checkboxes dynamically
                        for (int k = 0; k < children2.length(); k++) {
                            JSONObject child2 = children2.getJSONObject(k);
                            CheckBox checkBox = new CheckBox(getActivity());
                            checkBox.setText(child2.getString("name"));
                            checkbox_holder.addView(checkBox);
                        }

                        //  Inflate and set the layout for the dialog
                        //  Pass null as the parent view because its going in the dialog layout
                        builder.setView(customView);
                        builder.create();
                        // show() both creates and displays the dialog; the returned dialog is kept
                        // so Done can dismiss it.
                        final AlertDialog alertDialog = builder.show();

//                        done button functionality
                        final Button done_button = customView.findViewById(R.id.done_button);
                        done_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only checked boxes have an effect. Each checked box toggles
                                // every entry whose name equals its label, ignoring case, so
                                // checking a box for an entry that is already picked removes it.
                                // Boxes left unchecked change nothing.
                                final int childcount = checkbox_holder.getChildCount();

//                                Getting checkboxes checked
                                for (int i = 0; i < childcount; i++) {

//                                    current Check Box
                                    final CheckBox checkBox = (CheckBox)checkbox_holder.getChildAt(i);

                                    if (checkBox.isChecked()) {
//                                        means it is checked so we need to select the respective child
                                        for (int l = 0; l < children2.length(); l++) {
                                            try {

//                                                current child
                                                final JSONObject child2l = children2.getJSONObject(l);
                                                // Example: entries named "Flu" and "flu" would both
                                                // be toggled by one checked box labelled "Flu".
                                                if (child2l.getString("name").equalsIgnoreCase(checkBox.getText().toString())) {

                                                    // remove from selected list if already selected
                                                    if (CategoriesModel.SELECTED_CHILD_CATEGORIES.has(child2l.getString("id"))) {
                                                        CategoriesModel.SELECTED_CHILD_CATEGORIES.remove(child2l.getString("id"));
                                                        selected_child--;
                                                    }
                                                    else {
                                                        // add to selected categories list
                                                        CategoriesModel.SELECTED_CHILD_CATEGORIES.put(child2l.getString("id"), child2l);
                                                        selected_child++;
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
//                                closing alert dialog
                                alertDialog.dismiss();
                            }
                        });
                    }
                    else {
                        // remove from selected list if already selected
                        if (CategoriesModel.SELECTED_CHILD_CATEGORIES.has(child.getString("id"))) {
                            // A third-level entry with no children toggles directly, with the same
                            // counter bookkeeping as a leaf group.
                            CategoriesModel.SELECTED_CHILD_CATEGORIES.remove(child.getString("id"));
                            selected_child--;
                        }
                        else {
                            // add to selected categories list
                            CategoriesModel.SELECTED_CHILD_CATEGORIES.put(child.getString("id"), child);
                            selected_child++;
                        }
                    }
                    // Refreshes the rows after the pick has changed.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The click is left unconsumed so the list keeps its default handling.
                return false;
            }
        });
    }

    // default lines of code
    public void onButtonPressed(Uri uri) {
        // Does nothing between onDetach and the next onAttach, because mListener is null then.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface; otherwise attaching fails with a RuntimeException
        // that names the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // method to send the message to the selected categories
    private void sendMessage(String message) {
        // send message api
        JSONObject data = new JSONObject();
        // Parent ids come first, parsed from their string form, and then child ids, read with
        // getInt. For example, SELECTED_CATEGORIES {"4":{"id":"4"}} and SELECTED_CHILD_CATEGORIES
        // {"12":{"id":12}} give categoryids [4,12]. An entry that fails to read is logged and
        // skipped, and the loop goes on.
        JSONArray catIdsArray = new JSONArray();
        Iterator<String> keys = CategoriesModel.SELECTED_CATEGORIES.keys();
        while (keys.hasNext()){
            try {
                catIdsArray.put(Integer.parseInt(CategoriesModel.SELECTED_CATEGORIES.getJSONObject(keys.next()).getString("id")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sub-categories picked in the children panel are sent too.
        Iterator<String> childKeys = CategoriesModel.SELECTED_CHILD_CATEGORIES.keys();
        while (childKeys.hasNext()){
            try {
                catIdsArray.put(CategoriesModel.SELECTED_CHILD_CATEGORIES.getJSONObject(childKeys.next()).getInt("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The query string carries the company name plus the email and vercode stored in the
        // shared preferences under those keys, each encoded.
        final String url = getResources().getString(R.string.server_address)+getResources().getString(R.string.server_port_new)+getResources().getString(R.string.so_services) + WebServiceUrls.sendNotifications()+"company="
                +Uri.encode(getResources().getString(R.string.company_name))+"&email="+ Uri.encode(sharedPreferences.getString("email", ""))+ "&vercode="+Uri.encode(sharedPreferences.getString("vercode", ""));
        try {
            // The request body has the form {"categoryids":[...],"message":"..."}. The message is
            // sent exactly as typed, and an empty message is sent too.
            data.put("categoryids", catIdsArray);
            data.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a successful result is acted on. The VolleyError argument is not examined in this
        // callback.
        connectionsModel.POST(data, new ConnectionsModel.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result, VolleyError error) {
                try {
                    // A null result, or success false, shows nothing. The activity finishes only
                    // after a confirmed success, and only if the user has not already left it.
                    if (result != null && result.getBoolean("success") && isAdded()) {
                        Toast.makeText(getActivity(), "Message has been delivered successfully", Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, url);
    }

    /**
     * Hosts implement this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
