/*
 * Gives every Robolectric test the same starting point and a way to drive screens whose server
 * replies arrive on other threads. reset() starts StubServer, rewinds its data to the seed and
 * rewrites each static field that the app keeps between tests. A test then stores credentials with
 * signIn(), opens screens with start(), and reaches each later state through waitFor, advance or
 * nextStarted. These helpers pump the one shared main looper, so they must be called from the test
 * thread.
 */
package com.example.phramacomm.ctu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Activities.PreferencesActivity;
import com.example.phramacomm.ctu.Activities.RegistrationActivity;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FileChooser;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.ArticleDetailModel;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.Models.EventsModel;
import com.example.phramacomm.ctu.Models.FormsListModel;
import com.example.phramacomm.ctu.Models.MapModel;
import com.example.phramacomm.ctu.Models.RegistrationModel;
import com.example.phramacomm.ctu.Models.ShopModel;
import com.example.phramacomm.ctu.Models.WalletModel;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * What the tests share: one reset to the seed server and the app's first statics, a signed-in
 * user, and a main looper that is run until the app reaches an expected state (Volley answers on
 * real threads).
 */
public final class TestSupport {

    /**
     * The credentials that signIn() with no arguments stores; tests compare what the server
     * records against USER.
     */
    public static final String USER = "user@test.example";
    public static final String CODE = "1234";
    public static final String MOBILE = "0821234567";

    private TestSupport() {
    }

    /**
     * Every test starts here: the stand-in server (started once) back at its seed, and the app's
     * statics, which outlive a test in the JVM, back at the values they have when first loaded.
     */
    public static void reset() {
        StubServer.start();
        StubServer.reset();
        // Glide's static engine keeps a load whose answer went with an earlier test's cleared
        // looper; a later load of the same image would join it and never finish
        try {
            // Reflection with setAccessible lets the call work whatever the method's access.
            // invoke(null) fits a static method, and any lookup or call failure aborts setup
            // rather than letting a later image load hang.
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Each static below is set back by hand. A static that the app adds later and that keeps
        // state across screens must be added here as well, or a test will see the previous test's
        // values.
        FrameworkActivity.ACTIVE_ACTIVITY = null;
        FrameworkActivity.SUBSCRIPTIONS = new JSONArray();
        FrameworkActivity.IS_ADMIN = false;
        FrameworkActivity.CONNECTED = true;
        FrameworkActivity.WALLET_PIN = "";
        // Points the stored Context at this test's application; otherwise it would still hold the
        // application of an earlier test's Robolectric environment.
        WebServiceUrls.mContext = RuntimeEnvironment.getApplication();
        AppStyleModel.toolbar_color = "#494949";
        AppStyleModel.toolbar_text_color = "#FFFFFF";
        AppStyleModel.app_style = null;
        CategoriesModel.CATEGORY_ARRAY = new JSONArray();
        CategoriesModel.SELECTED_CATEGORY = null;
        CategoriesModel.CATEGORY_SUBSCRIPTIONS = null;
        CategoriesModel.SELECTED_CATEGORIES = new JSONObject();
        CategoriesModel.SELECTED_CHILD_CATEGORIES = new JSONObject();
        CategoriesModel.SELECTION_BOOLS = new JSONObject();
        EventsModel.EVENTS_LIST = new JSONArray();
        MapModel.MARKER_LIST = new JSONArray();
        ArticleListModel.SELECTED_ARTICLE = null;
        ArticleDetailModel.ARTICLE_DETAIL_OBJ = null;
        FormsListModel.FORMS_LIST_ARRAY = new JSONArray();
        FileChooser.ATTACHMENT_MAP.clear();
        RegistrationModel.REG_OBJ = null;
        ShopModel.CART_ITEMS = new JSONArray();
        ShopModel.shouldVerify = false;
        WalletModel.WALLET_DATA = null;
        LandingActivity.viewPager = null;
        PreferencesActivity.isEditing = false;
        RegistrationActivity.shouldWaitForVerCode = false;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
    }

    /** Stores a user the way sign-in does. */
    public static void signIn(String email, String code, String mobile) {
        // commit() writes synchronously, so the values are already in the file before the next
        // screen reads them.
        prefs().edit().putString(FrameworkActivity.KEY_EMAIL, email)
                .putString(FrameworkActivity.KEY_VERCODE, code)
                .putString(FrameworkActivity.MOBILE, mobile).commit();
    }

    public static void signIn() {
        signIn(USER, CODE, MOBILE);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, because idle() does not move Robolectric's clock and
        // the replies come from real threads. If the condition never holds, the test fails after
        // roughly 500 rounds of a 20 ms sleep plus the idle time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes first, so callbacks that are already posted run before the condition is
            // checked.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition has failed, so a condition met on
            // the last round still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The sleep gives network threads time to post their replies to the main looper
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets delayed main-looper work (the splash timer, pager rotations) run. */
    public static void advance(long millis) {
        // idleFor moves Robolectric's clock forward and runs each task that falls due on the way;
        // for example, advance(3000) fires a postDelayed of 3000 ms or less.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The HTTP status the stand-in server gives for a link the app hands on. */
    public static int served(String url) throws Exception {
        // This is a real HTTP request, so the URL must point at the running server. The finally
        // block disconnects even when getResponseCode throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume and makes it visible. Server
        // replies to its first requests are not handled yet, so wait for them with waitFor.
        return Robolectric.buildActivity(type).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another screen and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so that intent is kept on the
        // first non-null call.
        waitFor("a new screen", () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
