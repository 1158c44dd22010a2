/*
 * Robolectric test of the EVENTS tab on the landing screen. CalenderFragment lists the server's
 * events in a ListView. Tapping an entry opens ItemDetailActivity with that event's article id.
 * The detail screen offers an add-to-calendar action that starts an Android calendar insert intent
 * filled from the event.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.phramacomm.ctu.Fragments.CalenderFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
    }

    @Test
    public void eventsTabListsTheServersEventsByDateAndOneOpensItsDetail() throws Exception {
        LandingActivity landing = Screens.landing();
        ListView list = Screens.tab(landing, "EVENTS", CalenderFragment.class).getView().findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        // Titles are read from the laid-out child views, so this collects only the rows actually
        // shown, in their on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(Screens.text(list.getChildAt(i), R.id.title_text));
        }
        assertEquals(Arrays.asList("Open day", "Derby day", "Choir festival", "Prize giving"), titles);

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Screens.follow picks up the activity the tap started.
        ItemDetailActivity detail = Screens.follow(landing, ItemDetailActivity.class);
        // The first row carries article id 1030 to the detail screen through the ARTICLE_ID extra.
        assertEquals("1030", detail.getIntent().getStringExtra(FrameworkActivity.ARTICLE_ID));
        // The article loads in the background; an empty title means it has not arrived yet.
        TestSupport.waitFor("the event", () -> Screens.text(detail, R.id.article_title).length() > 0);
        assertEquals("Open day", Screens.text(detail, R.id.article_title));

        // an event can be added to the calendar
        View calendar = detail.findViewById(R.id.calender_text);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        calendar.performClick();
        // The intent uses the calendar event MIME type and the calendar's standard title,
        // eventLocation and beginTime extras; beginTime is in epoch milliseconds.
        Intent add = TestSupport.nextStarted(detail);
        assertEquals("vnd.android.cursor.item/event", add.getType());
        assertEquals("Open day", add.getStringExtra("title"));
        assertEquals("1 Test Street, Pretoria", add.getStringExtra("eventLocation"));
        assertEquals(1896764400000L, add.getLongExtra("beginTime", 0));
    }
}
