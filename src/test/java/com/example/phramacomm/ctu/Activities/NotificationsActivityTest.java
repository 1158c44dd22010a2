/*
 * Checks the notifications list reached from the home toolbar. Two pushes with different
 * timestamps are recorded before the landing screen opens. The list must show them newest first,
 * and only the article push, carrying its id, may open a detail screen.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.Intent;
import android.widget.ListView;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
    }

    @Test
    public void receivedPushesNewestFirstAndArticleOpens() throws Exception {
        // The timestamps 1500000000000 and 1600000000000 make the survey push the later one, so it
        // is expected first; the "|" in this title must reach the row text unchanged.
        Screens.push("article", "1010", "Derby day | results", 1500000000000L);
        Screens.push("interactionform", "1", "Please fill in the survey", 1600000000000L);

        LandingActivity landing = Screens.landing();
        landing.findViewById(R.id.toolbar).findViewById(R.id.notifications_button).performClick();
        NotificationsActivity notifications = Screens.follow(landing, NotificationsActivity.class);

        ListView list = notifications.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Advancing the clock lets queued layout run, so getChildAt returns laid-out rows.
        TestSupport.advance(10);
        assertEquals("Please fill in the survey", Screens.text(list.getChildAt(0), android.R.id.text1));
        assertEquals("Derby day | results", Screens.text(list.getChildAt(1), android.R.id.text1));

        // only an article message opens a screen
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Clicking the interactionform row starts nothing, so the next started activity is null.
        assertNull(Shadows.shadowOf(notifications).getNextStartedActivity());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = TestSupport.nextStarted(notifications);
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1010", detail.getStringExtra(FrameworkActivity.ARTICLE_ID));
    }
}
