/*
 * Downloads a file from a URL into the app's private storage on a background thread, then opens it
 * in another app that can view it. execute needs two arguments: the URL, read through toString,
 * and the Activity. doInBackground leaves the file name, the Activity and any error message in
 * fields that onPostExecute reads afterwards on the UI thread. Result 0 means the file was written
 * and a viewer is launched through a FileProvider content URI, with a MIME type guessed from the
 * extension; result 1 shows the exception message as a toast.
 */
package com.example.phramacomm.ctu.Utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The Integer result is a status code, 0 for a written file and 1 for a caught exception, and
 * onPostExecute switches on it.
 */
public class DownloadPDFTask extends AsyncTask<Object, Void, Integer> {

    /**
     * The last path segment of the URL; it names the file in private storage and supplies the
     * extension used for the MIME type.
     */
    private String mFileName;
    /**
     * onPostExecute dismisses and clears it when it is not null.
     */
    private ProgressDialog mWorkingDialog;
    /**
     * The message of the exception that ended the download; getMessage may return null.
     */
    private String mError;
    /**
     * Taken from the second execute argument; onPostExecute uses it to resolve the file, build the
     * content URI and start the viewer.
     */
    Activity activity;

    /**
     * Any exception during the download is caught and turned into result 1, so onPostExecute
     * always gets either 0 or 1.
     */
    protected Integer doInBackground(Object... urls) {
        try {
            // One 4 KB buffer is reused for every read; each write copies only the nRead bytes
            // filled by that read.
            byte data[] = new byte[4096];

            // Example: "host/files/report.pdf" splits into ["host", "files", "report.pdf"], so the
            // file is stored as "report.pdf". String.split drops trailing empty strings, so a URL
            // ending in "/" takes the segment before the slash.
            String[] strURLParts = urls[0].toString().split("/");

            activity = (Activity) urls[1];

            // The last part of the URL is the filename
            if (strURLParts.length > 0) {
                mFileName = strURLParts[strURLParts.length - 1];
            } else {
                // if the URL has no parts, just call it "REPORT.pdf"
                mFileName = "REPORT.pdf";
            }

            // Create the URL
            URL urlReport = new URL(urls[0].toString());

            // Open a connection to that URL
            URLConnection urlConn = urlReport.openConnection();

            // Use a BufferedInputStream to read the data fast and efficiently
            InputStream streamInput = urlConn.getInputStream();
            BufferedInputStream bufferedStreamInput = new BufferedInputStream(streamInput);

            // This stream can write the data to the phone's permanent storage
            FileOutputStream outputStream = activity.openFileOutput(mFileName, Context.MODE_PRIVATE);

            // Read the data from the stream and write it to the file
            int nRead = 0;
            // Loop until finished (nRead will get set to -1)
            while ((nRead = bufferedStreamInput.read(data)) > 0) {
                // Write that data to a file
                outputStream.write(data, 0, nRead);
            }

            // Close streams
            streamInput.close();
            // openFileOutput with MODE_PRIVATE replaced any earlier file of the same name, so
            // downloading the same name twice keeps only the newest copy.
            outputStream.close();
        } catch (Exception e) {
            // The "" + prefix turns a null message into the text "null" rather than passing null
            // to Log.e.
            Log.e("myApp", "" + e.getMessage());
            mError = e.getMessage();
            return 1;
        }

        // 0 makes onPostExecute open the saved file.
        return 0;
    }


    /**
     * Empty: nothing is shown or prepared before the download starts.
     */
    protected void onPreExecute() {

    }


    /**
     * Runs on the UI thread once doInBackground has returned, so it can start activities and show
     * toasts.
     */
    protected void onPostExecute(Integer result) {
        //Close the progress dialog
        if (mWorkingDialog != null) {
            mWorkingDialog.dismiss();
            // Setting the field to null keeps a later call from dismissing the same dialog again.
            mWorkingDialog = null;
        }

        switch (result) {
            case 0:
                // A content URI of the app's FileProvider, which the viewer may read through the grant below.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", activity.getFileStreamPath(mFileName));
                // The extension is the text after the last dot, e.g. "report.final.PDF" gives
                // "PDF". With no dot it stays "" and falls through to the unknown-extension
                // branch.
                String extension = "";
                if (mFileName.contains(".")) {
                    extension = mFileName.substring(mFileName.lastIndexOf(".") + 1);
                }

                // Only the top-level type is chosen here; the extension is then reused as the
                // subtype, so the final type is mimeType + "/" + extension, e.g. "pdf" gives
                // "application/pdf" and "png" gives "image/png".
                String mimeType;
                // The groups are tested in order, so an extension listed in more than one group
                // gets the type of the first group that lists it.
                if (extension.equalsIgnoreCase("pdf") ||
                        extension.equalsIgnoreCase("doc") ||
                        extension.equalsIgnoreCase("docx") ||
                        extension.equalsIgnoreCase("xls") ||
                        extension.equalsIgnoreCase("xlsx") ||
                        extension.equalsIgnoreCase("pdf") ||
                        extension.equalsIgnoreCase("ppt") ||
                        extension.equalsIgnoreCase("xltx") ||
                        extension.equalsIgnoreCase("potx") ||
                        extension.equalsIgnoreCase("ppsx") ||
                        extension.equalsIgnoreCase("pptx") ||
                        extension.equalsIgnoreCase("txt") ||
                        extension.equalsIgnoreCase("hwp") ||
                        extension.equalsIgnoreCase("dotx") ||
                        extension.equalsIgnoreCase("sldx") ||
                        extension.equalsIgnoreCase("xlam") ||
                        extension.equalsIgnoreCase("xlsb")){
                    mimeType = "application";
                } else if (extension.equalsIgnoreCase("act") ||
                        extension.equalsIgnoreCase("aiff") ||
                        extension.equalsIgnoreCase("amr") ||
                        extension.equalsIgnoreCase("au") ||
                        extension.equalsIgnoreCase("awb") ||
                        extension.equalsIgnoreCase("dct") ||
                        extension.equalsIgnoreCase("ivs") ||
                        extension.equalsIgnoreCase("m4a") ||
                        extension.equalsIgnoreCase("m4p") ||
                        extension.equalsIgnoreCase("msv") ||
                        extension.equalsIgnoreCase("mp3") ||
                        extension.equalsIgnoreCase("ogg") ||
                        extension.equalsIgnoreCase("oga") ||
                        extension.equalsIgnoreCase("pdf") ||
                        extension.equalsIgnoreCase("wav") ||
                        extension.equalsIgnoreCase("wma")) {
                    mimeType = "audio";
                } else if (extension.equalsIgnoreCase("jpeg") ||
                        extension.equalsIgnoreCase("jpg") ||
                        extension.equalsIgnoreCase("jfif") ||
                        extension.equalsIgnoreCase("exif") ||
                        extension.equalsIgnoreCase("tiff") ||
                        extension.equalsIgnoreCase("raw") ||
                        extension.equalsIgnoreCase("gif") ||
                        extension.equalsIgnoreCase("bmp") ||
                        extension.equalsIgnoreCase("png") ||
                        extension.equalsIgnoreCase("WebP")) {
                    mimeType = "image";
                } else if (extension.equalsIgnoreCase("3gp") ||
                        extension.equalsIgnoreCase("mp4") ||
                        extension.equalsIgnoreCase("ts") ||
                        extension.equalsIgnoreCase("aac") ||
                        extension.equalsIgnoreCase("webm") ||
                        extension.equalsIgnoreCase("mkv") ||
                        extension.equalsIgnoreCase("avi") ||
                        extension.equalsIgnoreCase("wmv") ||
                        extension.equalsIgnoreCase("mov") ||
                        extension.equalsIgnoreCase("flv")) {
                    mimeType = "video";
                } else {
                    // unknown extensions are opened as PDF
                    mimeType = "application";
                    // A name without a dot, such as "report", therefore ends up as
                    // "application/pdf".
                    extension = "pdf";
                }

                // Replaces the extension with the registered subtype where the two differ, e.g.
                // "xlsx" becomes
                // "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet". Extensions
                // not listed here, such as pdf, txt, mp3 or png, pass through unchanged and keep
                // their original letter case.
                if(extension.equalsIgnoreCase("xlsx")){
                 extension = "vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                } else if(extension.equalsIgnoreCase("xltx")){
                        extension = "vnd.openxmlformats-officedocument.spreadsheetml.template";
                } else if(extension.equalsIgnoreCase("potx")){
                            extension = "vnd.openxmlformats-officedocument.presentationml.template";
                } else if(extension.equalsIgnoreCase("ppsx")){
                                extension = "vnd.openxmlformats-officedocument.presentationml.slideshow";
                } else if(extension.equalsIgnoreCase("pptx")){
                                    extension = "vnd.openxmlformats-officedocument.presentationml.presentation";
                } else if(extension.equalsIgnoreCase("sldx")){
                                        extension = "vnd.openxmlformats-officedocument.presentationml.slide";
                } else if(extension.equalsIgnoreCase("docx")){
                                            extension = "vnd.openxmlformats-officedocument.wordprocessingml.document";
                } else if(extension.equalsIgnoreCase("doc")){
                                                extension = "msword";
                } else if(extension.equalsIgnoreCase("dotx")){
                                                    extension = "vnd.openxmlformats-officedocument.wordprocessingml.template";
                } else if(extension.equalsIgnoreCase("xlam")){
                                                        extension = "vnd.ms-excel.addin.macroEnabled.12";
                } else if(extension.equalsIgnoreCase("xlsb")){
                                                            extension = "vnd.ms-excel.sheet.binary.macroEnabled.12";
                }else if(extension.equalsIgnoreCase("wmv")){
                        extension = "x-ms-wmv";
                } else if(extension.equalsIgnoreCase("3gp")){
                                                        extension = "3gpp";
                }else if(extension.equalsIgnoreCase("avi")){
                                                            extension = "x-msvideo";
                } else if(extension.equalsIgnoreCase("mov")){
                                                                extension = "quicktime";
                }else if(extension.equalsIgnoreCase("flv")){
                                                            extension = "x-flv";
                }

                try {
                    Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                    intentUrl.setDataAndType(uri, mimeType + "/" + extension);
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the private file
                    // through the content URI; without it the viewer cannot open the file.
                    intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intentUrl);
                } catch (ActivityNotFoundException e) {
                    Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                    // The wildcard type matches activities that accept any content, so the user
                    // can still choose an app.
                    intentUrl.setDataAndType(uri, "*/*");
                    intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        activity.startActivity(intentUrl);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(activity, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 1:
                // Shows the message saved by doInBackground.
                Toast.makeText(activity, mError, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
