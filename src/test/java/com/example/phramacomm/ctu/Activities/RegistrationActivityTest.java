/*
 * Robolectric tests of the registration screen in three modes: editing a signed-in user's profile,
 * registering a new user, and registering while waiting for the emailed code. Each test starts
 * from TestSupport.reset and opens the screen through startWithForm, so the server-built questions
 * exist before they are read. It then drives the form with the Screens helpers and checks the stub
 * server's stored user, the toast, the preferences and which screen is started or finished. The
 * stub server keeps each question's answers as a JSON array under the question id, so answers are
 * compared as serialized arrays.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test begins from the state TestSupport.reset sets up and
        // not from what an earlier test left.
        TestSupport.reset();
    }

    /**
     * Starts the screen and blocks until the title view reads "Join test". The form's questions
     * are built from the server's reply, so Screens.field or Screens.box called before this point
     * would find no question and throw.
     */
    private static RegistrationActivity startWithForm(Intent intent) {
        RegistrationActivity activity = TestSupport.start(RegistrationActivity.class, intent);
        TestSupport.waitFor("the server's form", () -> "Join test".equals(Screens.text(activity, R.id.reg_title)));
        return activity;
    }

    @Test
    public void signedInUserEditsTheProfileFilledFromTheServer() throws Exception {
        // Signing in first gives the landing screen a user; tapping its profile email must start
        // this screen with the "update" extra set to "yes", and that extra is the only difference
        // between the edit path and the register path here.
        TestSupport.signIn();
        LandingActivity landing = Screens.landing();
        landing.findViewById(R.id.profile_mail).performClick();
        Intent open = TestSupport.nextStarted(landing);
        assertEquals(RegistrationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("yes", open.getStringExtra("update"));

        RegistrationActivity activity = startWithForm(open);
        assertEquals("Thandi", ((EditText) activity.findViewById(R.id.first_name)).getText().toString());
        assertEquals(TestSupport.USER, ((EditText) activity.findViewById(R.id.email_et)).getText().toString());
        // Screens.field finds a question's input by its hint (text boxes) or by the label shown
        // just before it (dropdowns, radio groups, check boxes).
        EditText occupation = Screens.field(activity, "Occupation");
        assertEquals("Teacher", occupation.getText().toString());
        assertEquals("Gauteng", Screens.<TextView>field(activity, "Province").getText().toString());
        assertEquals("Email", Screens.<TextView>field(activity, "Preferred contact").getText().toString());
        // the saved check-box answers come back checked
        assertTrue(Screens.box(activity, "Interests", 0).isChecked());
        // The three box checks prove that the saved answers are mapped back onto boxes by
        // position: box 0 and box 2 come back ticked, and box 1 does not.
        assertFalse(Screens.box(activity, "Interests", 1).isChecked());
        assertTrue(Screens.box(activity, "Interests", 2).isChecked());

        ((EditText) activity.findViewById(R.id.last_name)).setText("Mokoena-Dlamini");
        occupation.setText("Principal");
        Screens.pick(activity, "Province", "KwaZulu-Natal");
        Screens.pick(activity, "Preferred contact", "SMS");
        Screens.box(activity, "Interests", 2).setChecked(false);
        Screens.box(activity, "Interests", 3).setChecked(true);
        // In update mode, submitting is expected to show the update toast and finish the screen,
        // which hands control back to the landing screen below it.
        activity.findViewById(R.id.register_text).performClick();

        TestSupport.waitFor("the toast", () -> "Profile successfully updated.".equals(ShadowToast.getTextOfLatestToast()));
        // back to the landing screen it came from
        assertTrue(activity.isFinishing());
        // The server's copy of the user is read directly, so this checks what was sent and not
        // just what the screen shows.
        JSONObject user = StubServer.user(TestSupport.USER);
        assertEquals("Mokoena-Dlamini", user.getString("surname"));
        JSONObject answers = user.getJSONObject("answers");
        assertEquals("[\"Principal\"]", answers.getJSONArray("1").toString());
        assertEquals("[\"KwaZulu-Natal\"]", answers.getJSONArray("3").toString());
        assertEquals("[\"SMS\"]", answers.getJSONArray("4").toString());
        // Box 2 was unticked and box 3 ticked, so the remaining ticked boxes are 0 and 3. The
        // array keeps box order, so box 0's answer comes first and box 3's second.
        assertEquals("[\"Sport\",\"Shop\"]", answers.getJSONArray("5").toString());
    }

    @Test
    public void newUserRegistersOrSkipsToLanding() throws Exception {
        // Skipping must open landing and finish this screen without sending anything. A fresh
        // screen is started after it because the skipped one is finishing.
        RegistrationActivity skip = startWithForm(new Intent());
        skip.findViewById(R.id.skip_text).performClick();
        assertEquals(LandingActivity.class.getName(), TestSupport.nextStarted(skip).getComponent().getClassName());
        assertTrue(skip.isFinishing());

        RegistrationActivity activity = startWithForm(new Intent());
        // A plain Intent has no "update" extra, so the fields start empty instead of being filled
        // from a stored profile.
        assertEquals("", ((EditText) activity.findViewById(R.id.first_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.first_name)).setText("Sipho");
        ((EditText) activity.findViewById(R.id.last_name)).setText("Nkosi");
        ((EditText) activity.findViewById(R.id.mobile)).setText("0829990000");
        ((EditText) activity.findViewById(R.id.email_et)).setText("sipho@test.example");
        Screens.<EditText>field(activity, "Occupation").setText("Student");
        activity.findViewById(R.id.register_text).performClick();

        // Without "shouldWait", submitting goes straight to landing. The new email and mobile
        // number are kept in the preferences, and the server's user stays unverified.
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Registration successful.", ShadowToast.getTextOfLatestToast());
        assertEquals("sipho@test.example", TestSupport.prefs().getString(FrameworkActivity.KEY_EMAIL, null));
        assertEquals("0829990000", TestSupport.prefs().getString(FrameworkActivity.MOBILE, null));
        JSONObject user = StubServer.user("sipho@test.example");
        assertFalse(user.getBoolean("verified"));
        assertEquals("[\"Student\"]", user.getJSONObject("answers").getJSONArray("1").toString());
        // the untouched dropdown and radio option send no answer, not their "Tap to select" label
        assertEquals("[]", user.getJSONObject("answers").getJSONArray("3").toString());
        assertEquals("[]", user.getJSONObject("answers").getJSONArray("4").toString());
    }

    @Test
    public void newUserWaitingForTheCodeEntersItInTheDialogAndGetsTheFormBack() throws Exception {
        // The "shouldWait" extra makes submitting open a code dialog instead of leaving the
        // screen.
        RegistrationActivity activity = startWithForm(new Intent().putExtra("shouldWait", true));
        ((EditText) activity.findViewById(R.id.first_name)).setText("Lerato");
        ((EditText) activity.findViewById(R.id.last_name)).setText("Dube");
        ((EditText) activity.findViewById(R.id.mobile)).setText("0827770000");
        ((EditText) activity.findViewById(R.id.email_et)).setText("lerato+news@test.example");
        activity.findViewById(R.id.register_text).performClick();

        TestSupport.waitFor("the code dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // the screen stays open under the dialog
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(StubServer.user("lerato+news@test.example").getString("code"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the toast", () -> "Successfully verified".equals(ShadowToast.getTextOfLatestToast()));

        // the form is fetched for the stored email with its plus sign
        RegistrationActivity profile = startWithForm(new Intent());
        // The new screen fetches the profile by the stored email, so seeing the first name entered
        // above shows the plus sign survived that request.
        assertEquals("Lerato", ((EditText) profile.findViewById(R.id.first_name)).getText().toString());
    }
}
