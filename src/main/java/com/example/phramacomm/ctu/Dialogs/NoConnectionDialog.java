/*
 * Shows a non-cancelable prompt when a connection can't be made. The user can open the system
 * settings screen or carry on offline. Carrying on offline reaches into LandingActivity through
 * its static LANDING_ACTIVITY reference and makes that screen's warning image visible.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.example.phramacomm.ctu.Activities.LandingActivity;

public class NoConnectionDialog {
    private Activity mContext;
    AlertDialog.Builder alertDialog;

    //constructor
    public NoConnectionDialog(Activity context) {
        mContext = context;
    }

    public void showDialog() {

        // A new builder is made on each call, so this field only ever holds the builder from the
        // latest showDialog.
        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Network");
        alertDialog.setMessage("Unable to establish a reliable connection, continue offline?")
        .setCancelable(false)
        .setNegativeButton("Network settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        })
        .setPositiveButton("Continue offline", new DialogInterface.OnClickListener() {
            // Setting the image to VISIBLE is the only effect of this choice; the dialog closes on
            // its own after the click.
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // show the offline warning icon
                LandingActivity.LANDING_ACTIVITY.warning_image.setVisibility(View.VISIBLE);
            }
        });

        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }
}
