package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RssActivityTest {

    @Before
    public void setUp() {
        Home.reset();
        TestSupport.signIn();
    }

    @Test
    public void feedItemsAreListedAndOneOpensInTheWebViewer() throws Exception {
        // the "World news feed" article is only a feed: its detail hands over to the feed screen
        Intent article = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class)
                .putExtra(FrameworkActivity.ARTICLE_ID, "1005");
        Activity rss = Home.follow(Robolectric.buildActivity(ItemDetailActivity.class, article).setup().get());
        assertEquals(RssActivity.class, rss.getClass());
        final ListView list = (ListView) rss.findViewById(R.id.list_view);
        TestSupport.waitFor("the feed", () -> list.getAdapter() != null);
        TestSupport.advance(100);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Choir festival line-up", ((TextView) list.getChildAt(1).findViewById(R.id.rss_title)).getText().toString());
        assertEquals("Tue, 28 May 2024 15:30:00 +0200", ((TextView) list.getChildAt(1).findViewById(R.id.rss_date)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity viewer = Home.follow(rss);
        assertEquals(WebViewerActivity.class, viewer.getClass());
        String link = StubServer.BASE + "/so/articles/generate/html?id=1012&company=test";
        assertEquals(link, Shadows.shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(200, LandingActivityTest.served(link));
    }
}
