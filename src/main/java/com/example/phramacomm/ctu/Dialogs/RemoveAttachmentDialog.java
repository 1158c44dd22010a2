/*
 * Asks whether to remove a named attachment. On Remove, it drops the attachment from FileChooser's
 * shared ATTACHMENT_MAP and deletes the TextView that lists it from its parent layout. This keeps
 * the stored attachments and the list on screen in step.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.phramacomm.ctu.Framwork.FileChooser;

public class RemoveAttachmentDialog {
    private Activity mContext;
    AlertDialog.Builder alertDialog;
    private TextView textView;
    private String attachmentName;

    public RemoveAttachmentDialog(Activity context, TextView tv, String name) {
        mContext = context;
        textView = tv;
        attachmentName = name;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Documents");
        alertDialog.setMessage("Remove " + attachmentName + " from attachments?")
        .setCancelable(true)
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        })
        .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               // The parent is fetched first because once the view is removed it has no parent
               // left to reach.
               ViewGroup vg = (ViewGroup) textView.getParent();
               // The entry is removed by name, so the name given to the constructor must match the
               // key the attachment was stored under.
               FileChooser.ATTACHMENT_MAP.remove(attachmentName);
               vg.removeView(textView);
            }
        });

        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }
}
