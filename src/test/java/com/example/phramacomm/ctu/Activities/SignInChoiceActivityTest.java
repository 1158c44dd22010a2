package com.example.phramacomm.ctu.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.Models.RegistrationModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInChoiceActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        FrameworkActivity.SUBSCRIPTIONS = null;
        RegistrationModel.REG_OBJ = null;
        CategoriesModel.CATEGORY_ARRAY = new JSONArray();
    }

    private SignInChoiceActivity signIn(String email, String code) {
        SignInChoiceActivity activity = TestSupport.start(SignInChoiceActivity.class);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(code);
        activity.findViewById(R.id.signin_button).performClick();
        return activity;
    }

    /** The texts the screen's window shows (a snackbar is added to it). */
    static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private void waitForSnackbar(SignInChoiceActivity activity, String text) {
        TestSupport.waitFor("snackbar \"" + text + "\"",
                () -> texts(activity.getWindow().getDecorView(), new ArrayList<>()).contains(text));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void verifiedUserSignsInAndLandingShowsTheServersCategories() throws Exception {
        SignInChoiceActivity activity = signIn(TestSupport.USER, TestSupport.CODE);
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.USER, TestSupport.prefs().getString(FrameworkActivity.KEY_EMAIL, null));
        assertEquals(TestSupport.CODE, TestSupport.prefs().getString(FrameworkActivity.KEY_VERCODE, null));
        assertEquals(TestSupport.MOBILE, TestSupport.prefs().getString(FrameworkActivity.MOBILE, null));
        // subscriptions and the profile were fetched on the way
        assertEquals(0, FrameworkActivity.SUBSCRIPTIONS.length());
        assertEquals("Thandi", RegistrationModel.REG_OBJ.getJSONObject("data").getString("firstname"));

        LandingActivity landing = TestSupport.start(LandingActivity.class, next);
        ListView drawer = landing.findViewById(R.id.left_drawer);
        JSONArray seeded = StubServer.state().getJSONArray("categories");
        TestSupport.waitFor("the categories in the drawer", () -> drawer.getAdapter() != null
                && drawer.getAdapter().getCount() == CategoriesModel.MENU_EXTRAS_ARRAY.length() + seeded.length());
        int extras = CategoriesModel.MENU_EXTRAS_ARRAY.length();
        for (int i = 0; i < seeded.length(); i++) {
            View row = drawer.getAdapter().getView(extras + i, null, drawer);
            assertEquals(seeded.getJSONObject(i).getString("name"), ((TextView) row.findViewById(R.id.menu_text)).getText().toString());
        }
        assertEquals(TestSupport.USER, ((TextView) landing.findViewById(R.id.profile_mail)).getText().toString());
    }

    @Test
    public void unverifiedWrongOrEmptyEntriesStayWithASnackbar() {
        // the seeded user who has not verified the emailed code, with that code
        waitForSnackbar(signIn("new@test.example", "5678"), "You are not registered, please register an account");
        waitForSnackbar(signIn(TestSupport.USER, "0000"), "You are not registered, please register an account");
        waitForSnackbar(signIn(TestSupport.USER, ""), "Please enter the required fields");
        waitForSnackbar(signIn("", TestSupport.CODE), "Please enter the required fields");
        assertFalse(TestSupport.prefs().contains(FrameworkActivity.KEY_EMAIL));
        assertFalse(TestSupport.prefs().contains(FrameworkActivity.KEY_VERCODE));
    }

    @Test
    public void helpExplainsTheCodeAndRegisterOpensTheIntro() {
        SignInChoiceActivity activity = TestSupport.start(SignInChoiceActivity.class);
        activity.findViewById(R.id.question_mark).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        String message = ((TextView) help.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("verification code"));

        activity.findViewById(R.id.register_button).performClick();
        assertEquals(IntroActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
