/*
 * Tells the user the order went through, with the given receipt number in the message. Pressing OK
 * finishes the host activity.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class OrderCompleteDialog {
    private Activity mContext;
    AlertDialog.Builder alertDialog;
    String receiptText;

    public OrderCompleteDialog(Activity context, String receipt){
        mContext = context;
        receiptText = receipt;
    }

    public void showDialog(){
        alertDialog = new AlertDialog.Builder(mContext);
        // The dialog is cancelable, so back or a tap outside closes only the dialog and leaves the
        // activity open. Only OK calls finish.
        alertDialog.setCancelable(true)
        .setTitle("Success")
        .setMessage("Thank you for your order. You will receive your order details via email. Your receipt number is " + receiptText)
        .setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.finish();
                    }
                });
        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }
}
