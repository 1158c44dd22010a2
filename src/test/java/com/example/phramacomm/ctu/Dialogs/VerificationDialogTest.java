/*
 * Robolectric tests of the code entry dialog. setUp stores only an email, so the device counts as
 * registered but unverified, and landing then asks for the code. A right code is kept as
 * KEY_VERCODE and marks the server's user verified. A wrong or empty code opens an error dialog
 * whose OK reopens the entry, and nothing is stored.
 */
package com.example.phramacomm.ctu.Dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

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
public class VerificationDialogTest {

    /**
     * The seeded user who has an emailed code and is not yet verified; "5678" is the right code
     * for this user.
     */
    private static final String EMAIL = "new@test.example";

    @Before
    public void setUp() {
        TestSupport.reset();
        // registered on this device, code not yet entered
        TestSupport.prefs().edit().putString(FrameworkActivity.KEY_EMAIL, EMAIL).commit();
    }

    /**
     * The entry field is the dialog's custom view, reached through its shadow. The same dialog is
     * returned so callers can wait for a newer one.
     */
    private static AlertDialog submit(AlertDialog dialog, String code) {
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * The shadow gives the message text that a plain AlertDialog does not expose.
     */
    private static String message(AlertDialog dialog) {
        return Shadows.shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void landingAsksForTheCodeAndTheRightOneIsStoredAndAccepted() throws Exception {
        // Opening landing with the email stored and no code is what brings up the code dialog.
        Screens.landing();
        AlertDialog home = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(home), message(home).contains(EMAIL));
        submit(home, "5678");
        TestSupport.waitFor("the toast", () -> "Successfully verified".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5678", TestSupport.prefs().getString(FrameworkActivity.KEY_VERCODE, null));
        // The code is accepted only after the server agrees, shown by the stored code and the
        // server's verified flag together.
        assertTrue(StubServer.user(EMAIL).getBoolean("verified"));
    }

    @Test
    public void wrongOrEmptyCodeOpensErrorDialogWhichAsksAgain() throws Exception {
        LandingActivity landing = Screens.landing();
        // The dialog landing opened on its own is dismissed first, so the one opened by the tap is
        // the latest.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // tapping the unverified email opens VerificationDialog
        landing.findViewById(R.id.profile_mail).performClick();
        AlertDialog dialog = submit(ShadowAlertDialog.getLatestAlertDialog(), "1111");
        // The error dialog replaces the entry dialog, so waiting for a different latest dialog
        // means the reply has been handled.
        TestSupport.waitFor("ErrorDialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter a valid verification code", message(error));
        assertFalse(TestSupport.prefs().contains(FrameworkActivity.KEY_VERCODE));
        assertFalse(StubServer.user(EMAIL).getBoolean("verified"));

        // OK brings the code entry back; an empty entry gives ErrorDialog at once
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the error dialog brings back a new entry dialog, not the dismissed one.
        TestSupport.waitFor("the code entry again", () -> ShadowAlertDialog.getLatestAlertDialog() != error);
        AlertDialog again = submit(ShadowAlertDialog.getLatestAlertDialog(), "");
        // An empty entry gets the same error as a wrong code, without storing anything.
        TestSupport.waitFor("ErrorDialog", () -> ShadowAlertDialog.getLatestAlertDialog() != again);
        assertEquals("Please enter a valid verification code", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(TestSupport.prefs().contains(FrameworkActivity.KEY_VERCODE));
    }
}
