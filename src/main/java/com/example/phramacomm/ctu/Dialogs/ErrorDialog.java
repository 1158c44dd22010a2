/*
 * Tells the user the verification code is invalid, in a dialog that cannot be cancelled, so OK is
 * the only way out. OK then opens a new VerificationDialog on the same activity to ask again.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ErrorDialog {

    AlertDialog.Builder alertDialog;
    private Activity mContext;

    public ErrorDialog(Activity mContext) {
        this.mContext = mContext;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Verification");
        alertDialog.setMessage("Please enter a valid verification code")
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {

                    //show dialog
                    VerificationDialog verificationDialog = new VerificationDialog(mContext);
                    // Each OK tap builds and shows its own VerificationDialog.
                    verificationDialog.showDialog();
                }
            });

        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }
}
