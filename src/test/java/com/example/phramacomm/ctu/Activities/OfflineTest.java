/*
 * Checks how the home screen reacts to connectivity changes. network() sets the shadow
 * connectivity manager's active network, broadcasts CONNECTIVITY_ACTION and advances the clock so
 * receivers run; null means offline. The test goes offline, chooses to continue offline, reopens
 * the dialog through the warning icon and then reconnects. After reconnecting, the warning must
 * hide and the categories must reload.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
    }

    private static void network(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        // The active network is set before the broadcast so a receiver that queries the manager
        // sees the new state; EXTRA_NO_CONNECTIVITY is true only when info is null.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null));
        // Advancing 10 ms delivers the queued broadcast before the caller asserts anything.
        TestSupport.advance(10);
    }

    private static AlertDialog noConnectionDialog() {
        // Takes the most recently shown dialog, so it must be called right after the action that
        // shows it, and it fails unless that dialog shows the no-connection message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unable to establish a reliable connection, continue offline?",
                Shadows.shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void lostNetworkWarnsUntilItReturns() {
        LandingActivity landing = Screens.landing();
        View warning = landing.warning_image;
        assertEquals(View.GONE, warning.getVisibility());

        network(null);
        assertFalse(FrameworkActivity.CONNECTED);
        // The positive button continues offline, after which the warning image becomes visible.
        noConnectionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.advance(10);
        assertEquals(View.VISIBLE, warning.getVisibility());

        // the warning reopens the dialog, which also leads to the network settings
        warning.performClick();
        // The negative button starts the system settings screen, and the warning stays visible
        // because the network is still down.
        noConnectionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Settings.ACTION_SETTINGS, TestSupport.nextStarted(landing).getAction());
        assertEquals(View.VISIBLE, warning.getVisibility());

        // The categories are emptied so that reaching a length of 8 later can only come from a
        // reload after reconnecting.
        CategoriesModel.CATEGORY_ARRAY = new JSONArray();
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // FrameworkActivity.CONNECTED is a static flag that follows the broadcasts in both
        // directions: false while offline, true again here.
        assertTrue(FrameworkActivity.CONNECTED);
        assertEquals(View.GONE, warning.getVisibility());
        TestSupport.waitFor("the categories reloaded", () -> CategoriesModel.CATEGORY_ARRAY.length() == 8);
    }
}
