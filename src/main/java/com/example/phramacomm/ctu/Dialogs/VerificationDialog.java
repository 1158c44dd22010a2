/*
 * Builds an AlertDialog with a single EditText and reads the stored email from the app's
 * preferences for its message. On Submit it passes the typed code to VerificationModel. An empty
 * entry goes to ErrorDialog instead, and Later just closes the dialog.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.VerificationModel;

/**
 * Asks for the emailed verification code and sends it for the stored email. An empty entry shows
 * ErrorDialog, which brings this dialog back.
 */
public class VerificationDialog {
    private Activity mContext;
    /**
     * A new builder replaces this one on each showDialog call, so nothing carries over between
     * showings.
     */
    AlertDialog.Builder alertDialog;

    public VerificationDialog(Activity context) {
        mContext = context;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Verification");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        // If no email is stored, the message shows "na".
        String email = sharedPreferences.getString(FrameworkActivity.KEY_EMAIL, "na");
        alertDialog.setMessage("A verification code was sent to " + email + ", please enter this code and click Submit to verify yourself, also, please check your Spam folder for the verification code.");

        final EditText input = new EditText(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        alertDialog.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The check catches only empty text, so a code of spaces is still sent.
                if (input.getText().toString().isEmpty()) {
                    ErrorDialog errorDialog = new ErrorDialog(mContext);
                    errorDialog.showDialog();
                } else {
                    VerificationModel model = new VerificationModel(mContext);
                    // The code is passed as typed, with no trimming.
                    model.verifyUser(input.getText().toString());
                }
            }
        });

        // AlertDialog buttons close the dialog themselves, so an empty handler is enough to
        // dismiss it.
        alertDialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alertDialog.show();
    }
}
