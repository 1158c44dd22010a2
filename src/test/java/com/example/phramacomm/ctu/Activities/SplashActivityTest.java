/*
 * Robolectric test of a cold start: with no stored email, the splash must open the sign-in choice
 * screen, and the start-up push registration must reach the stub server.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.Intent;

import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void launcherWithoutStoredEmailOpensSignInChoice() throws Exception {
        // Screens.launch uses the manifest's launcher intent, waits for the style and forms, runs
        // the splash timer and returns the intent the splash started.
        Intent next = Screens.launch();
        assertEquals(SignInChoiceActivity.class.getName(), next.getComponent().getClassName());
        // the start-up push registration reached the server
        TestSupport.waitFor("push registration",
                () -> StubServer.state().optJSONArray("pushRegistrations").length() > 0);
    }
}
