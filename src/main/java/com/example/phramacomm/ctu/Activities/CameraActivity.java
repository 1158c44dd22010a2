/*
 * Gets a photo from the device camera app and shows the thumbnail it returns. onCreate checks the
 * CAMERA permission. If it is granted, onCreate goes straight to takePhoto; otherwise the answer
 * arrives in onRequestPermissionsResult, which either calls takePhoto or closes the screen.
 * takePhoto starts the capture intent, and onActivityResult shows the returned bitmap or finishes
 * on cancel or empty data. Each callback matches its own request code and leaves other codes to
 * the superclass alone.
 */
package com.example.phramacomm.ctu.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.R;

/**
 * Asks the device camera app for a photo and shows the thumbnail it returns.
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Request codes only need to differ from each other; they tie each callback back to the call
     * that started it.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    private Activity activity;
    private Toolbar mToolbar;
    /**
     * Shows the returned thumbnail.
     */
    private ImageView photo_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        activity = this;
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        photo_image = (ImageView) findViewById(R.id.photo_image);
        handleToolbar();

        // After a configuration change the camera app is already open, or the photo was taken.
        if (savedInstanceState == null) {
            // The app declares the CAMERA permission, so the capture intent is refused until the
            // user has granted it.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The result comes back later through onActivityResult with REQUEST_IMAGE_CAPTURE.
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // No app can handle the capture intent, and this screen has nothing else to show, so
            // it closes.
            Toast.makeText(activity, "No camera app found.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array means the request was interrupted, and it is treated the
            // same as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(activity, "The camera can't be used without permission.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // All three checks are needed before reading the extra: a cancelled capture returns
            // RESULT_CANCELED, and data or its extras can be null.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                // With no output file given, the camera app returns a small bitmap in "data".
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                photo_image.setImageBitmap(photo);
            } else {
                // Cancelled, failed or empty capture: there is no photo to show, so the screen
                // closes instead of staying blank.
                finish();
            }
        }
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setText("Camera");
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
