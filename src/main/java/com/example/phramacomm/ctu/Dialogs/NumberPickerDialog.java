/*
 * Lets a checkout cart row change its quantity through a dialog holding a number picker that runs
 * from 1 to 1000. On Pick, the chosen value is written into the row's quantity text and stored in
 * the shared JSON item. It is then multiplied by the item's price to give the row total, and after
 * that CheckoutActivity.manageTotal is called. Back closes the dialog with no change.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.phramacomm.ctu.Activities.CheckoutActivity;
import com.example.phramacomm.ctu.R;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class NumberPickerDialog {
    private CheckoutActivity activity;
    private JSONObject shop_item;
    private View cartView;

    //constructor
    public NumberPickerDialog(CheckoutActivity activity, JSONObject shopItem, View view){
        this.activity = activity;
        // Only the reference is kept, so the quantity written on Pick changes the caller's own
        // JSONObject.
        shop_item = shopItem;
        cartView = view;
    }

    public void showAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Quantity");

        final NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(1);
        picker.setMaxValue(1000);

        // The FrameLayout with CENTER gravity lets the picker sit in the middle of the dialog at
        // its own wrapped size.
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(picker, new FrameLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        alertDialog.setView(layout);

        alertDialog.setPositiveButton("Pick", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                TextView quantityText = (TextView) cartView.findViewById(R.id.quantity_text);
                quantityText.setText("Quantity: " + picker.getValue());

                try {
                    shop_item.put("quantity", picker.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TextView price = (TextView)cartView.findViewById(R.id.total_item);
                // If the price can't be read, singlePrice stays 0 and the row shows R 0.0. For a
                // price of "12.5" and a pick of 3, the total is 37.5, shown as R 37.5.
                float singlePrice = 0;
                try {singlePrice = Float.parseFloat(shop_item.getString("price")); }catch (JSONException e) { e.printStackTrace();}

                float totalPrice = singlePrice * picker.getValue();
                price.setText("R " + totalPrice);

                // This is called last, after the new quantity is stored and the row total is
                // shown.
                activity.manageTotal();
            }
        });

        alertDialog.setNegativeButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        Dialog dialog = alertDialog.create();
        dialog.show();
    }
}
