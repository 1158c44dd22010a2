/*
 * Renders the cart held in the static ShopModel.CART_ITEMS and prices it. onCreate builds one row
 * per item and then computes the total. A tap on a row opens NumberPickerDialog for that item. The
 * checkout button hands the total, the comma-joined titles and the progress bar to CheckoutDialog.
 * Items are JSON objects with "title", "price", "quantity" and an optional "imageUrl". manageTotal
 * is public and re-reads CART_ITEMS on every call, so a later call reflects changed quantities.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.phramacomm.ctu.Dialogs.CheckoutDialog;
import com.example.phramacomm.ctu.Dialogs.NumberPickerDialog;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.ShopModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart: one row per ShopModel.CART_ITEMS entry (a tap changes its quantity), the total, and
 * the checkout button that opens CheckoutDialog. ShopModel finishes this screen through the
 * static activity once the order went through.
 */
public class CheckoutActivity extends AppCompatActivity {

    /**
     * Static and overwritten by each new instance, so it holds the last created checkout screen.
     */
    public static Activity activity;
    private Toolbar mToolbar;
    private LinearLayout cart_holder;
    private TextView total_text;
    private Button checkout_button;
    private ProgressBar progress_bar;
    /**
     * Last sum computed by manageTotal; it is 0 until that runs and is the value sent to checkout.
     */
    private double totalCost = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        activity = this;
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        cart_holder = (LinearLayout) findViewById(R.id.cart_holder);
        total_text = (TextView) findViewById(R.id.total_text);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        checkout_button = (Button) findViewById(R.id.checkout_button);
        checkout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckoutDialog checkoutDialog = new CheckoutDialog(activity);
                // String.valueOf on a double gives text such as "28.0", not the two-decimal form
                // shown on screen.
                checkoutDialog.showDialog(String.valueOf(totalCost), cartNames(), progress_bar);
            }
        });

        handleToolbar();
        // Rows are built before the total is computed; both walk CART_ITEMS independently.
        buildCart();
        manageTotal();
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setText("Checkout");
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each row shows title, quantity and quantity × price; NumberPickerDialog updates the row's
     * quantity_text and total_item and the item itself.
     */
    private void buildCart() {
        // Clears earlier rows so that calling this again doesn't duplicate the cart.
        cart_holder.removeAllViews();
        // One loader shared by every row.
        ImageLoader imageLoader = new ImageLoader(activity);
        for (int i = 0; i < ShopModel.CART_ITEMS.length(); i++) {
            try {
                final JSONObject cartItem = ShopModel.CART_ITEMS.getJSONObject(i);
                final View row = getLayoutInflater().inflate(R.layout.checkout_cart_item, cart_holder, false);

                TextView title = (TextView) row.findViewById(R.id.item_title);
                TextView quantityText = (TextView) row.findViewById(R.id.quantity_text);
                TextView totalItem = (TextView) row.findViewById(R.id.total_item);
                ImageView image = (ImageView) row.findViewById(R.id.item_image);

                title.setText(cartItem.optString("title"));
                // Defaults to 1 when "quantity" is absent.
                int quantity = cartItem.optInt("quantity", 1);
                quantityText.setText("Quantity: " + quantity);
                float singlePrice = 0;
                try {
                    // The price is read as a string and parsed; a missing or unparsable price
                    // leaves 0, so the row shows "R 0.0".
                    singlePrice = Float.parseFloat(cartItem.getString("price"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No rounding: price "12.50" at quantity 2 shows "R 25.0".
                totalItem.setText("R " + (singlePrice * quantity));
                if (!cartItem.optString("imageUrl").isEmpty()) {
                    imageLoader.DisplayImage(cartItem.optString("imageUrl"), image);
                }

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // cartItem and row are final, so each listener captures its own item and
                        // views.
                        NumberPickerDialog numberPickerDialog = new NumberPickerDialog(CheckoutActivity.this, cartItem, row);
                        numberPickerDialog.showAlert();
                    }
                });
                cart_holder.addView(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums quantity × price over the cart and shows it; the sum is the cost handed to checkout.
     */
    public void manageTotal() {
        double total = 0;
        for (int i = 0; i < ShopModel.CART_ITEMS.length(); i++) {
            try {
                JSONObject cartItem = ShopModel.CART_ITEMS.getJSONObject(i);
                // getDouble also accepts a numeric string. For example, 2 × "12.50" plus 1 × "3"
                // gives 28.0. An item missing either key throws and is left out of the sum.
                total += cartItem.getInt("quantity") * cartItem.getDouble("price");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        totalCost = total;
        // Formatted with two decimals in the device locale, so 28.0 shows as "Total: R 28.00".
        total_text.setText("Total: R " + String.format("%.2f", total));
    }

    /**
     * The titles of the cart items, comma separated.
     */
    private String cartNames() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < ShopModel.CART_ITEMS.length(); i++) {
            // The separator goes before every title but the first, giving "A, B, C"; an empty cart
            // gives an empty string.
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(ShopModel.CART_ITEMS.optJSONObject(i).optString("title"));
        }
        return names.toString();
    }
}
