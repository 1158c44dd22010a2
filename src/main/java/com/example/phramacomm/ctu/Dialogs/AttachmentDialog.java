/*
 * Lists attachment records under "Documents" by their fileName and opens the tapped one by its
 * url. Each pick is stored in AttachmentsModel.SELECTED_ATTACHMENT. A url whose path extension is
 * .pdf is sent to another app as an application/pdf view. Any other url opens in WebViewerActivity
 * through the FrameworkActivity.URL extra, and fileExt supplies the extension check.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.example.phramacomm.ctu.Activities.WebViewerActivity;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AttachmentsModel;

import org.json.JSONArray;
import org.json.JSONException;

public class AttachmentDialog{

    AlertDialog.Builder alertDialog;
    private Activity mContext;
    private JSONArray items;

    public AttachmentDialog(Activity mContext, JSONArray items) {

        this.mContext = mContext;
        this.items = items;
    }

    public void showDialog() {

        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Documents");

        // Labels keep the order of items, so the tapped index i is items element i. An element
        // without fileName gets a null label.
        final CharSequence[] itemsArray = new CharSequence[items.length()];

        for (int i = 0; i < items.length(); i++) {
            try {
                itemsArray[i] = items.getJSONObject(i).getString("fileName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        alertDialog.setCancelable(true).setItems(itemsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                try {
                    AttachmentsModel.SELECTED_ATTACHMENT = items.getJSONObject(i);

                    String url = AttachmentsModel.SELECTED_ATTACHMENT.getString("url");

                    // The extension of the URL's path, in any case; the query string is not looked at.
                    if(".pdf".equals(fileExt(url))){

                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        myMime.getMimeTypeFromExtension(fileExt(url));
                        newIntent.setDataAndType(Uri.parse(url),"application/pdf");
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If no installed app can view a PDF, a toast says so and the dialog's
                        // click ends quietly.
                        try {
                            mContext.startActivity(newIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }

                    }else{

                        // Urls with any other extension, or with no extension at all, open in the
                        // in-app viewer.
                        Intent intent = new Intent(mContext, WebViewerActivity.class);
                        intent.putExtra(FrameworkActivity.URL, AttachmentsModel.SELECTED_ATTACHMENT.getString("url"));
                        mContext.startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }

    /**
     * Returns the last dot and what follows it, in lower case, after first cutting the query and
     * then cutting at the first "%" or "/". For example, "files/Doc.PDF?v=2" gives ".pdf" and
     * "dir.v1/readme" gives ".v1". It returns null when no dot is left.
     */
    private String fileExt(String url) {

        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        // Every dot before the query counts, including ones in directory or host names, so
        // "a.b/file" yields ".b" rather than null.
        if (url.lastIndexOf(".") == -1) {
            return  null ;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }
}
