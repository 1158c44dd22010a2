/*
 * Lists forms under "Forms", labelled by each object's title rather than buttonName. Tapping one
 * stores that JSONObject in FormsModel.SELECTED_FORM and starts FormsActivity, which gets the
 * choice only through that static field. MoreDialog opens it over FormsListModel.FORMS_LIST_ARRAY.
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

public class FormsListDialog{

    AlertDialog.Builder alertDialog;
    private Activity mContext;
    private JSONArray items;

    public FormsListDialog(Activity mContext, JSONArray items) {

        this.mContext = mContext;
        this.items = items;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Forms");

        // Labels follow the order of items, so the tapped index i selects element i. An element
        // without title shows a null label.
        final CharSequence[] itemsArray = new CharSequence[items.length()];

        for (int i = 0; i < items.length(); i++) {
            try {
                itemsArray[i] = items.getJSONObject(i).getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        alertDialog.setCancelable(true).setItems(itemsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                try {
                    // The selection is set before startActivity, so it is in place when
                    // FormsActivity is launched.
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
