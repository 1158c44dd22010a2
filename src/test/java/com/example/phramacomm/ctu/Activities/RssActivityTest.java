/*
 * Robolectric test of the feed screen. An article that is only a feed hands over to RssActivity,
 * whose list is filled from the stub server's feed. Tapping a row opens WebViewerActivity, and the
 * test checks the URL the web view loaded and that the stub server served it.
 */
package com.example.phramacomm.ctu.Activities;

import android.webkit.WebView;
import android.widget.ListView;

import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RssActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
    }

    @Test
    public void feedItemsAreListedAndOneOpensInTheWebViewer() throws Exception {
        // the "World news feed" article is only a feed: its detail hands over to the feed screen
        RssActivity rss = Screens.follow(Screens.article("1005"), RssActivity.class);
        ListView list = rss.findViewById(R.id.list_view);
        // The adapter is set only once the feed has arrived. The 100 ms advance then lets the
        // ListView lay out its rows; getChildAt returns null for rows not yet laid out.
        TestSupport.waitFor("the feed", () -> list.getAdapter() != null);
        TestSupport.advance(100);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Choir festival line-up", Screens.text(list.getChildAt(1), R.id.rss_title));
        assertEquals("Tue, 28 May 2024 15:30:00 +0200", Screens.text(list.getChildAt(1), R.id.rss_date));

        // Position 1 is the same row whose title and date were just checked, so the link it opens
        // belongs to that item.
        list.performItemClick(list.getChildAt(1), 1, 1);
        WebViewerActivity viewer = Screens.follow(rss, WebViewerActivity.class);
        String link = StubServer.BASE + "/so/articles/generate/html?id=1012&company=test";
        assertEquals(link, Shadows.shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());
        // TestSupport.served returns the status the stub server gave for that URL, so 200 shows
        // the viewer really requested the page.
        assertEquals(200, TestSupport.served(link));
    }
}
