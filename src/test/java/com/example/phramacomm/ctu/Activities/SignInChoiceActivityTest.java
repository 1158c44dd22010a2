/*
 * Robolectric tests of the sign-in screen. They check that a verified user's email, code and
 * mobile number are stored and that the subscriptions and profile are fetched, then that landing
 * lists the seeded categories after the drawer's fixed entries. Failed sign-ins must leave a
 * snackbar, start nothing and store nothing. The help icon and the register button are also
 * checked.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.Models.RegistrationModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInChoiceActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Waits for the snackbar, then asserts that no screen was started, which proves the failure
     * kept the user on this screen.
     */
    private void waitForSnackbar(SignInChoiceActivity activity, String text) {
        TestSupport.waitFor("snackbar \"" + text + "\"", () -> Screens.snackbarShows(activity, text));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void verifiedUserSignsInAndLandingShowsTheServersCategories() throws Exception {
        FrameworkActivity.SUBSCRIPTIONS = null; // so the fetch below is seen
        SignInChoiceActivity activity = Screens.signIn(TestSupport.USER, TestSupport.CODE);
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(TestSupport.USER, TestSupport.prefs().getString(FrameworkActivity.KEY_EMAIL, null));
        assertEquals(TestSupport.CODE, TestSupport.prefs().getString(FrameworkActivity.KEY_VERCODE, null));
        assertEquals(TestSupport.MOBILE, TestSupport.prefs().getString(FrameworkActivity.MOBILE, null));
        // subscriptions and the profile were fetched on the way
        assertEquals(0, FrameworkActivity.SUBSCRIPTIONS.length());
        assertEquals("Thandi", RegistrationModel.REG_OBJ.getJSONObject("data").getString("firstname"));

        LandingActivity landing = Screens.landing(next);
        ListView drawer = landing.findViewById(R.id.left_drawer);
        JSONArray seeded = StubServer.state().getJSONArray("categories");
        TestSupport.waitFor("the categories in the drawer", () -> drawer.getAdapter() != null
                && drawer.getAdapter().getCount() == CategoriesModel.MENU_EXTRAS_ARRAY.length() + seeded.length());
        int extras = CategoriesModel.MENU_EXTRAS_ARRAY.length();
        // Category rows follow the fixed entries, so seeded category i is at position extras + i.
        // getView with a null row builds a fresh view for each position.
        for (int i = 0; i < seeded.length(); i++) {
            assertEquals(seeded.getJSONObject(i).getString("name"),
                    Screens.text(drawer.getAdapter().getView(extras + i, null, drawer), R.id.menu_text));
        }
        assertEquals(TestSupport.USER, Screens.text(landing, R.id.profile_mail));
    }

    @Test
    public void unverifiedWrongOrEmptyEntriesStayWithASnackbar() {
        // the seeded user who has not verified the emailed code, with that code
        waitForSnackbar(Screens.signIn("new@test.example", "5678"), "You are not registered, please register an account");
        // An empty email and an empty code give the same snackbar.
        waitForSnackbar(Screens.signIn(TestSupport.USER, ""), "Please enter the required fields");
        waitForSnackbar(Screens.signIn("", TestSupport.CODE), "Please enter the required fields");
        // No failed attempt may write the email or code, because a stored email is what later
        // screens treat as signed in.
        assertFalse(TestSupport.prefs().contains(FrameworkActivity.KEY_EMAIL));
        assertFalse(TestSupport.prefs().contains(FrameworkActivity.KEY_VERCODE));
    }

    @Test
    public void helpExplainsTheCodeAndRegisterOpensTheIntro() {
        SignInChoiceActivity activity = TestSupport.start(SignInChoiceActivity.class);
        activity.findViewById(R.id.question_mark).performClick();
        Dialog help = Screens.dialog();
        assertTrue(help.isShowing());
        String message = Screens.text(help.getWindow().getDecorView(), android.R.id.message);
        // Passing the message as the assertion text shows the actual help text if it lacks the
        // phrase.
        assertTrue(message, message.contains("verification code"));

        activity.findViewById(R.id.register_button).performClick();
        // Register hands over to IntroActivity and finishes the sign-in screen.
        assertEquals(IntroActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
