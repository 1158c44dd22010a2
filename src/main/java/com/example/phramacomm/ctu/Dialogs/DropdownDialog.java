/*
 * Shows the elements of a JSON array as plain text options in an untitled, cancelable list, and
 * puts the chosen text into the given TextView.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class DropdownDialog {

    AlertDialog.Builder alertDialog;
    private JSONArray items;
    private Activity mContext;
    private TextView textView;


    public DropdownDialog(Activity activity, JSONArray items, TextView textView) {

        this.mContext = activity;
        this.items = items;
        this.textView = textView;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);

        // Elements are read as plain values, not objects, and keep their order, so the tapped
        // index i is element i.
        final CharSequence[] itemsArray = new CharSequence[items.length()];

        for (int i = 0; i < items.length(); i++) {
            try {
                itemsArray[i] = items.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        alertDialog.setCancelable(true).setItems(itemsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Reading back from itemsArray means the view receives the same text the list
                // displayed.
                String selected = (String) itemsArray[i];
                textView.setText(selected);
            }
        });

        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }
}
