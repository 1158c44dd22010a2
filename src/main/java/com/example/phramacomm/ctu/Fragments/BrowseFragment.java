/*
 * Builds the category browse screen: an auto-advancing header banner above a grid of categories
 * from CategoriesModel.CATEGORY_ARRAY, laid out according to AppStyleModel.app_style. onCreateView
 * finds the views and calls buildTiles, which sets up the banner, the grid adapter and tap
 * handling. For style "C", buildTiles also replaces the grid with one article pager per category.
 * The banner is driven by pagerHandler: each scroll reposts one delayed step, and onDestroyView
 * clears anything still pending. Tapping a tile records SELECTED_CATEGORY and hands the position
 * to OpenCategory.openCategoryGlobal.
 */
package com.example.phramacomm.ctu.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.example.phramacomm.ctu.Adapters.HeaderImageAdapter;
import com.example.phramacomm.ctu.Adapters.TileAdapter;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.Category.OpenCategory;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BrowseFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BrowseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BrowseFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View view;
    /**
     * True only for the first buildTiles call on this instance. That call schedules one grid
     * redraw after 2000 ms and then sets the flag to false.
     */
    private Boolean refreshView=true;

    private OnFragmentInteractionListener mListener;

    private BrowseFragment browseFragment;

    public BrowseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BrowseFragment.
     */
    public static BrowseFragment newInstance(String param1, String param2) {
        BrowseFragment fragment = new BrowseFragment();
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

    //    fragment widgets
    AVLoadingIndicatorView indicatorView;
    /**
     * Shows the categories unless style "C" hides it in favour of the per-category pagers.
     */
    private GridView gridView;
    private ViewPager header_pager;

    //    shared preferences
    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        browseFragment = this;
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_browse, container, false);
        indicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        header_pager = (ViewPager) view.findViewById(R.id.header_images);
        // Passed on to openCategoryGlobal each time a tile is tapped.
        sharedPreferences = getActivity().getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        buildTiles();
        return view;
    }

    // default lines of code
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending banner step, so no queued runnable moves header_pager after the view
        // is gone. pagerHandler is never null here because onCreateView always calls buildTiles.
        pagerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
//    important variables for tiles

    Handler pagerHandler;
    /**
     * The TypedArrays are kept as fields for the adapter. imgs.length() is the banner count used
     * for wrap-around.
     */
    private TypedArray imgs;
    private TypedArray links;
    /**
     * The last position reported by onPageScrolled. It starts at 0 for the first scheduled step.
     */
    private int currentItem = 0;
    public void buildTiles()
    {
        pagerHandler = new Handler();
        // A company name containing "IAMEmerge" selects the second image set; the links array is
        // the same in both cases.
        if (WebServiceUrls.getCompanyName().contains("IAMEmerge")) {
            imgs = getResources().obtainTypedArray(R.array.header_images_2);
        }
        else {
            imgs = getResources().obtainTypedArray(R.array.header_images);
        }
        links = getResources().obtainTypedArray(R.array.header_links);
        HeaderImageAdapter adapter = new HeaderImageAdapter(getActivity(), imgs, links);
        header_pager.setAdapter(adapter);
        header_pager.setOffscreenPageLimit(10);
        header_pager.setClipToPadding(false);
        header_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during drags and programmatic moves. Each call
                // restarts the timer through changeBanner, so the banner only advances after
                // PAGER_INTERVAL with no scrolling.
                currentItem = position;
                changeBanner(position, header_pager,
                        imgs.length());

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the first auto-advance, since no scroll event has happened yet.
        changeBanner(currentItem, header_pager, imgs.length());
        final TileAdapter adapter1 = new TileAdapter(getActivity(), CategoriesModel.CATEGORY_ARRAY, indicatorView, gridView);
        gridView.setAdapter(adapter1);
        // The loading indicator is hidden as soon as the adapter is attached.
        indicatorView.setVisibility(View.GONE);
        handleGridClick();

        if (getResources().getString(R.string.company_name).contains("Bellville")) {
            gridView.setBackgroundColor(Color.parseColor("#ab0334"));
        }
        gridView.setAdapter(adapter1);
//        on click category
        handleGridClick();
        // Style "A" gives a single column and style "C" builds the per-category pagers. Any other
        // value, including null, hides the activity's scroll view and leaves the grid as it is.
        if (AppStyleModel.app_style != null && AppStyleModel.app_style.equalsIgnoreCase("A")) {
            gridView.setNumColumns(1);
        }
        else if (AppStyleModel.app_style != null && AppStyleModel.app_style.equalsIgnoreCase("C")) {
            buildPagers();
        }
        else {
            ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.scrollView);
            scrollView.setVisibility(View.GONE);
        }

        if (refreshView)
        {
            refreshView = false;
//        refresh Views
            final Handler handler = new Handler();
            // A single delayed redraw of the grid, scheduled 2000 ms after the first build.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.invalidateViews();
                }
            }, 2000);
        }
    }

    private void handleGridClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // If the lookup throws, category_item stays null. SELECTED_CATEGORY is then set to
                // null, and the category is still opened by its position.
                JSONObject category_item = null;
                try {
                    category_item = CategoriesModel.CATEGORY_ARRAY.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CategoriesModel.SELECTED_CATEGORY = category_item;
                openCategory(category_item, position);
            }
        });
    }

    /**
     * Makes buildPagers run only once per fragment instance, so a later buildTiles call does not
     * add duplicate pagers to layout_holder.
     */
    boolean buildPager = true;
//        for C model
    public void buildPagers()
    {
        if (buildPager)
        {
            buildPager = false;
            // The grid is hidden and the activity's layout_holder is shown in its place.
            gridView.setVisibility(View.GONE);
            LinearLayout mainLayout = (LinearLayout) getActivity().findViewById(R.id.layout_holder);
            mainLayout.setVisibility(View.VISIBLE);
            Point point = FrameworkActivity.screenSize(getActivity());
            // Each category pager is one third of the screen height; for example, a screen 1920 px
            // tall gives 640 px.
            int height = point.y / 3;
            for (int i=0; i<CategoriesModel.CATEGORY_ARRAY.length(); i++)
            {
                try {
                    View pager_view = getActivity().getLayoutInflater().inflate(R.layout.cat_view_pager, null);
                    ViewPager viewPager = (ViewPager) pager_view.findViewById(R.id.pager);
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    pager_view.setLayoutParams(layoutParams);
                    JSONObject category = CategoriesModel.CATEGORY_ARRAY.getJSONObject(i);
                    // Each category gets its own ArticleListModel, which fills that category's
                    // pager and is given the index i. The callback does nothing.
                    ArticleListModel articleListModel = new ArticleListModel(getActivity(), (AVLoadingIndicatorView) getActivity().findViewById(R.id.progress_bar), category);
                    articleListModel.getArticlesForCategory(viewPager, i, new ArticleListModel.VolleyCallback() {
                        @Override
                        public void onSuccess(String result, VolleyError error) {

                        }
                    });
                    mainLayout.addView(pager_view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //    open a category from grid view
    private void openCategory(JSONObject category_item, int i) {
        // Only the position is used; category_item is not forwarded, and the last argument is
        // null.
        OpenCategory.openCategoryGlobal(getActivity(), i, sharedPreferences, indicatorView, null);
    }

    //    method to change the sliding banner
    private void changeBanner(final int currentItem, final ViewPager viewPager, final int bannerCount) {
        // Clearing first keeps at most one step queued. After PAGER_INTERVAL the pager moves to
        // the next item and wraps from the last to the first. With bannerCount 4, item 1 goes to 2
        // and item 3 goes to 0.
        pagerHandler.removeCallbacksAndMessages(null);
        pagerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int nextItem = currentItem+1;
                if (currentItem == (bannerCount-1))
                    nextItem = 0;
                header_pager.setCurrentItem(nextItem);
            }
        }, FrameworkActivity.PAGER_INTERVAL);
    }
}
