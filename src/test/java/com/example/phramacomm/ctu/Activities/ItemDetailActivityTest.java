/*
 * Robolectric tests of ItemDetailActivity, which loads an article by id from StubServer. It shows
 * the title, category, an image loaded by Glide, HTML content in a WebView and a ViewPager of
 * banners. Its icons open the video player, gallery, attachments, share chooser and navigation. An
 * article without text hands over to its single piece of content and finishes. The tests also
 * cover banner timing after a user swipe and DownloadPDFTask passing a downloaded file on through
 * a content URI.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.Utilities.DownloadPDFTask;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
    }

    @Test
    public void articleShowsItsContentAndItsIconsOpenTheViewers() throws Exception {
        ItemDetailActivity detail = Screens.article("1001");
        TestSupport.waitFor("the article", () -> Screens.text(detail, R.id.article_title).length() > 0);
        assertEquals("Welcome to test", Screens.text(detail, R.id.article_title));
        assertEquals("Library", Screens.text(detail, R.id.article_category));
        final ImageView image = (ImageView) detail.findViewById(R.id.article_image);
        // Glide loads off the main thread; the drawable only becomes Glide's bitmap type once
        // loading is done.
        TestSupport.waitFor("the article image", () -> image.getDrawable() instanceof GlideBitmapDrawable);
        WebView content = (WebView) detail.findViewById(R.id.article_content);
        assertTrue(Shadows.shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<h2>Welcome</h2>"));
        // Advancing the clock lets pending work for the banner pager run before its page count is
        // read.
        TestSupport.advance(600);
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter().getCount());

        String video = StubServer.BASE + "/files/video.html";
        detail.findViewById(R.id.video_img).performClick();
        VideoPlayerActivity player = Screens.follow(detail, VideoPlayerActivity.class);
        // The video icon opens the video page in VideoPlayerActivity's WebView.
        assertEquals(video, Shadows.shadowOf((WebView) player.findViewById(R.id.web_view)).getLastLoadedUrl());

        detail.findViewById(R.id.gallery_img).performClick();
        ViewPager photos = Screens.follow(detail, GalleryActivity.class).findViewById(R.id.view_pager);
        assertEquals(3, photos.getAdapter().getCount());
        // Moving to index 2, the last of three photos, checks that the gallery pager reaches its
        // end.
        photos.setCurrentItem(2);
        assertEquals(2, photos.getCurrentItem());

        detail.findViewById(R.id.attachments_img).performClick();
        // The attachment is picked by title from the dialog; the text file opens inside
        // WebViewerActivity.
        Screens.choose("Visitor notes");
        WebViewerActivity viewer = Screens.follow(detail, WebViewerActivity.class);
        assertEquals(StubServer.BASE + "/files/notes.txt",
                Shadows.shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());

        Screens.tap(detail, R.id.share_img);
        Intent chooser = TestSupport.nextStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is a message followed by the link, so the link is everything from "http"
        // on; TestSupport.served then checks the stub answers it with 200.
        String link = shared.substring(shared.indexOf("http"));
        assertEquals(StubServer.BASE + "/so/articles/generate/html?id=1001&company=test&logo=true", link);
        assertEquals(200, TestSupport.served(link));

        Screens.tap(detail, R.id.navigate_text);
        Intent navigate = TestSupport.nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // Navigation uses the article's coordinates as latitude,longitude.
        assertEquals("google.navigation:q=-25.7545,28.2314", navigate.getDataString());
    }

    @Test
    public void bannersMoveOnAFullIntervalAfterTheUserTurnsThem() {
        ItemDetailActivity detail = Screens.article("1001");
        TestSupport.waitFor("the article", () -> Screens.text(detail, R.id.article_title).length() > 0);
        TestSupport.advance(600);
        ViewPager banners = detail.findViewById(R.id.view_pager);
        // Worked timing: the user turns pages here, so the next automatic turn must wait a full
        // PAGER_INTERVAL from now. At PAGER_INTERVAL − 200 the pager is still on 0, and 400 later,
        // at interval + 200, it has turned to 1.
        TestSupport.advance(2500);
        // the user turns to the second banner and back: the next turn comes a full interval later
        banners.setCurrentItem(1, false);
        banners.setCurrentItem(0, false);
        TestSupport.advance(FrameworkActivity.PAGER_INTERVAL - 200);
        assertEquals(0, banners.getCurrentItem());
        TestSupport.advance(400);
        assertEquals(1, banners.getCurrentItem());
    }

    @Test
    public void anArticleLinkIsOfferedBeforeItsDocument() throws Exception {
        ItemDetailActivity detail = Screens.article("1013");
        Screens.tap(detail, R.id.attachments_img);
        // The attachments dialog lists the link before the documents; the count of 2 means one
        // link and one document.
        ListAdapter offered = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals(2, offered.getCount());
        assertEquals("Issuu link", offered.getItem(0));
        Screens.choose("Team sheet");
        WebViewerActivity viewer = Screens.follow(detail, WebViewerActivity.class);
        assertEquals(StubServer.BASE + "/files/notes.txt",
                Shadows.shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aDocumentWithAnUpperCaseExtensionOpensInThePdfViewer() throws Exception {
        ItemDetailActivity detail = Screens.article("1001");
        Screens.tap(detail, R.id.attachments_img);
        Screens.choose("Timetable");
        // A document whose extension is upper case still goes to an external PDF viewer.
        Intent next = TestSupport.nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("application/pdf", next.getType());
    }

    @Test
    public void aDownloadedDocumentIsHandedOnReadableByTheViewer() throws Exception {
        ItemDetailActivity detail = Screens.article("1001");
        // The task is given the file URL and the activity it hands the download to.
        new DownloadPDFTask().execute(StubServer.BASE + "/files/calendar.pdf", detail);
        Intent viewer = TestSupport.nextStarted(detail);
        assertEquals("application/pdf", viewer.getType());
        // through the app's FileProvider, with leave to read it
        assertEquals("content", viewer.getData().getScheme());
        // Without the read grant, the viewer app could not open the content URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anArticleWithoutTextOpensItsOnlyContentInstead() throws Exception {
        // live stream, RSS feed, video, several images, one document: in that order of precedence
        String[][] cases = {
                {"1050", LiveStreamActivity.class.getName()},
                {"1005", RssActivity.class.getName()},
                {"1004", VideoPlayerActivity.class.getName()},
                {"1003", GalleryActivity.class.getName()},
                {"1002", null}};
        Intent live = null;
        for (String[] c : cases) {
            ItemDetailActivity detail = Screens.article(c[0]);
            Intent next = TestSupport.nextStarted(detail);
            // Keeps the first redirect, the live stream one, to start the stream screen with it
            // afterwards.
            live = live == null ? next : live;
            // Every redirect finishes the detail screen.
            assertTrue(c[0], detail.isFinishing());
            if (c[1] != null) {
                assertEquals(c[0], c[1], next.getComponent().getClassName());
            } else {
                // A single document opens in an external PDF viewer.
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals("application/pdf", next.getType());
                assertEquals(StubServer.BASE + "/files/calendar.pdf", next.getDataString());
            }
        }
        // Starting LiveStreamActivity with the redirect intent checks that the stream address
        // reaches its VideoView.
        LiveStreamActivity stream = TestSupport.start(LiveStreamActivity.class, live);
        assertEquals("rtmp://127.0.0.1:1935/live/assembly",
                Shadows.shadowOf((VideoView) stream.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void anArticleWithoutTextOrOtherContentStaysOpen() {
        ItemDetailActivity detail = Screens.article("1014");
        TestSupport.waitFor("the article", () -> Screens.text(detail, R.id.article_title).length() > 0);
        assertEquals("Kit day", Screens.text(detail, R.id.article_title));
        assertFalse(detail.isFinishing());
        // With no text and no other content, nothing is started and the article screen stays open.
        assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
    }
}
