/*
 * Adds an article to the app-wide cart array and merges repeats by product id.
 */
package com.example.phramacomm.ctu.Framwork;

import android.app.Activity;
import android.widget.Toast;

import com.example.phramacomm.ctu.Models.ShopModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts a product article into the shared cart (ShopModel.CART_ITEMS). A product already in the
 * cart gets its quantity raised by one instead of a second entry.
 */
public class AddToCart {

    public static void addToCart(Activity activity, String imageUrl, JSONObject article) {
        try {
            String productId = article.getString("id");

            // Linear search by the "productId" string. Adding id "42" twice leaves one entry with
            // quantity 2, changed in place inside the shared array.
            for (int i = 0; i < ShopModel.CART_ITEMS.length(); i++) {
                JSONObject cartItem = ShopModel.CART_ITEMS.getJSONObject(i);
                if (cartItem.getString("productId").equals(productId)) {
                    cartItem.put("quantity", cartItem.getInt("quantity") + 1);
                    return;
                }
            }

            // Every field is read before the entry is put, so an article lacking "title" or
            // "price" throws before anything is added and only the toast appears.
            JSONObject cartItem = new JSONObject();
            cartItem.put("productId", productId);
            cartItem.put("title", article.getString("title"));
            // The price keeps whatever JSON type the article holds.
            cartItem.put("price", article.get("price"));
            cartItem.put("quantity", 1);
            cartItem.put("imageUrl", imageUrl);
            ShopModel.CART_ITEMS.put(cartItem);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Unable to add this item to the cart", Toast.LENGTH_LONG).show();
        }
    }
}
