/*
 * Lets the user pick one emailAlias from a JSON array in an untitled, cancelable list, and writes
 * the picked alias into the given TextView.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class CommunicateDialog{

    AlertDialog.Builder alertDialog;
    private Activity mContext;
    private JSONArray items;
    private TextView textView;


    public CommunicateDialog(Activity mContext, JSONArray items, TextView textView) {

        this.mContext = mContext;
        this.items = items;
        this.textView = textView;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);

        // Labels are built once per showDialog call, in items order. An element without emailAlias
        // leaves a null label.
        final CharSequence[] itemsArray = new CharSequence[items.length()];

        for (int i = 0; i < items.length(); i++) {
            try {
                itemsArray[i] = items.getJSONObject(i).getString("emailAlias");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        alertDialog.setCancelable(true).setItems(itemsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The text is read back from the label array, not from items, so the view gets
                // exactly the text the list showed.
                String selected = (String) itemsArray[i];
                textView.setText(selected);

            }
        });

        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }
}
