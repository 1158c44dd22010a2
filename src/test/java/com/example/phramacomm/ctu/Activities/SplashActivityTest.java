package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Intent;

import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    private Intent launchAndWait() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(SplashActivity.class, splash.getClass());
        TestSupport.advance(3500);
        return TestSupport.nextStarted(splash);
    }

    @Test
    public void launcherWithoutStoredEmailOpensSignInChoice() throws Exception {
        Intent next = launchAndWait();
        assertEquals(SignInChoiceActivity.class.getName(), next.getComponent().getClassName());
        // the start-up push registration reached the server
        TestSupport.waitFor("push registration",
                () -> StubServer.state().optJSONArray("pushRegistrations").length() > 0);
    }

    @Test
    public void launcherWithStoredEmailOpensLanding() throws Exception {
        TestSupport.signIn();
        Intent next = launchAndWait();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("pushid"));
    }
}
