/*
 * Robolectric tests of FormsActivity, which builds a form from the server's field list and submits
 * it. The form offers text, dropdown, date, time, checkbox and file fields. Answers reach
 * StubServer keyed by field id, each as a JSON array of strings. Attachments are first uploaded
 * under a name the server generates. Forms are reached from the landing "more" menu or from an
 * article's interact button. openForm waits for the submit button to appear, which marks the form
 * as built.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.Framwork.FileChooser;
import com.example.phramacomm.ctu.Models.FormsListModel;
import com.example.phramacomm.ctu.Models.FormsModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormsActivityTest {

    @Before
    public void setUp() {
        // Tests sign in on their own, because one of them signs in with a code the server rejects.
        TestSupport.reset();
    }

    private static FormsActivity openForm(Activity from) {
        FormsActivity form = Screens.follow(from, FormsActivity.class);
        TestSupport.waitFor("the form", () -> form.findViewById(R.id.submit_button).getVisibility() == View.VISIBLE);
        return form;
    }

    /**
     * Writes a UTF-8 text file into a Documents folder under the emulated external storage, where
     * the file chooser dialogs can list it.
     */
    private static File file(String name, String text) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * In the "Attach a file" chooser, the Documents folder is picked first and then the file
     * inside it.
     */
    private static void attach(Activity form, String name) {
        Screens.pick(form, "Attach a file", "Documents/");
        Screens.choose(name);
    }

    @Test
    public void formFromMoreMenuIsFilledAndSubmitted() throws Exception {
        TestSupport.signIn();
        file("notes.txt", "bring a hat");
        file("other.txt", "not this one");
        LandingActivity landing = Screens.landing(Screens.launch());
        // The app launch has loaded the two forms on the server into the static list.
        assertEquals(2, FormsListModel.FORMS_LIST_ARRAY.length());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.more_image).getVisibility());
        landing.findViewById(R.id.more_image).performClick();
        Screens.choose("Forms");
        Screens.choose("Contact us");
        FormsActivity form = openForm(landing);

        // the signed-in user's details come filled in
        assertEquals("user@test.example", Screens.<EditText>field(form, "Email address").getText().toString());
        Screens.<EditText>field(form, "Subject").setText("Open day");
        Screens.<EditText>field(form, "Budget: ZAR").setText("150.50");
        Screens.pick(form, "Department", "Finance");
        Screens.pick(form, "Reply by", "Phone");
        Screens.pick(form, "Send to", "Principal");
        Screens.field(form, "Preferred date").performClick();
        ((DatePickerDialog) Screens.dialog()).updateDate(2025, 2, 14);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Screens.field(form, "Preferred time").performClick();
        ((TimePickerDialog) Screens.dialog()).updateTime(14, 30);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // Runs the pending dialog callbacks so the picked date and time reach their fields.
        TestSupport.advance(0);
        assertEquals("2025/03/14", Screens.<TextView>field(form, "Preferred date").getText().toString());
        // Box index 1 of the checkbox group is the one sent as "Sport".
        Screens.box(form, "I am interested in", 1).setChecked(true);
        attach(form, "notes.txt");
        attach(form, "other.txt");
        // the second file is taken off again
        LinearLayout files = Screens.field(form, "Upload file");
        assertEquals(2, files.getChildCount());
        // Tapping an attached file's row asks whether to remove it; advancing the clock lets the
        // removal finish before the rows are counted.
        files.getChildAt(1).performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.advance(1000);
        assertEquals(1, files.getChildCount());

        form.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("form closed", form::isFinishing);
        assertEquals("Form submitted successfully", ShadowToast.getTextOfLatestToast());

        JSONObject submission = StubServer.state().getJSONArray("submissions").getJSONObject(0);
        assertTrue(submission.getBoolean("submitted"));
        JSONObject answers = submission.getJSONObject("answers");
        // Answer keys are field ids; the subject typed into the form is answer "4".
        assertEquals("[\"Open day\"]", answers.get("4").toString());
        assertEquals("[\"150.50\"]", answers.get("7").toString());
        assertEquals("[\"Finance\"]", answers.get("8").toString());
        assertEquals("[\"Phone\"]", answers.get("9").toString());
        assertEquals("[\"2025-03-14\"]", answers.get("10").toString());
        assertEquals("[\"14:30:00\"]", answers.get("11").toString());
        // The dropdown shows the label "Principal" but submits the address behind it.
        assertEquals("[\"principal@test.example\"]", answers.get("12").toString());
        assertEquals("[\"Sport\"]", answers.get("14").toString());
        // A file answer holds the generated name first and the original file name second.
        JSONArray attachment = answers.getJSONArray("13");
        assertEquals("notes.txt", attachment.getString(1));
        String generated = attachment.getString(0);
        // The generated name is also the only entry in the submission's attachment list.
        assertEquals("[\"" + generated + "\"]", submission.getJSONArray("attachments").toString());
        JSONArray uploads = StubServer.state().getJSONArray("uploads");
        // Only one upload, because other.txt was taken off before submitting.
        assertEquals(1, uploads.length());
        assertEquals(generated, uploads.getJSONObject(0).getString("fileName"));
        // The upload carries the file's bytes as Base64, which decode back to the text written
        // earlier.
        assertEquals("bring a hat", new String(Base64.getDecoder().decode(uploads.getJSONObject(0).getString("content")),
                StandardCharsets.UTF_8));
    }

    @Test
    public void savedAnswersAreShownAndSentAgain() throws Exception {
        TestSupport.signIn();
        ItemDetailActivity detail = Screens.article("1001");
        Screens.tap(detail, R.id.interact_img);
        Screens.choose("Contact us");
        FormsActivity form = openForm(detail);
        // the form comes back with the date, time, recipient and choices given before
        JSONArray fields = FormsModel.FORM_DATA.getJSONArray("fields");
        fields.getJSONObject(9).put("answers", new JSONArray().put("2025-03-14"));
        fields.getJSONObject(10).put("answers", new JSONArray().put("14:30:00"));
        fields.getJSONObject(11).put("answers", new JSONArray().put("principal@test.example"));
        fields.getJSONObject(13).put("answers", new JSONArray().put("Open day").put("Choir"));
        form.buildFormView();
        // A saved address is shown by the label it belongs to.
        assertEquals("Principal", Screens.<TextView>field(form, "Send to").getText().toString());
        // The saved "Choir" answer ticks box index 2.
        assertTrue(Screens.box(form, "I am interested in", 2).isChecked());

        form.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("form closed", form::isFinishing);
        JSONObject answers = StubServer.state().getJSONArray("submissions").getJSONObject(0).getJSONObject("answers");
        assertEquals("[\"2025-03-14\"]", answers.get("10").toString());
        assertEquals("[\"14:30:00\"]", answers.get("11").toString());
        assertEquals("[\"principal@test.example\"]", answers.get("12").toString());
        // Saved answers are submitted again unchanged, with both checkbox choices in their
        // original order.
        assertEquals("[\"Open day\",\"Choir\"]", answers.get("14").toString());
    }

    @Test
    public void failedAttachmentsAreReportedAndNotSubmitted() throws Exception {
        TestSupport.signIn();
        file("notes.txt", "bring a hat");
        File gone = file("other.txt", "taken away");
        ItemDetailActivity detail = Screens.article("1001");
        Screens.tap(detail, R.id.interact_img);
        Screens.choose("Contact us");
        FormsActivity form = openForm(detail);
        attach(form, "notes.txt");
        attach(form, "other.txt");
        String error = "The form could not be submitted, please try again";

        // the server cannot name the files
        Object names = StubServer.state().remove("generatedFileNames");
        form.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // A failure before the submission stage stores nothing at all.
        assertEquals(0, StubServer.state().getJSONArray("submissions").length());

        // then it can, but one of the chosen files was deleted meanwhile
        StubServer.state().put("generatedFileNames", names);
        ShadowToast.reset();
        // Deleting one chosen file after attaching makes its upload fail when the form is sent.
        gone.delete();
        form.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // This time the stub has a submission record, but it stays unsubmitted, and the screen
        // stays open.
        assertFalse(StubServer.state().getJSONArray("submissions").getJSONObject(0).getBoolean("submitted"));
    }

    @Test
    public void articleFormsAndServerErrors() throws Exception {
        // a stale code: the server turns the form down with its message and the screen stays
        TestSupport.signIn(TestSupport.USER, "0000", TestSupport.MOBILE);
        // a file picked in an earlier form is not sent with this one
        FileChooser.ATTACHMENT_MAP.put("old.txt", new File("old.txt"));
        ItemDetailActivity detail = Screens.article("1001");
        Screens.tap(detail, R.id.interact_img);
        Screens.choose("Give feedback");
        FormsActivity form = openForm(detail);
        // without a known code nothing comes filled in
        EditText name = Screens.field(form, "Your name");
        assertEquals("", name.getText().toString());
        name.setText("Sam");
        // The server refuses the stale code, and its message is shown as a toast.
        form.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please register and verify your email address before submitting a form", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, StubServer.state().getJSONArray("submissions").length());

        // signed in properly the same form goes through, tied to the article
        TestSupport.signIn();
        // The same form instance is sent again, and the typed name is kept between attempts.
        form.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("form closed", form::isFinishing);
        JSONObject submission = StubServer.state().getJSONArray("submissions").getJSONObject(0);
        // A form opened from an article records that article's id.
        assertEquals("1001", submission.getString("articleId"));
        assertEquals("[\"Sam\"]", submission.getJSONObject("answers").get("1").toString());
        // the unanswered choice goes out without answers
        assertEquals("[]", submission.getJSONObject("answers").get("2").toString());
    }
}
