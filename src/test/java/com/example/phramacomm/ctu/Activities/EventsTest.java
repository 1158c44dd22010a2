package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.phramacomm.ctu.Fragments.CalenderFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.R;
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
        Home.reset();
        TestSupport.signIn();
    }

    @Test
    public void eventsTabListsTheServersEventsByDateAndOneOpensItsDetail() throws Exception {
        LandingActivity landing = Home.open(null);
        ListView list = (ListView) Home.tab(landing, "EVENTS", CalenderFragment.class).getView().findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText().toString());
        }
        assertEquals(Arrays.asList("Open day", "Derby day", "Choir festival", "Prize giving"), titles);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = Home.follow(landing);
        assertEquals(ItemDetailActivity.class, detail.getClass());
        assertEquals("1030", detail.getIntent().getStringExtra(FrameworkActivity.ARTICLE_ID));
        final TextView title = (TextView) detail.findViewById(R.id.article_title);
        TestSupport.waitFor("the event", () -> title.getText().length() > 0);
        assertEquals("Open day", title.getText().toString());

        // an event can be added to the calendar
        View calendar = detail.findViewById(R.id.calender_text);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        calendar.performClick();
        Intent add = TestSupport.nextStarted(detail);
        assertEquals("vnd.android.cursor.item/event", add.getType());
        assertEquals("Open day", add.getStringExtra("title"));
        assertEquals("1 Test Street, Pretoria", add.getStringExtra("eventLocation"));
        assertEquals(1896764400000L, add.getLongExtra("beginTime", 0));
    }
}
