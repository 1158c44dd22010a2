/*
 * Routes a tapped menu category to the screen that should open for it. openCategoryGlobal resolves
 * the category, by position from the shared CategoriesModel.CATEGORY_ARRAY when none is passed,
 * then picks a destination from the category name and the app name resource: a web page,
 * registration, camera, notifications, a child-category list, or openCategory for a leaf category.
 * openCategory either opens the shop page or fetches the category's articles and opens a detail or
 * list screen depending on how many come back.
 */
package com.example.phramacomm.ctu.Utilities.Category;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.volley.VolleyError;
import com.example.phramacomm.ctu.Activities.CameraActivity;
import com.example.phramacomm.ctu.Activities.ChildCategoryActivity;
import com.example.phramacomm.ctu.Activities.NotificationsActivity;
import com.example.phramacomm.ctu.Activities.RegistrationActivity;
import com.example.phramacomm.ctu.Activities.WebViewerActivity;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.ItemListActivity;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenCategory {


    /**
     * pos is read only when category_item is null; mPrefs is read only by the Register branch, and
     * progress_bar is only handed on to openCategory.
     */
    public static void openCategoryGlobal(Activity mActivity, int pos,
                                          SharedPreferences mPrefs,
                                          AVLoadingIndicatorView progress_bar,
                                          JSONObject category_item){
        // Only the looked-up item is written to SELECTED_CATEGORY; the name checks below read
        // SELECTED_CATEGORY, so with a non-null item passed in they test whatever that field
        // already holds, while the children lookup uses category_item.
        if(category_item == null) {
            try {
                category_item = CategoriesModel.CATEGORY_ARRAY.getJSONObject(pos);
            } catch (JSONException e) {
                // A failed lookup, such as pos past the end of the array, is only printed and
                // category_item keeps its null value.
                e.printStackTrace();
            }
            CategoriesModel.SELECTED_CATEGORY = category_item;
        }

        try {
            // Branches are tested top to bottom and the first match wins; each name test compares
            // the whole name ignoring case, and this first test does not look at the app name at
            // all.
            if (CategoriesModel.SELECTED_CATEGORY.getString("name").equalsIgnoreCase("GloCell")) {
                Intent glocell = new Intent(mActivity, WebViewerActivity.class);
                glocell.putExtra(FrameworkActivity.URL, "http://www.portal-a.example");
                mActivity.startActivity(glocell);
            }else if(CategoriesModel.SELECTED_CATEGORY.getString("name").equalsIgnoreCase("FAQ") &&
                    mActivity.getResources().getString(R.string.app_name).equalsIgnoreCase("GloCell CEMS")){
                // Reached only when the app name resource equals the one tested; under any other
                // app name a category called FAQ falls through to the generic handling further
                // down.
                Intent faq = new Intent(mActivity, WebViewerActivity.class);
                faq.putExtra(FrameworkActivity.URL, "http://www.portal-a.example/faq2");
                mActivity.startActivity(faq);
            }else if(CategoriesModel.SELECTED_CATEGORY.getString("name").equalsIgnoreCase("CEMS Portal") &&
                    mActivity.getResources().getString(R.string.app_name).equalsIgnoreCase("GloCell CEMS")){
                Intent cems = new Intent(mActivity, WebViewerActivity.class);
                cems.putExtra(FrameworkActivity.URL, "https://login.portal-a.example/portal/app/login");
                mActivity.startActivity(cems);
            }else if(CategoriesModel.SELECTED_CATEGORY.getString("name").equalsIgnoreCase("Collaborate") &&
                    mActivity.getResources().getString(R.string.app_name).equalsIgnoreCase("GloCell CEMS")){
                // Collaborate opens a different page for each of the two app names tested, this
                // one and the branch below; under any other app name it reaches the generic
                // handling.
                Intent collaborate = new Intent(mActivity, WebViewerActivity.class);
                collaborate.putExtra(FrameworkActivity.URL, "http://www.collab-b.example/portal-a/");
                mActivity.startActivity(collaborate);
            }else if(CategoriesModel.SELECTED_CATEGORY.getString("name").equalsIgnoreCase("Leads") &&
                    mActivity.getResources().getString(R.string.app_name).equalsIgnoreCase("GloCell CEMS")){
                // Nothing is opened for Leads
            }else if(CategoriesModel.SELECTED_CATEGORY.getString("name").equalsIgnoreCase("Collaborate") &&
                    mActivity.getResources().getString(R.string.app_name).equalsIgnoreCase("ITMonkey")){
                Intent cdf = new Intent(mActivity, WebViewerActivity.class);
                cdf.putExtra(FrameworkActivity.URL, "http://www.collab-b.example/cdf/");
                mActivity.startActivity(cdf);
            }else if(CategoriesModel.SELECTED_CATEGORY.getString("name").equalsIgnoreCase("Register") &&
                mActivity.getResources().getString(R.string.app_name).equalsIgnoreCase("ITMonkey")){
                // Tapping Leads under the first app name matches the empty branch above, so no
                // screen opens for it.
                Intent register = new Intent(mActivity, RegistrationActivity.class);
                // The stored email defaults to "na", which has no "@", so a missing email gives
                // update "no" and a stored value like "a@b" gives "yes".
                if(!mPrefs.getString("email", "na").contains("@")) {
                    register.putExtra("update", "no");
                }else{
                    register.putExtra("update", "yes");
                }
                mActivity.startActivity(register);

            }  else if(!CategoriesModel.SELECTED_CATEGORY.getString("name").equalsIgnoreCase("Aankondigings") &&
                    !CategoriesModel.SELECTED_CATEGORY.getString("name").equalsIgnoreCase("Notifications") ){
                // Any category that matched nothing above and is not one of the two notification
                // names lands here; the camera test is a substring match on the lowercased name,
                // so "Take Camera Photo" opens CameraActivity.
                if (CategoriesModel.SELECTED_CATEGORY.getString("name").toLowerCase().
                        contains("camera")) {
                    Intent camera_intent = new Intent(mActivity, CameraActivity.class);
                    mActivity.startActivity(camera_intent);
                } else {
                    JSONArray child_cats = null;
                    try {
                        // getJSONArray throws when "children" is missing or not an array; the
                        // catch below only prints it, so nothing opens in that case.
                        child_cats = category_item.getJSONArray("children");

                        if (child_cats.length() > 0) {    // If parent menu has children
                            Intent cat_intent = new Intent(mActivity, ChildCategoryActivity.class);
                            // Both the category and its children travel as JSON text in string
                            // extras.
                            cat_intent.putExtra("selected_cat", category_item.toString());
                            cat_intent.putExtra("children", child_cats.toString());
                            mActivity.startActivity(cat_intent);
                        } else {
                            // An empty children array marks a leaf category, whose articles are
                            // then loaded.
                            openCategory(category_item, mActivity, progress_bar);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else{
                // Reached only when the name equals one of the two notification names, ignoring
                // case, since no earlier branch matches those names.
                Intent i = new Intent(mActivity, NotificationsActivity.class);
                mActivity.startActivity(i);
            }

        } catch (JSONException e) {
            // getString throws when the selected category has no "name" key; the exception is only
            // printed and no screen opens.
            e.printStackTrace();
        }
    }

    /*
     * Called after a resolvable menu item has been clicked
     */
    private static void openCategory(JSONObject category_item, final Activity mActivity,
                                     AVLoadingIndicatorView progressBar){

        try {
            // A category named Shop1, ignoring case, skips the article request and shows the shop
            // page.
            if (category_item.getString("name").equalsIgnoreCase("Shop1")) {
                Intent shop = new Intent(mActivity, WebViewerActivity.class);
                // This extra uses the literal key "URL" rather than FrameworkActivity.URL as the
                // other web pages do.
                shop.putExtra("URL", WebServiceUrls.SHOP_URL);
                mActivity.startActivity(shop);
            } else {
                // The bar is null-checked, so callers may pass null; the same bar is given to
                // ArticleListModel.
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                final ArticleListModel articleListModel = new ArticleListModel(mActivity,
                        progressBar, category_item);
                // Final copy so the anonymous callback can read the category id.
                final JSONObject category_item1 = category_item;
                articleListModel.getArticlesForCategory(new ArticleListModel.VolleyCallback() {
                    @Override
                    public void onSuccess(String result, VolleyError error) {

                        try {
                            JSONObject json = new JSONObject(result);
                            json = json.getJSONObject("data");
                            // Articles are keyed by category id inside "data"; for id "12" and a
                            // result {"data":{"12":[...]}} the array under "12" replaces the
                            // shared ARTICLE_LIST.
                            ArticleListModel.ARTICLE_LIST = json.getJSONArray(category_item1.getString("id"));
                            // Exactly one article opens its detail screen directly; zero or
                            // several open the list screen.
                            if (ArticleListModel.ARTICLE_LIST.length() == 1) {
                                JSONObject article_item = ArticleListModel.ARTICLE_LIST.getJSONObject(0);
                                Intent item_detail = new Intent(mActivity,
                                        ItemDetailActivity.class);
                                // The same article id is sent under two keys, "item_id" and
                                // FrameworkActivity.ARTICLE_ID.
                                item_detail.putExtra("item_id", article_item.getString("id"));
                                item_detail.putExtra(FrameworkActivity.ARTICLE_ID, article_item.getString("id"));
                                mActivity.startActivity(item_detail);
                            } else {
                                Intent article_list = new Intent(mActivity, ItemListActivity.class);     // No children for this menu item
                                mActivity.startActivity(article_list);
                            }
                        } catch (JSONException e) {
                            // A result that is not JSON or lacks "data" or the id key is only
                            // printed; ARTICLE_LIST then keeps its earlier value and nothing
                            // opens.
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
