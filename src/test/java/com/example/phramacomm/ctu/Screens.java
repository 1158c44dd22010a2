/*
 * Shared test helpers that act out a user's steps on the app's screens. They start a screen
 * through TestSupport, wait for its server data with TestSupport.waitFor, and read or tap views
 * found by id, hint, label or type. Many helpers advance the Robolectric scheduler so posted work
 * and layout run before views are read. launch, signIn and landing chain into one another, and
 * follow turns the intent a screen started into the next running screen. push delivers a message
 * along the same broadcast, service and notification path as the push service.
 */
package com.example.phramacomm.ctu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Activities.SignInChoiceActivity;
import com.example.phramacomm.ctu.Activities.SplashActivity;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.Models.FormsListModel;
import com.example.phramacomm.ctu.Utilities.GcmMessageHandler;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * The steps a user takes on the screens, shared by the tests: signing in, the home screen, its
 * drawer and tabs, following a started screen, answering dialogs, reading views and form fields,
 * and a push delivered the way the push service does.
 */
public final class Screens {

    /**
     * A private constructor: only the static helpers are used.
     */
    private Screens() {
    }

    /**
     * Starts the app as the launcher does and returns the screen the splash opens: the company
     * style and forms list it asks for come in during its timer, as they do on a device.
     */
    public static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry is the splash before starting it, so a changed
        // launcher fails here instead of later.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return launch(launch);
    }

    /** Starts the splash with the intent (the launcher's or a notification's) and returns the screen it opens. */
    public static Intent launch(Intent intent) {
        SplashActivity splash = TestSupport.start(SplashActivity.class, intent);
        // The splash is ready only when a style has been set and at least one form is listed; both
        // come from the server.
        TestSupport.waitFor("the style and forms", () -> AppStyleModel.app_style != null
                && FormsListModel.FORMS_LIST_ARRAY.length() > 0);
        // Advances the scheduler 3500 ms so the splash's delayed start has run before nextStarted
        // reads it.
        TestSupport.advance(3500);
        return TestSupport.nextStarted(splash);
    }

    /** Types the email and code on a new sign-in screen and taps sign in. */
    public static SignInChoiceActivity signIn(String email, String code) {
        SignInChoiceActivity signIn = TestSupport.start(SignInChoiceActivity.class);
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText(code);
        // Returns without waiting. Callers either take TestSupport.nextStarted for a success or
        // wait for a snackbar for a refusal.
        signIn.findViewById(R.id.signin_button).performClick();
        return signIn;
    }

    /** Starts the home screen the intent opens and waits until its categories, drawer and tabs are built. */
    public static LandingActivity landing(Intent intent) {
        assertEquals(LandingActivity.class.getName(), intent.getComponent().getClassName());
        LandingActivity landing = TestSupport.start(LandingActivity.class, intent);
        ListView drawer = landing.findViewById(R.id.left_drawer);
        // Landing counts as built once the drawer has an adapter and the categories have arrived.
        // The 100 ms advance then lets the drawer and tabs lay out.
        TestSupport.waitFor("the home screen", () -> drawer.getAdapter() != null
                && CategoriesModel.CATEGORY_ARRAY.length() > 0);
        TestSupport.advance(100);
        return landing;
    }

    public static LandingActivity landing() {
        // The intent names LandingActivity explicitly, so the class check in landing(Intent)
        // holds.
        return landing(new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class));
    }

    /** Opens the article's detail screen. */
    public static ItemDetailActivity article(String id) {
        // The article id is passed as a String extra under FrameworkActivity.ARTICLE_ID.
        return TestSupport.start(ItemDetailActivity.class, new Intent().putExtra(FrameworkActivity.ARTICLE_ID, id));
    }

    /** Waits until the view (an icon shown once its data is in) is visible and taps it. */
    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The resource entry name makes a timeout message show which view never appeared.
        TestSupport.waitFor("the view " + activity.getResources().getResourceEntryName(id),
                () -> view.getVisibility() == View.VISIBLE);
        view.performClick();
    }

    /** Taps the drawer entry of that name. */
    public static void drawer(LandingActivity landing, String name) throws JSONException {
        ListView drawer = landing.findViewById(R.id.left_drawer);
        // Only the fixed entries in MENU_EXTRAS_ARRAY are searched. They come first in the drawer,
        // so index i is also the list position clicked.
        for (int i = 0; i < CategoriesModel.MENU_EXTRAS_ARRAY.length(); i++) {
            if (CategoriesModel.MENU_EXTRAS_ARRAY.getJSONObject(i).getString("name").equals(name)) {
                // performItemClick is given a null view, so the item listener must not depend on
                // the clicked row's view.
                drawer.performItemClick(null, i, i);
                return;
            }
        }
        fail("no drawer entry " + name + " in " + CategoriesModel.MENU_EXTRAS_ARRAY);
    }

    /** Selects the home tab with this title and returns its fragment. */
    public static <F extends Fragment> F tab(LandingActivity landing, String title, Class<F> type) {
        ViewPager pager = landing.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(pager.getAdapter().getPageTitle(i))) {
                // Selecting the page and advancing 100 ms lets the pager attach that tab's
                // fragment before the fragments are searched.
                pager.setCurrentItem(i);
                TestSupport.advance(100);
                for (Fragment fragment : landing.getSupportFragmentManager().getFragments()) {
                    // An exact class match is required, so a subclass of type is not returned. If
                    // no fragment matches, the search goes on to later tabs with the same title
                    // before failing.
                    if (fragment.getClass() == type) {
                        return type.cast(fragment);
                    }
                }
            }
        }
        throw new AssertionError("no tab " + title + " with " + type.getSimpleName());
    }

    /** Waits for the activity to start the next screen, checks it is of that type and starts it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = TestSupport.nextStarted(from);
        // Fails when the started screen is of another type, then starts the expected one with the
        // same intent so its extras are passed on.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return TestSupport.start(type, next);
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog was shown.
        assertNotNull("a dialog", dialog);
        return dialog;
    }

    /** Taps the button (DialogInterface.BUTTON_...) of the newest dialog. */
    public static void press(int which) {
        Dialog dialog = dialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
    }

    /** Taps the entry with that label in the newest list dialog. */
    public static void choose(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their String.valueOf form, so the adapter's items must print
            // as their visible label.
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                Shadows.shadowOf(dialog).clickOnItem(i);
                // Runs the work the item click posted before returning.
                TestSupport.advance(0);
                return;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    /** The first view of that type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // A depth-first search in pre-order, with root itself tested first. Returns null, not an
        // error, when no view matches.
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

    /** The text of the TextView with that id under root. */
    public static String text(View root, int id) {
        // The id must name a TextView, or a subclass such as EditText, under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        // Searches from the decor view, so views outside the content area, such as a snackbar, are
        // found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Whether the newest snackbar in the activity shows the text. */
    public static boolean snackbarShows(Activity activity, String text) {
        // The 300 ms advance lets a snackbar that was just requested be added to the window before
        // it is searched for.
        TestSupport.advance(300);
        View newest = newestSnackbarText(activity.getWindow().getDecorView());
        return newest != null && ((TextView) newest).getText().toString().equals(text);
    }

    private static View newestSnackbarText(View root) {
        View newest = root.getId() == android.support.design.R.id.snackbar_text ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = newestSnackbarText(((ViewGroup) root).getChildAt(i));
                // A match found later in the depth-first walk replaces an earlier one, so the last
                // snackbar text in tree order is taken as the newest.
                newest = found != null ? found : newest;
            }
        }
        return newest;
    }

    /**
     * The input of a built form field (a form from the server): the text box with that hint, or
     * the view after the label with that text.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T field(Activity form, String label) {
        // Only the direct children of content_holder are searched, in order.
        ViewGroup holder = form.findViewById(R.id.content_holder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            View child = holder.getChildAt(i);
            // EditText is tested before TextView. A text box is matched by its hint, while another
            // TextView with matching text is a label whose input is the next child.
            if (child instanceof EditText && label.contentEquals(((EditText) child).getHint())) {
                return (T) child;
            }
            if (child instanceof TextView && label.contentEquals(((TextView) child).getText())) {
                // For example, if "Province" is the label at index 4, the dropdown at index 5 is
                // returned.
                return (T) holder.getChildAt(i + 1);
            }
        }
        throw new AssertionError("no form field " + label);
    }

    /** Check box i of a form field's choices. */
    public static CheckBox box(Activity form, String label, int i) {
        // A check-box question's input is a ViewGroup with one CheckBox per choice, so i is the
        // choice's position.
        return (CheckBox) Screens.<ViewGroup>field(form, label).getChildAt(i);
    }

    /** Taps the selector of a form field and picks the entry with that label. */
    public static void pick(Activity form, String field, String label) {
        // Tapping the field opens a list dialog, and choose then taps the matching entry in it.
        field(form, field).performClick();
        choose(label);
    }

    /** Broadcasts a push message as the push service does and runs the service it starts. */
    public static void push(String type, String typeId, String body, long sentTime) {
        Application app = RuntimeEnvironment.getApplication();
        // The extras use the keys the push message carries: type, typeId, body and
        // google.sent_time.
        Bundle extras = new Bundle();
        extras.putString("type", type);
        extras.putString("typeId", typeId);
        extras.putString("body", body);
        extras.putLong("google.sent_time", sentTime);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The broadcast carries the package as its category, so it reaches this app's push
        // receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtras(extras));
        // A one-element array lets the lambda keep the matching service intent for use after the
        // wait.
        Intent[] started = new Intent[1];
        // Waits until the next started service is GcmMessageHandler and keeps the intent that
        // started it.
        TestSupport.waitFor("the push handler", () -> (started[0] = Shadows.shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(GcmMessageHandler.class.getName()));
        // Robolectric does not run started services on its own, so the handler is built from that
        // intent and its start command is called.
        Robolectric.buildService(GcmMessageHandler.class, started[0]).create().startCommand(0, 1);
        TestSupport.waitFor("the notification of " + body, () -> {
            // The handler posts under GcmMessageHandler.NOTIFICATION_ID. The wait ends once that
            // notification's title equals the pushed body.
            Notification posted = Shadows.shadowOf(manager).getNotification(GcmMessageHandler.NOTIFICATION_ID);
            return posted != null && body.equals(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        });
    }
}
