/*
 * Prompts the user to enter the verification code sent to the email saved in shared preferences.
 * Submit passes a non-empty code to VerificationModel.verifyUser, or shows an ErrorDialog when the
 * field is empty. Re-register opens RegistrationActivity with an update flag that depends on
 * whether the stored email contains @. Later just closes the dialog.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.phramacomm.ctu.Activities.RegistrationActivity;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.VerificationModel;

public class VerificationHomeDialog {
    private Activity mContext;
    AlertDialog.Builder alertDialog;

    //constructor
    public VerificationHomeDialog(Activity context) {
        mContext = context;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Verification");

        final SharedPreferences sharedPreferences = mContext.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        // The email is read once to build the message, and "na" is the fallback when none has been
        // saved.
        final String email = sharedPreferences.getString("email", "na");
        alertDialog.setMessage("A verification code was sent from noreply@sender.example to " + email + ", please enter this code and click Submit to verify yourself, also, please check your Spam folder for the verification code.");

        // A bare EditText is the dialog's whole custom view. It is final so the Submit listener
        // can read it.
        final EditText input = new EditText(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        alertDialog.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The button dismisses this dialog either way, so an empty entry closes it and
                // shows the error dialog in its place.
                if (input.getText().toString().isEmpty()) {
                    ErrorDialog errorDialog = new ErrorDialog(mContext);
                    errorDialog.showDialog();
                } else {
                    VerificationModel model = new VerificationModel(mContext);
                    model.verifyUser(input.getText().toString());
                }
            }
        });

        alertDialog.setNeutralButton("Re-register", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(mContext, RegistrationActivity.class);
                // The email is read again at click time. A value with no @, such as the "na"
                // fallback, sends update "no", while any stored address with @ sends "yes".
                if (!sharedPreferences.getString("email", "na").contains("@")) {
                    intent.putExtra("update", "no");
                } else {
                    intent.putExtra("update", "yes");
                }
                mContext.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        // Builder.show creates the dialog and shows it in one call.
        alertDialog.show();
    }
}
