/*
 * Shows a non-cancelable network error prompt whose only actions are to dismiss it or open the
 * system settings screen. Unlike NoConnectionDialog, it offers no offline mode and touches no
 * other screen's views.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class NoConnectionDialogGeneral {
    private Activity mContext;
    AlertDialog.Builder alertDialog;

    //constructor
    public NoConnectionDialogGeneral(Activity context) {
        mContext = context;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Network");
        // Because setCancelable is false, back or a tap outside can't close it, so the user must
        // press one of the two buttons.
        alertDialog.setMessage("Unable to establish a reliable connection, please check your internet connection settings")
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel needs no code here because AlertDialog buttons dismiss the dialog
                    // themselves.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                    }
                })
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });

        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }
}
