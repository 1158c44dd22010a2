/*
 * Shows a cancelable "Assessment" list labelled with the buttonName of each JSONObject in items.
 * Tapping an entry stores that object in AssessmentModel.SELECTED_ASSESSMENT and then starts
 * AssessmentActivity. The choice travels only through that static field, not through the intent.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.example.phramacomm.ctu.Activities.AssessmentActivity;
import com.example.phramacomm.ctu.Models.AssessmentModel;

import org.json.JSONArray;
import org.json.JSONException;

public class AssessmentListDialog{

    AlertDialog.Builder alertDialog;
    private Activity mContext;
    private JSONArray items;


    public AssessmentListDialog(Activity mContext, JSONArray items) {

        this.mContext = mContext;
        this.items = items;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Assessment");

        // There is one label per element, in the same order, so the tapped index i is items
        // element i. An element without buttonName leaves a null label in its place.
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
                    // The field is set before startActivity, so the choice is already in place
                    // when the new activity is launched.
                    AssessmentModel.SELECTED_ASSESSMENT = items.getJSONObject(i);
                    Intent intent = new Intent(mContext, AssessmentActivity.class);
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
