/*
 * Browses the device's external storage through a chain of list dialogs and records the picked
 * file as a form attachment. showDialog lists currentDir and calls itself after each folder tap,
 * so every step opens a fresh dialog. Because currentDir persists, the next call resumes in the
 * last folder opened. A file tap goes to addAttachment, which stores the file in the static
 * ATTACHMENT_MAP shared with the form code and adds a row to the layout. The row is tagged with
 * the file name, the same key the map uses.
 */
package com.example.phramacomm.ctu.Framwork;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.example.phramacomm.ctu.Activities.FormsActivity;
import com.example.phramacomm.ctu.Dialogs.RemoveAttachmentDialog;
import com.example.phramacomm.ctu.Utilities.MyTextview;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Lets the user browse the device storage and pick a file to attach to a form. The picked file is
 * kept in ATTACHMENT_MAP under its name and shown as a row in the given layout; tapping the row
 * offers to remove it again.
 */
public class FileChooser {

    /**
     * Files picked for the form, by file name. FormHandler sends these names to the server and
     * copies the files it gets new names for into ATTACHMENT_MAP_NEW, which FormsModel uploads.
     */
    public static HashMap<String, File> ATTACHMENT_MAP = new HashMap<String, File>();
    public static HashMap<String, File> ATTACHMENT_MAP_NEW = new HashMap<String, File>();

    /**
     * Request code sent with the permission request; the answer comes back to the activity under
     * this code.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 3;

    private FormsActivity activity;
    private LinearLayout layout;
    /**
     * Storage root. ".." is never offered here, so browsing cannot go above it.
     */
    private File startDir;
    /**
     * Folder listed by the next showDialog call. Only folder taps change it.
     */
    private File currentDir;

    public FileChooser(FormsActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
        startDir = Environment.getExternalStorageDirectory();
        currentDir = startDir;
    }

    /**
     * Shows the folder being browsed: ".." goes up (not above the storage root), a folder opens,
     * a file is attached. Without storage access (Android 6 to 12) it asks for it first; the user
     * taps again once it is granted.
     */
    public void showDialog() {
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            return;
        }

        final List<File> entries = new ArrayList<File>();
        final List<String> names = new ArrayList<String>();
        // entries and names are filled in step, so the tapped index i picks the matching File. The
        // ".." entry maps to the parent folder.
        if (!currentDir.equals(startDir) && currentDir.getParentFile() != null) {
            entries.add(currentDir.getParentFile());
            names.add("..");
        }
        // listFiles gives null for an unreadable folder. The dialog then lists only "..", or
        // nothing at the root.
        File[] files = currentDir.listFiles();
        if (files != null) {
            // Folders first, then files, each by name.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Example: a folder "b" sorts before a file "a.txt", and two files compare by
                    // name ignoring case.
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                entries.add(file);
                // Folders get a trailing "/" in the label only; the File itself is unchanged.
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(currentDir.getPath())
                .setCancelable(true)
                .setItems(names.toArray(new CharSequence[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Tapping a list item closes this dialog, so opening a folder replaces it
                        // with a new dialog instead of stacking one on top.
                        File chosen = entries.get(i);
                        if (chosen.isDirectory()) {
                            currentDir = chosen;
                            showDialog();
                        } else {
                            addAttachment(chosen);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; currentDir stays where the user left it.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        AlertDialog alertDialogToShow = alertDialog.create();
        alertDialogToShow.show();
    }

    private void addAttachment(File file) {
        final String name = file.getName();
        ATTACHMENT_MAP.put(name, file);

        // A file of the same name picked again replaces the earlier one and keeps its row.
        if (layout.findViewWithTag(name) != null) {
            return;
        }
        // The tag is the file name, which is what findViewWithTag looks for when the same name is
        // picked again.
        final MyTextview row = new MyTextview(activity);
        row.setTag(name);
        row.setPadding(7, 2, 0, 2);
        row.setText(name);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets both the row and the name, which is the key used in
                // ATTACHMENT_MAP.
                RemoveAttachmentDialog removeAttachmentDialog = new RemoveAttachmentDialog(activity, row, name);
                removeAttachmentDialog.showDialog();
            }
        });
        layout.addView(row);
    }
}
