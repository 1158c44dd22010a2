/*
 * Robolectric tests of CameraActivity. Opened from the landing drawer, the screen asks the system
 * camera app for a photo with an ACTION_IMAGE_CAPTURE intent and shows the returned bitmap in its
 * photo_image view. When the camera permission is not yet held, it requests it first. It closes
 * when that request is refused or when the capture comes back cancelled. Each test rebuilds shared
 * test state and signs in before any screen starts.
 */
package com.example.phramacomm.ctu.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Before
    public void setUp() {
        // Reset must come before signIn, so the signed-in user is not wiped by leftover state from
        // an earlier test.
        TestSupport.reset();
        TestSupport.signIn();
    }

    @Test
    public void cameraAppPhotoIsShown() throws Exception {
        LandingActivity landing = Screens.landing();
        Screens.drawer(landing, "Camera");
        // The permission is granted before the activity starts, so it finds the permission already
        // held and goes straight to the capture intent instead of a permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Screens.follow(landing, CameraActivity.class);

        // The recorded intent is the one CameraActivity issued; replaying the result against it
        // keeps the request code the activity expects.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Capture apps return their thumbnail in the "data" extra, which is where the activity
        // reads the photo from.
        Shadows.shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView shown = camera.findViewById(R.id.photo_image);
        // assertSame requires the ImageView to hold this very Bitmap object, not just an equal
        // image.
        assertSame(photo, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void permissionAskedFirstAndRefusalOrCancelCloses() {
        // No permission is granted in this test, so starting the screen must leave a recorded
        // permission request, whose first entry is checked here.
        CameraActivity camera = TestSupport.start(CameraActivity.class);
        assertEquals(Manifest.permission.CAMERA, Shadows.shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        // The callback is invoked directly with the recorded request code, standing in for the
        // user's answer in the system dialog.
        camera.onRequestPermissionsResult(Shadows.shadowOf(camera).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The camera can't be used without permission.", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());

        // A fresh activity is started for the cancel path, because the first one is already
        // finishing.
        camera = TestSupport.start(CameraActivity.class);
        camera.onRequestPermissionsResult(Shadows.shadowOf(camera).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(camera).getNextStartedActivityForResult();
        // A cancelled capture carries no data Intent, so null here also checks that the activity
        // copes with a missing result.
        Shadows.shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
    }
}
