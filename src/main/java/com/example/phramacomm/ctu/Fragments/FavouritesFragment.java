/*
 * Shows, as one list, the articles of every category saved in the "categories" preference set.
 * onCreateView wires the row tap and starts getFavourites. getFavourites sorts the saved entries
 * by name and sends one ArticleListModel request per category. Each reply is parsed into its own
 * slot of categoryArticles and counts pending down. When the last reply is in, buildList joins the
 * slots into favourites, hides the progress bar and sets the adapter, so the tap handler can index
 * favourites by row position.
 */
package com.example.phramacomm.ctu.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.example.phramacomm.ctu.Adapters.ArticleListAdapterFavourites;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Lists the articles of the favourite categories saved in the "categories" preference set
 * (entries "id|name"), fetched category by category. Tapping one opens its detail.
 */
public class FavouritesFragment extends Fragment {

    private ListView list_view;
    private AVLoadingIndicatorView progress_bar;
    /**
     * One slot per sorted category entry, filled by that category's reply. Replies may arrive in
     * any order, but each lands at its own index, so the joined list keeps name order.
     */
    private JSONArray[] categoryArticles;
    /**
     * Starts empty so it is never null before the first build. It is replaced in buildList and is
     * the array the adapter shows.
     */
    private JSONArray favourites = new JSONArray();
    /**
     * Replies still outstanding. It is set to the number of categories before any request is sent,
     * so the count cannot reach zero early.
     */
    private int pending;

    public FavouritesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites, container, false);

        list_view = (ListView) view.findViewById(R.id.list_view);
        progress_bar = (AVLoadingIndicatorView) view.findViewById(R.id.progress_bar);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    JSONObject article = favourites.getJSONObject(position);
                    // Also kept as the selected article, which ItemDetailActivity falls back to
                    // when it is started without extras.
                    ArticleListModel.SELECTED_ARTICLE = article;
                    Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
                    intent.putExtra(FrameworkActivity.ARTICLE_ID, article.getString("id"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        getFavourites();
        return view;
    }

    /**
     * Requests the articles of every saved category. The list is built once all replies are in,
     * in the order of the category names.
     */
    private void getFavourites() {
        Set<String> set = getActivity().getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE)
                .getStringSet("categories", null);
        // With no saved categories, nothing is requested and the list never gets an adapter.
        if (set == null || set.isEmpty()) {
            progress_bar.setVisibility(View.GONE);
            return;
        }

        List<String> entries = new ArrayList<>(set);
        // Sorted by the text after the first "|", ignoring case. For example, "12|vitamins" and
        // "3|Analgesics" put Analgesics first, so the row order does not depend on the set's
        // iteration order.
        Collections.sort(entries, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.substring(a.indexOf("|") + 1).compareToIgnoreCase(b.substring(b.indexOf("|") + 1));
            }
        });

        categoryArticles = new JSONArray[entries.size()];
        pending = entries.size();
        progress_bar.setVisibility(View.VISIBLE);

        for (int i = 0; i < entries.size(); i++) {
            String entry = entries.get(i);
            final int index = i;
            final String catId = entry.substring(0, entry.indexOf("|"));
            final String catName = entry.substring(entry.indexOf("|") + 1);
            JSONObject category = new JSONObject();
            try {
                category.put("id", catId);
                category.put("name", catName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // No progress bar is passed, so the model leaves the fragment's bar alone. The bar is
            // hidden only once, in buildList.
            ArticleListModel articleListModel = new ArticleListModel(getActivity(), null, category);
            articleListModel.getArticlesForCategory(new ArticleListModel.VolleyCallback() {
                @Override
                public void onSuccess(String result, VolleyError error) {
                    // Reply: {"data":{"<catId>":[articles]}}. Each article is given its
                    // category's name for the row label.
                    categoryArticles[index] = new JSONArray();
                    try {
                        // A failed request arrives as "{}", which has no "data", so this lookup
                        // throws and is caught. The slot stays the empty array set just above, and
                        // that category adds no rows.
                        JSONArray articles = new JSONObject(result).getJSONObject("data").getJSONArray(catId);
                        for (int j = 0; j < articles.length(); j++) {
                            JSONObject article = articles.getJSONObject(j);
                            article.put("catName", catName);
                            categoryArticles[index].put(article);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Counted down on success and failure alike, so one failing category never
                    // holds back the list. Volley delivers replies on the main thread, so the
                    // count needs no locking.
                    pending--;
                    if (pending == 0) {
                        buildList();
                    }
                }
            });
        }
    }

    private void buildList() {
        favourites = new JSONArray();
        // Every slot is filled by now, because pending reaches zero only after each callback has
        // set its array.
        for (JSONArray articles : categoryArticles) {
            for (int j = 0; j < articles.length(); j++) {
                favourites.put(articles.opt(j));
            }
        }
        progress_bar.setVisibility(View.GONE);
        // A new adapter is made on each build over the current favourites array, the same one the
        // tap handler reads.
        list_view.setAdapter(new ArticleListAdapterFavourites(getActivity(), favourites));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
