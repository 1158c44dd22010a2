package com.example.phramacomm.ctu;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Activities.SignInChoiceActivity;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.Models.RegistrationModel;
import com.example.phramacomm.ctu.Utilities.GcmMessageHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * The home screen and what is reached from it: statics put back, the screen loaded, a drawer
 * entry picked, dialogs answered, and a push delivered the way the push service does.
 */
public final class Screens {

    private Screens() {
    }

    /** Puts back the statics the home screen and its extras keep between tests. */
    public static void reset() {
        FrameworkActivity.ACTIVE_ACTIVITY = null;
        FrameworkActivity.SUBSCRIPTIONS = new JSONArray();
        FrameworkActivity.IS_ADMIN = false;
        WebServiceUrls.mContext = RuntimeEnvironment.getApplication();
        CategoriesModel.CATEGORY_ARRAY = new JSONArray();
        CategoriesModel.CATEGORY_SUBSCRIPTIONS = null;
        CategoriesModel.SELECTED_CATEGORIES = new JSONObject();
        CategoriesModel.SELECTED_CHILD_CATEGORIES = new JSONObject();
        CategoriesModel.SELECTION_BOOLS = new JSONObject();
        RegistrationModel.REG_OBJ = null;
        LandingActivity.viewPager = null;
    }

    /** Signs in on the sign-in screen and returns the home screen it opens. */
    public static Intent signIn(String email, String code) {
        SignInChoiceActivity signIn = TestSupport.start(SignInChoiceActivity.class);
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText(code);
        signIn.findViewById(R.id.signin_button).performClick();
        Intent next = TestSupport.nextStarted(signIn);
        TestSupport.waitFor("the registration data", () -> RegistrationModel.REG_OBJ != null);
        return next;
    }

    /** Starts the home screen and waits until its categories and drawer are built. */
    public static LandingActivity landing(Intent intent) {
        LandingActivity landing = TestSupport.start(LandingActivity.class, intent);
        ListView drawer = landing.findViewById(R.id.left_drawer);
        TestSupport.waitFor("the home screen", () -> drawer.getAdapter() != null
                && CategoriesModel.CATEGORY_ARRAY.length() > 0);
        return landing;
    }

    public static LandingActivity landing() {
        return landing(new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class));
    }

    /** Taps the drawer entry of that name and returns the screen it starts. */
    public static Intent drawer(LandingActivity landing, String name) throws JSONException {
        ListView drawer = landing.findViewById(R.id.left_drawer);
        for (int i = 0; i < CategoriesModel.MENU_EXTRAS_ARRAY.length(); i++) {
            if (CategoriesModel.MENU_EXTRAS_ARRAY.getJSONObject(i).getString("name").equals(name)) {
                drawer.performItemClick(null, i, i);
                return TestSupport.nextStarted(landing);
            }
        }
        fail("no drawer entry " + name + " in " + CategoriesModel.MENU_EXTRAS_ARRAY);
        return null;
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        return dialog;
    }

    /** The first view of that type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Broadcasts a push message as the push service does and runs the service it starts. */
    public static void push(String type, String typeId, String body, long sentTime) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("type", type);
        extras.putString("typeId", typeId);
        extras.putString("body", body);
        extras.putLong("google.sent_time", sentTime);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtras(extras));
        Intent[] started = new Intent[1];
        TestSupport.waitFor("the push handler", () -> (started[0] = Shadows.shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(GcmMessageHandler.class.getName()));
        Robolectric.buildService(GcmMessageHandler.class, started[0]).create().startCommand(0, 1);
        TestSupport.waitFor("the notification of " + body, () -> {
            Notification posted = Shadows.shadowOf(manager).getNotification(GcmMessageHandler.NOTIFICATION_ID);
            return posted != null && body.equals(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        });
    }
}
