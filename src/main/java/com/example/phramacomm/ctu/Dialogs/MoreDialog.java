/*
 * Shows an untitled menu of the title of each object in items, plus a Back button that only closes
 * it. A "Forms" entry opens FormsListDialog over FormsListModel.FORMS_LIST_ARRAY, and a "Share"
 * entry shows a "Coming soon.." toast. Any other title does nothing, and the titles are matched
 * ignoring case.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.example.phramacomm.ctu.Models.FormsListModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreDialog{

    AlertDialog.Builder alertDialog;
    private Activity mContext;
    private JSONArray items;


    public MoreDialog(Activity mContext, JSONArray items) {

        this.mContext = mContext;
        this.items = items;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);

        // Labels keep the order of items, so the tapped index i is items element i. An element
        // without title leaves a null label.
        final CharSequence[] itemsArray = new CharSequence[items.length()];

        for (int i = 0; i < items.length(); i++) {
            try {
                itemsArray[i] = items.getJSONObject(i).getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        alertDialog.setCancelable(true).setNegativeButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setItems(itemsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                try {
                    JSONObject item = items.getJSONObject(i);

                    // The title is read again from the element, so "FORMS" also matches.
                    // FORMS_LIST_ARRAY is read at tap time, so it must be filled by then.
                    if(item.getString("title").equalsIgnoreCase("Forms")){

                        FormsListDialog formsListDialog = new FormsListDialog(mContext, FormsListModel.FORMS_LIST_ARRAY);
                        formsListDialog.showDialog();

                    }else if(item.getString("title").equalsIgnoreCase("Share")){

                        Toast.makeText(mContext, "Coming soon..", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }
}
