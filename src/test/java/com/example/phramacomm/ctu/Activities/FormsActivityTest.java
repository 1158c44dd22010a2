package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.Framwork.FileChooser;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.ArticleDetailModel;
import com.example.phramacomm.ctu.Models.FormsListModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormsActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        FormsListModel.FORMS_LIST_ARRAY = new JSONArray();
        ArticleDetailModel.ARTICLE_DETAIL_OBJ = null;
    }

    /** Taps the list entry with the given label in the latest list dialog. */
    private static void pick(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (label.contentEquals(items[i])) {
                shadowOf(dialog).clickOnItem(i);
                TestSupport.advance(0);
                return;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    /** The view of content_holder shown right after the label (the field's input or selector). */
    private static <T extends View> T after(Activity form, String label) {
        ViewGroup holder = form.findViewById(R.id.content_holder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            View child = holder.getChildAt(i);
            if (child instanceof EditText && label.contentEquals(((EditText) child).getHint())) {
                return (T) child;
            }
            if (child instanceof TextView && label.contentEquals(((TextView) child).getText())) {
                return (T) holder.getChildAt(i + 1);
            }
        }
        throw new AssertionError(label + " not shown");
    }

    private static Activity openForm(Activity from) {
        Intent next = TestSupport.nextStarted(from);
        assertEquals(FormsActivity.class.getName(), next.getComponent().getClassName());
        Activity form = TestSupport.start(FormsActivity.class, next);
        TestSupport.waitFor("the form", () -> form.findViewById(R.id.submit_button).getVisibility() == View.VISIBLE);
        return form;
    }

    private static File file(String name, String text) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static void attach(Activity form, String name) {
        after(form, "Attach a file").performClick();
        pick("Documents/");
        pick(name);
    }

    @Test
    public void formFromMoreMenuIsFilledAndSubmitted() throws Exception {
        TestSupport.signIn();
        file("notes.txt", "bring a hat");
        file("other.txt", "not this one");
        Activity splash = TestSupport.start(SplashActivity.class);
        TestSupport.waitFor("forms list", () -> FormsListModel.FORMS_LIST_ARRAY.length() == 2);
        TestSupport.advance(3500);
        Activity landing = TestSupport.start(LandingActivity.class, TestSupport.nextStarted(splash));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.more_image).getVisibility());
        landing.findViewById(R.id.more_image).performClick();
        pick("Forms");
        pick("Contact us");
        Activity form = openForm(landing);

        // the signed-in user's details come filled in
        assertEquals("user@test.example", ((EditText) after(form, "Email address")).getText().toString());
        ((EditText) after(form, "Subject")).setText("Open day");
        ((EditText) after(form, "Budget: ZAR")).setText("150.50");
        after(form, "Department").performClick();
        pick("Finance");
        after(form, "Reply by").performClick();
        pick("Phone");
        after(form, "Send to").performClick();
        pick("Principal");
        after(form, "Preferred date").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2025, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        after(form, "Preferred time").performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.advance(0);
        assertEquals("2025/03/14", ((TextView) after(form, "Preferred date")).getText().toString());
        ((CheckBox) ((LinearLayout) after(form, "I am interested in")).getChildAt(1)).setChecked(true);
        attach(form, "notes.txt");
        attach(form, "other.txt");
        // the second file is taken off again
        LinearLayout files = after(form, "Upload file");
        assertEquals(2, files.getChildCount());
        files.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.advance(1000);
        assertEquals(1, files.getChildCount());

        form.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("form closed", form::isFinishing);
        assertEquals("Form submitted successfully", ShadowToast.getTextOfLatestToast());

        JSONObject submission = StubServer.state().getJSONArray("submissions").getJSONObject(0);
        assertTrue(submission.getBoolean("submitted"));
        JSONObject answers = submission.getJSONObject("answers");
        assertEquals("[\"Open day\"]", answers.get("4").toString());
        assertEquals("[\"150.50\"]", answers.get("7").toString());
        assertEquals("[\"Finance\"]", answers.get("8").toString());
        assertEquals("[\"Phone\"]", answers.get("9").toString());
        assertEquals("[\"2025-03-14\"]", answers.get("10").toString());
        assertEquals("[\"14:30:00\"]", answers.get("11").toString());
        assertEquals("[\"principal@test.example\"]", answers.get("12").toString());
        assertEquals("[\"Sport\"]", answers.get("14").toString());
        JSONArray attachment = answers.getJSONArray("13");
        assertEquals("notes.txt", attachment.getString(1));
        String generated = attachment.getString(0);
        assertEquals("[\"" + generated + "\"]", submission.getJSONArray("attachments").toString());
        JSONArray uploads = StubServer.state().getJSONArray("uploads");
        assertEquals(1, uploads.length());
        assertEquals(generated, uploads.getJSONObject(0).getString("fileName"));
        assertEquals("bring a hat", new String(Base64.getDecoder().decode(uploads.getJSONObject(0).getString("content")),
                StandardCharsets.UTF_8));
    }

    @Test
    public void articleFormsAndServerErrors() throws Exception {
        // a stale code: the server turns the form down with its message and the screen stays
        TestSupport.signIn(TestSupport.USER, "0000", TestSupport.MOBILE);
        // a file picked in an earlier form is not sent with this one
        FileChooser.ATTACHMENT_MAP.put("old.txt", new File("old.txt"));
        Intent intent = new Intent().putExtra(FrameworkActivity.ARTICLE_ID, "1001");
        Activity detail = TestSupport.start(ItemDetailActivity.class, intent);
        TestSupport.waitFor("forms icon", () -> detail.findViewById(R.id.interact_img).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.interact_img).performClick();
        pick("Give feedback");
        Activity form = openForm(detail);
        // without a known code nothing comes filled in
        assertEquals("", ((EditText) after(form, "Your name")).getText().toString());
        ((EditText) after(form, "Your name")).setText("Sam");
        form.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please register and verify your email address before submitting a form", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, StubServer.state().getJSONArray("submissions").length());

        // signed in properly the same form goes through, tied to the article
        TestSupport.signIn();
        form.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("form closed", form::isFinishing);
        JSONObject submission = StubServer.state().getJSONArray("submissions").getJSONObject(0);
        assertEquals("1001", submission.getString("articleId"));
        assertEquals("[\"Sam\"]", submission.getJSONObject("answers").get("1").toString());
        // the unanswered choice goes out without answers
        assertEquals("[]", submission.getJSONObject("answers").get("2").toString());
    }
}
