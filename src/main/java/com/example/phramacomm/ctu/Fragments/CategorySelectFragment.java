/*
 * Lets the user pick product categories from a grid, with sub-categories chosen in an overlay list
 * and a third level in a checkbox dialog, and saves the picks to shared preferences. Picks live in
 * the static JSON objects of CategoriesModel: SELECTION_BOOLS holds each grid tile's on/off flag
 * by position, SELECTED_CATEGORIES holds top-level categories by id, and SELECTED_CHILD_CATEGORIES
 * holds lower-level picks by id. onCreateView wires the buttons and asks the model for categories;
 * buildViews then installs the grid and its click handling, and handleExpandableList adds the
 * overlay's handlers. The done buttons turn both id maps into "id|name" string sets, and the skip
 * button wipes the stored sets and all three maps.
 */
package com.example.phramacomm.ctu.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Activities.PreferencesActivity;
import com.example.phramacomm.ctu.Adapters.ChildrenAdapter;
import com.example.phramacomm.ctu.Adapters.TileAdapterIntro;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorySelectFragment extends Fragment {

    /**
     * Bundle keys used by newInstance to store the two arguments and by onCreate to read them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private GridView gridView;
    private Button done_button;
    /**
     * Set in onCreateView; the skip dialog writes through it, while setCategoriesInPreferences
     * looks the preferences up again for itself.
     */
    SharedPreferences sharedPreferences;
    private String mParam1;
    private String mParam2;
    /**
     * Net count of child picks made while the current overlay is open: each add raises it by one
     * and each removal lowers it by one. The grid handler resets it and the overlay's done button
     * reads it.
     */
    private int selected_child = 0;
    /**
     * Root layout that the sub-category overlay is added to and removed from.
     */
    private RelativeLayout relative_layout;
    private Button skip;

    private OnFragmentInteractionListener mListener;

    public CategorySelectFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument bundle so the framework can re-create the fragment with
     * the same values through the empty constructor.
     */
    public static CategorySelectFragment newInstance(String param1, String param2) {
        CategorySelectFragment fragment = new CategorySelectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor and not
        // through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Root of the inflated layout, kept as a field so it outlives onCreateView.
     */
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category_select, container, false);
        // Same preferences file that setCategoriesInPreferences writes, so clearing here and
        // saving there act on the same keys.
        sharedPreferences = getActivity().getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        relative_layout = (RelativeLayout) view.findViewById(R.id.relative_layout);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        TextView headerText = (TextView)view.findViewById(R.id.header);
        skip = (Button)view.findViewById(R.id.skip_button);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Clear favourites")
                        .setMessage("Are you sure you want to clear your current favourites selection?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            // Passing null to putStringSet removes the key, and commit writes
                            // synchronously before the activity is finished below.
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete
                                sharedPreferences.edit().putStringSet("categories", null).putStringSet("categories_names", null).commit();
                                // New empty objects replace the three static selections, so no
                                // tile flag or picked id survives the reset.
                                CategoriesModel.SELECTED_CATEGORIES = new JSONObject();
                                CategoriesModel.SELECTED_CHILD_CATEGORIES = new JSONObject(); //Remove any previous stored categories
                                CategoriesModel.SELECTION_BOOLS = new JSONObject(); //Remove any previous stored boolean values
                                LandingActivity.LANDING_ACTIVITY.buildTiles();
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        done_button = (Button) view.findViewById(R.id.done_button);
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first, so the landing screen started next can already read the new sets;
                // if nothing was picked, the save step writes nothing and any earlier sets stay.
                setCategoriesInPreferences();
                if(PreferencesActivity.isEditing){ // Set the categories and go back to landing activity
                    Intent in = new Intent(getActivity(), LandingActivity.class);
                    // The two flags are distinct bits, so adding them equals OR-ing them;
                    // CLEAR_TOP removes any activities stacked above an existing LandingActivity.
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                    getActivity().finish();
                }else{ //First time launch
                    Intent in = new Intent(getActivity(), LandingActivity.class);
                    startActivity(in);
                    getActivity().finish();
                }
            }
        });

        // When the company_name resource contains any of these five strings, the header and both
        // buttons get the fixed replacement texts below instead of the layout's texts.
        if(getResources().getString(R.string.company_name).contains("Affies")||
                getResources().getString(R.string.company_name).contains("Bellville") ||
                getResources().getString(R.string.company_name).contains("Paarl") ||
                getResources().getString(R.string.company_name).contains("Waterkloof")||
                getResources().getString(R.string.company_name).contains("Centurion")){

            headerText.setText("Kies kategorieë waarin jy belangstel");
            done_button.setText("KLAAR");
            skip.setText("Verwyder huidige voorkeure");
        }
        // In editing mode the header and done button are restyled and the clear button becomes
        // visible; on first launch the clear button keeps the visibility set in the layout.
        if(PreferencesActivity.isEditing){ // Go into editing mode
            TextView header = (TextView) view.findViewById(R.id.header);
            header.setTextColor(Color.parseColor("#6b6b6b"));
            done_button.setBackgroundColor(getActivity().getResources().getColor(R.color.checkout_button));
            done_button.setTextColor(Color.parseColor("#ffffff"));
            done_button.setBackgroundColor(Color.parseColor("#000000"));
            skip.setVisibility(View.VISIBLE);
        }
        getCategories();
        return view;
    }

    /**
     * The model is handed this fragment so it can deliver the fetched category array, which
     * buildViews takes.
     */
    private void getCategories() {
        CategoriesModel categoriesModel = new CategoriesModel(null);
        categoriesModel.getCategoriesIntro(this);
    }

    /**
     * Takes the top-level category array, each entry an object with "id", "name" and a "children"
     * array. Tile clicks toggle a category and, where it has children, open the sub-category
     * overlay.
     */
    public void buildViews(final JSONArray items) {
        // Each call starts a fresh selection, as the model has just set every tile's flag to false.
        CategoriesModel.SELECTED_CATEGORIES = new JSONObject();
        CategoriesModel.SELECTED_CHILD_CATEGORIES = new JSONObject();

        // The adapter receives the same array and the grid, so tile positions match indexes into
        // items.
        final TileAdapterIntro adapterIntro = new TileAdapterIntro(getActivity(), items, gridView);
        gridView.setAdapter(adapterIntro);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                try {
                    // Flags are keyed by the tile position as a string; if no flag exists for a
                    // position, getBoolean throws, the catch below prints it and nothing changes.
                    boolean selected = CategoriesModel.SELECTION_BOOLS.getBoolean(String.valueOf(position));
                    final JSONObject selectedCategory = items.getJSONObject(position);
                    // getJSONArray throws when a category has no "children" key, so every item
                    // must carry one, even if it is empty.
                    final JSONArray children = selectedCategory.getJSONArray("children");
                    if (selected) { //Selected already. Deselect it
                        CategoriesModel.SELECTION_BOOLS.put(String.valueOf(position), false);
                        CategoriesModel.SELECTED_CATEGORIES.remove(selectedCategory.getString("id")); //Id of category
                        // Only the child map is touched here; selected_child keeps its value.
                        deselectChildren(children); //Its sub categories go with it
                    } else {
                        CategoriesModel.SELECTION_BOOLS.put(String.valueOf(position), true);
                        if (children.length() > 0) { //Category has sub categories. Show them
                            // Reset so the done check below counts only picks from this overlay,
                            // for example two adds and one removal leave it at 1.
                            selected_child = 0; //Counts the picks made in this overlay

                            final View view1 = getActivity().getLayoutInflater().inflate(R.layout.children_select_view, null);
                            ExpandableListView listView = (ExpandableListView) view1.findViewById(R.id.list_view);
                            final ChildrenAdapter adapter = new ChildrenAdapter(getActivity(), children);
                            listView.setAdapter(adapter);
                            relative_layout.addView(view1);
                            ImageView close = (ImageView) view1.findViewById(R.id.close_button);
                            // Closing only removes the overlay; the parent stays in
                            // SELECTED_CATEGORIES and its tile flag stays true.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    relative_layout.removeView(view1);
                                }
                            });
                            Button done_button = (Button) view1.findViewById(R.id.done_button);
                            done_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    relative_layout.removeView(view1);
                                    // selected_child counts the picks made in this overlay, so
                                    // the parent is removed only when some were made.
                                    if (selected_child > 0) {
                                        try {
                                            // Once any child pick remains, only the children are
                                            // saved and the parent is dropped, for example picks 1
                                            // → parent removed, picks 0 → parent kept.
                                            CategoriesModel.SELECTED_CATEGORIES.remove(selectedCategory.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    setCategoriesInPreferences(); //Save selected items
                                }
                            });

                            // Listeners are attached before the parent is stored; the parent goes
                            // in right away so it is saved even if no child is ever picked.
                            handleExpandableList(listView, children, adapter); //Selection of children in expandable list
                            CategoriesModel.SELECTED_CATEGORIES.put(selectedCategory.getString("id"), selectedCategory);

                        }else{
                            CategoriesModel.SELECTED_CATEGORIES.put(selectedCategory.getString("id"), selectedCategory);
                        }
                    }
                    // Redraws the tiles so the changed SELECTION_BOOLS flags show.
                    adapterIntro.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each entry becomes "id|name" in "categories" and just the name in "categories_names", for
     * example id 12 and name Vitamins give "12|Vitamins" and "Vitamins". Top-level picks are
     * listed first, then child picks.
     */
    private void setCategoriesInPreferences(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        ArrayList<String> categories = new ArrayList<>();
        ArrayList<String> categories_names = new ArrayList<>();
        Iterator<String> iterator = CategoriesModel.SELECTED_CATEGORIES.keys();
        while (iterator.hasNext()){ //Iterate categories
            String key = iterator.next();
            try {
                // Values are the category objects stored by id, so a value that is not an object
                // or lacks "id" or "name" is skipped with a printed trace.
                JSONObject item = CategoriesModel.SELECTED_CATEGORIES.getJSONObject(key);
                categories.add(item.getString("id")+"|"+item.getString("name"));
                categories_names.add(item.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Iterator<String> i = CategoriesModel.SELECTED_CHILD_CATEGORIES.keys();
        while (i.hasNext()){ //Add children also
            String key = i.next();
            try {
                JSONObject item = CategoriesModel.SELECTED_CHILD_CATEGORIES.getJSONObject(key);
                categories.add(item.getString("id")+"|"+item.getString("name"));
                categories_names.add(item.getString("name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both sets are written only when something is picked; an empty selection leaves whatever
        // sets were stored before.
        if(categories.size()>0) {
            // Hash sets drop duplicates and keep no order, so two picks with the same name give
            // one entry in the names set.
            Set<String> list = new HashSet<>();
            list.addAll(categories);
            sharedPreferences.edit().putStringSet("categories", list).apply();

            Set<String> list2 = new HashSet<>();
            list2.addAll(categories_names);
            sharedPreferences.edit().putStringSet("categories_names",list2).apply();
        }

    }
    /**
     * Recurses into each child's own "children"; optJSONArray gives null for a missing key, and
     * the loop condition then ends that branch.
     */
    private void deselectChildren(JSONArray children) throws JSONException { //Removes the picks made under a category, at every level
        for (int i = 0; children != null && i < children.length(); i++) {
            CategoriesModel.SELECTED_CHILD_CATEGORIES.remove(children.getJSONObject(i).getString("id"));
            deselectChildren(children.getJSONObject(i).optJSONArray("children"));
        }
    }
    /**
     * Wires the overlay's list. Group rows without children toggle themselves, child rows toggle
     * themselves or open a checkbox dialog for their own children, and every toggle updates
     * selected_child.
     */
    private void handleExpandableList(ExpandableListView listView, final JSONArray items, final ChildrenAdapter adapter) {

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() { //Category
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                try {
                    JSONObject selectedCategory = items.getJSONObject(groupPosition);
                    JSONArray children = selectedCategory.getJSONArray("children");
                    // Only leaf groups are picked; groups with children just expand or collapse.
                    if (children.length() <= 0) { //Handle selection

                        if (CategoriesModel.SELECTED_CHILD_CATEGORIES.has(selectedCategory.getString("id"))) {
                            CategoriesModel.SELECTED_CHILD_CATEGORIES.remove(selectedCategory.getString("id"));
                            selected_child--;
                        } else {
                            selected_child++;
                            CategoriesModel.SELECTED_CHILD_CATEGORIES.put(selectedCategory.getString("id"), selectedCategory);
                        }
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning false leaves the list's default expand and collapse handling in place.
                return false;
            }
        });

        // Listview Child Click Listener
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() { //Subcategory
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    final JSONArray children = items.getJSONObject(groupPosition).getJSONArray("children");
                    final JSONObject item = children.getJSONObject(childPosition);
                    // getJSONArray throws when a child has no "children" key; the catch below
                    // prints it and no pick is made.
                    final JSONArray children2 = item.getJSONArray("children");
                    if (children2.length() > 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                        View customView = layoutInflater.inflate(R.layout.list_level_3, null);
                        final LinearLayout checkbox_holder = (LinearLayout) customView.findViewById(R.id.checkbox_holder);

                        // One unchecked checkbox per third-level item, in array order, labelled
                        // with its name.
                        for(int k = 0;k<children2.length();k++){
                            JSONObject item2 = children2.getJSONObject(k);
                            CheckBox checkBox = new CheckBox(getActivity());
                            checkBox.setText(item2.getString("name"));
                            checkbox_holder.addView(checkBox);
                        }
                        builder.setView(customView);
                        builder.create();

                        final AlertDialog alertDialog = builder.show();

                        Button done_button = (Button) customView.findViewById(R.id.done_button);
                        done_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Boxes are matched to items by label, ignoring case. Every
                                // checked box toggles each item with that name, so checking an
                                // item that is already picked removes it. Unchecked boxes change
                                // nothing.
                                int childcount = checkbox_holder.getChildCount();
                                for (int i=0; i < childcount; i++){
                                    CheckBox checkBox = (CheckBox) checkbox_holder.getChildAt(i);
                                    if(checkBox.isChecked()){

                                        for(int l = 0;l<children2.length();l++){
                                            try {
                                                JSONObject item2 = children2.getJSONObject(l);
                                                if(item2.getString("name").equalsIgnoreCase(checkBox.getText().toString())){
                                                    if (CategoriesModel.SELECTED_CHILD_CATEGORIES.has(item2.getString("id"))) {
                                                        CategoriesModel.SELECTED_CHILD_CATEGORIES.remove(item2.getString("id"));
                                                        selected_child--;
                                                    } else {
                                                        CategoriesModel.SELECTED_CHILD_CATEGORIES.put(item2.getString("id"), item2);
                                                        selected_child++;
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // The dialog closes only through this button; its changes are not
                                // redrawn in the list here.
                                alertDialog.dismiss();
                            }
                        });

                    }else {

                        // Leaf child: toggles its own id in the child map and adjusts the count to
                        // match.
                        if (CategoriesModel.SELECTED_CHILD_CATEGORIES.has(item.getString("id"))) {
                            CategoriesModel.SELECTED_CHILD_CATEGORIES.remove(item.getString("id"));
                            selected_child--;
                        } else {
                            CategoriesModel.SELECTED_CHILD_CATEGORIES.put(item.getString("id"), item);
                            selected_child++;
                        }

                    }

                    // Redraws the list after a leaf toggle; for the dialog branch it runs as soon
                    // as the dialog is shown, before any box is checked.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning false leaves any default click handling in place.
                return false;
            }
        });

    }

    /**
     * Forwards the given URI to the host activity when one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface; attaching to any other context
        // throws at once.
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
        // Dropped on detach so the fragment holds no reference to an activity it has left.
        mListener = null;
    }


    /**
     * Callback that the host activity implements to receive URIs from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
