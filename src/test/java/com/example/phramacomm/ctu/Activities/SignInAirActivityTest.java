/*
 * Robolectric smoke test: SignInAirActivity opens, and the first TextView in its content view
 * reads "Test".
 */
package com.example.phramacomm.ctu.Activities;

import android.view.ViewGroup;
import android.widget.TextView;

import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignInAirActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void opensWithItsLayout() {
        SignInAirActivity activity = TestSupport.start(SignInAirActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Screens.find searches depth-first and returns the first TextView, starting with the
        // content view itself.
        assertEquals("Test", Screens.find(content, TextView.class).getText().toString());
    }
}
