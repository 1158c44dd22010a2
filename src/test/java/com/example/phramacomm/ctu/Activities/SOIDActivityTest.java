/*
 * Robolectric tests of the SOID entry screen. submit starts the screen, types an SOID and taps
 * enter. A known SOID must fill the static AppStyleModel colours and style, store the company name
 * in preferences and open landing. An unknown one must show a toast, start nothing and leave the
 * style as the test found it.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.Intent;
import android.widget.EditText;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.Models.AppStyleModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SOIDActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Returns the screen without waiting; each test waits for the outcome it expects, either a
     * started screen or a toast.
     */
    private SOIDActivity submit(String soid) {
        SOIDActivity activity = TestSupport.start(SOIDActivity.class);
        ((EditText) activity.findViewById(R.id.soInput)).setText(soid);
        activity.findViewById(R.id.enterButton).performClick();
        return activity;
    }

    @Test
    public void knownSoidStoresTheCompanyStyleAndOpensLanding() {
        // typed in lower case: the screen upper-cases it
        SOIDActivity activity = submit("test01");
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        // the seed's title-bar colour has no "#": it is stored with one
        assertEquals("#1F5F99", AppStyleModel.toolbar_color);
        assertEquals("#FFFFFF", AppStyleModel.toolbar_text_color);
        assertEquals("B", AppStyleModel.app_style);
        assertEquals("test", TestSupport.prefs().getString(FrameworkActivity.COMPANY_NAME, null));
        // The screen finishes after it starts landing, so finishing is waited for rather than
        // asserted at once.
        TestSupport.waitFor("the screen to close", activity::isFinishing);
    }

    @Test
    public void unknownSoidShowsItsToastAndStays() {
        SOIDActivity activity = submit("NOPE99");
        TestSupport.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to get company details, please check that you have entered the correct SOID",
                ShadowToast.getTextOfLatestToast());
        // A null next-started activity together with a non-finishing screen means the user stays
        // on the entry screen to try again.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // AppStyleModel keeps "#494949" here, so a failed lookup leaves the toolbar colour
        // untouched instead of writing partial company data.
        assertEquals("#494949", AppStyleModel.toolbar_color);
    }
}
