/*
 * Asks how to pay at checkout. "Wallet" charges the cost through WalletModel.submitPurchase
 * against the pos_id resource and, when that succeeds, sends the shop request through
 * ShopModel.submitShop. "Request" sends the shop request directly, and "Back" only closes the
 * dialog. The caller's progress bar is hidden once the wallet callback runs.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.example.phramacomm.ctu.Models.ShopModel;
import com.example.phramacomm.ctu.Models.WalletModel;
import com.example.phramacomm.ctu.R;

public class CheckoutDialog {

    AlertDialog.Builder alertDialog;
    private Activity mContext;

    public CheckoutDialog(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * cost is parsed with Double.parseDouble only when Wallet is tapped, so it must then be
     * numeric text such as "12.50", or the click handler throws NumberFormatException.
     */
    public void showDialog(final String cost, final String name, final ProgressBar progress_bar) {

        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setCancelable(true).setTitle("Checkout")
                .setMessage("Please choose an option below")
                .setNegativeButton("Wallet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        WalletModel walletModel = new WalletModel();
                        walletModel.submitPurchase(mContext, new WalletModel.VolleyCallback() {
                            @Override
                            public void onSuccess(String result, VolleyError er) {
                                // A null result counts as failure whatever er holds. The message
                                // is anchored to checkout_button, so the activity must contain
                                // that view.
                                if (result != null) {

                                    ShopModel shopModel = new ShopModel(mContext);
                                    shopModel.submitShop(progress_bar);

                                } else {

                                    Snackbar.make(mContext.findViewById(R.id.checkout_button),
                                            "Unable to complete purchase, please check your balance and try again", Snackbar.LENGTH_LONG).show();
                                }

                                // The bar is hidden in both branches; on success this runs right
                                // after the submitShop call that was given the same bar.
                                progress_bar.setVisibility(View.GONE);
                            }
                        }, mContext.getResources().getString(R.string.pos_id), Double.parseDouble(cost));
                    }
                }).setNeutralButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton("Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This path submits no wallet purchase before sending the request.
                ShopModel shopModel = new ShopModel(mContext);
                shopModel.submitShop(progress_bar);
            }
        });

        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }
}
