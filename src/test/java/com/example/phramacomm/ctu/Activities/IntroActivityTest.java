/*
 * Robolectric tests of IntroActivity's registration. It loads a registration form from the server
 * and builds an input for each option type. It posts the user's details and answers, and after
 * acceptance saves the email and mobile to preferences. Then it turns its static intro_pager to
 * the second page, where category tiles in a GridView are toggled. The done button saves the
 * picked categories as "id|name" strings and starts LandingActivity. A refused registration keeps
 * page 0 and stores nothing.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private static final String EMAIL = "lindiwe@test.example";

    @Before
    public void setUp() {
        // No sign-in here, because registration itself is what is under test.
        TestSupport.reset();
    }

    private IntroActivity startWithForm() {
        IntroActivity intro = TestSupport.start(IntroActivity.class);
        // The server's form title appearing in reg_title shows the form has been fetched and
        // built.
        TestSupport.waitFor("the server's form", () -> "Join test".equals(Screens.text(intro, R.id.reg_title)));
        return intro;
    }

    /**
     * Fills the four fixed details; the email is a parameter so the refusal test can pass one the
     * server rejects.
     */
    private void fill(IntroActivity intro, String email) {
        ((EditText) intro.findViewById(R.id.first_name)).setText("Lindiwe");
        ((EditText) intro.findViewById(R.id.last_name)).setText("Dube");
        ((EditText) intro.findViewById(R.id.mobile)).setText("0827654321");
        ((EditText) intro.findViewById(R.id.email_et)).setText(email);
    }

    @Test
    public void registersOnTheServerThenSavesPickedFavouritesAndOpensLanding() throws Exception {
        IntroActivity intro = startWithForm();
        // every option type of the server's form is built
        Screens.<EditText>field(intro, "Occupation").setText("Nurse");
        Screens.<EditText>field(intro, "Tell us about yourself").setText("Likes choirs");
        TextView province = Screens.field(intro, "Province");
        // An unpicked dropdown shows the placeholder text.
        assertEquals("Tap to select", province.getText().toString());
        Screens.pick(intro, "Province", "Western Cape");
        Screens.pick(intro, "Preferred contact", "Phone");
        assertEquals("Western Cape", province.getText().toString());
        // Box index 3 is labelled Shop; checking index 1 produces the "Culture" answer below.
        assertEquals("Shop", Screens.box(intro, "Interests", 3).getText().toString());
        Screens.box(intro, "Interests", 1).setChecked(true);
        fill(intro, EMAIL);
        intro.findViewById(R.id.register_text).performClick();

        // Acceptance turns the pager to index 1, the second page.
        TestSupport.waitFor("page 2", () -> IntroActivity.intro_pager.getCurrentItem() == 1);
        assertEquals("Registration successful.", ShadowToast.getTextOfLatestToast());
        assertEquals(EMAIL, TestSupport.prefs().getString(FrameworkActivity.KEY_EMAIL, null));
        assertEquals("0827654321", TestSupport.prefs().getString(FrameworkActivity.MOBILE, null));
        JSONObject user = StubServer.user(EMAIL);
        assertEquals("Dube", user.getString("surname"));
        // A new user is stored unverified.
        assertFalse(user.getBoolean("verified"));
        JSONObject answers = user.getJSONObject("answers");
        assertEquals("[\"Nurse\"]", answers.getJSONArray("1").toString());
        assertEquals("[\"Likes choirs\"]", answers.getJSONArray("2").toString());
        assertEquals("[\"Western Cape\"]", answers.getJSONArray("3").toString());
        assertEquals("[\"Phone\"]", answers.getJSONArray("4").toString());
        assertEquals("[\"Culture\"]", answers.getJSONArray("5").toString());

        GridView grid = intro.findViewById(R.id.grid_view);
        // The tiles load asynchronously; eight tiles means the adapter is complete.
        TestSupport.waitFor("the category tiles", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
        // Each tap toggles a tile, so two taps on Shop cancel out and leave Library and Events.
        for (int position : new int[]{1, 2, 2, 3}) { // Library, Shop, Shop again (deselects), Events
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        intro.findViewById(R.id.done_button).performClick();
        Intent next = TestSupport.nextStarted(intro);
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        // The picked tiles are stored as a set of "id|name" strings.
        assertEquals(new HashSet<>(Arrays.asList("2|Library", "4|Events")),
                TestSupport.prefs().getStringSet("categories", null));
    }

    @Test
    public void aDropdownLeftUnpickedSendsNoAnswer() throws Exception {
        IntroActivity intro = startWithForm();
        fill(intro, EMAIL);
        intro.findViewById(R.id.register_text).performClick();
        TestSupport.waitFor("page 2", () -> IntroActivity.intro_pager.getCurrentItem() == 1);
        // A dropdown still on its placeholder sends an empty answer array, not the placeholder
        // text.
        assertEquals("[]", StubServer.user(EMAIL).getJSONObject("answers").getJSONArray("3").toString());
    }

    @Test
    public void refusedRegistrationShowsTheServersMessageAndStaysOnTheForm() {
        IntroActivity intro = startWithForm();
        fill(intro, "not-an-email");
        intro.findViewById(R.id.register_text).performClick();
        // The server's refusal message is shown as a toast.
        TestSupport.waitFor("the server's message", () -> "Please enter a valid email address".equals(ShadowToast.getTextOfLatestToast()));
        // The pager stays on the form page and no email is saved.
        assertEquals(0, IntroActivity.intro_pager.getCurrentItem());
        assertNull(TestSupport.prefs().getString(FrameworkActivity.KEY_EMAIL, null));
    }
}
