package com.example.phramacomm.ctu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * What the tests share: the stand-in server from its seed, a signed-in user, and a main looper
 * that is run until the app reaches an expected state (Volley answers on real threads).
 */
public final class TestSupport {

    public static final String USER = "user@test.example";
    public static final String CODE = "1234";
    public static final String MOBILE = "0821234567";

    private TestSupport() {
    }

    /** Starts the stand-in server (once) and puts its state back to the seed. */
    public static void freshServer() {
        StubServer.start();
        StubServer.reset();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
    }

    /** Stores a user the way sign-in does. */
    public static void signIn(String email, String code, String mobile) {
        prefs().edit().putString(FrameworkActivity.KEY_EMAIL, email)
                .putString(FrameworkActivity.KEY_VERCODE, code)
                .putString(FrameworkActivity.MOBILE, mobile).commit();
    }

    public static void signIn() {
        signIn(USER, CODE, MOBILE);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets delayed main-looper work (the splash timer, pager rotations) run. */
    public static void advance(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another screen and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor("a new screen", () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
