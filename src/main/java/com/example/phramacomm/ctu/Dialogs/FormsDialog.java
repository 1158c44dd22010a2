/*
 * Lists forms under "Forms", labelled by each object's buttonName. Tapping one puts that
 * JSONObject in FormsModel.SELECTED_FORM and starts FormsActivity, and the choice reaches that
 * activity only through the static field.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.example.phramacomm.ctu.Activities.FormsActivity;
import com.example.phramacomm.ctu.Models.FormsModel;

import org.json.JSONArray;
import org.json.JSONException;

public class FormsDialog{

    AlertDialog.Builder alertDialog;
    private Activity mContext;
    private JSONArray items;


    public FormsDialog(Activity mContext, JSONArray items) {

        this.mContext = mContext;
        this.items = items;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Forms");

        // Labels follow the order of items, so the tapped index i selects element i. An element
        // without buttonName shows a null label.
        final CharSequence[] itemsArray = new CharSequence[items.length()];

        for (int i = 0; i < items.length(); i++) {
            try {
                itemsArray[i] = items.getJSONObject(i).getString("buttonName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        alertDialog.setCancelable(true).setItems(itemsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                try {
                    // The selection is stored before the activity starts, so the activity is
                    // launched with it already set.
                    FormsModel.SELECTED_FORM = items.getJSONObject(i);
                    Intent intent = new Intent(mContext, FormsActivity.class);
                    mContext.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }
}
