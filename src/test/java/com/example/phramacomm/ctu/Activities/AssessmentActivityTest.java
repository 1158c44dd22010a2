/*
 * Robolectric tests for article assessments. A signed-in user opens an article, taps its
 * assessment icon, answers questions page by page in a ViewPager, and submits. Helpers chain the
 * article to the assessment, jump the pager to a question, and click an answer by its label. The
 * stub server records each submission, so the tests can check the answers map, which is keyed by
 * question id and holds lists of answer ids, along with the score.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AssessmentActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
    }

    /** Opens the article and taps its assessment icon. */
    private static Activity tapAssessment(String articleId) {
        ItemDetailActivity detail = Screens.article(articleId);
        Screens.tap(detail, R.id.assessment_img);
        // Returns the article screen so that open can follow the intent it fired.
        return detail;
    }

    private static Activity open(Activity from) {
        Activity assessment = Screens.follow(from, AssessmentActivity.class);
        // The submit button becoming visible marks that the questions have loaded.
        TestSupport.waitFor("questions", () -> assessment.findViewById(R.id.submit_button).getVisibility() == View.VISIBLE);
        return assessment;
    }

    /** The page showing question number n (from 1). */
    private static View page(Activity assessment, int n) {
        ViewPager pager = assessment.findViewById(R.id.view_pager);
        // Pages are counted from 0 while questions are counted from 1. Passing false skips smooth
        // scrolling, so the switch is immediate.
        pager.setCurrentItem(n - 1, false);
        // Lets the pager lay out the requested page before its children are searched.
        TestSupport.advance(0);
        // The pager also keeps neighbouring pages as children, so the page is found by its
        // "Question n" label rather than by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (("Question " + n).equals(Screens.text(page, R.id.question_number))) {
                return page;
            }
        }
        throw new AssertionError("no page for question " + n);
    }

    private static void choose(Activity assessment, int question, String answer) {
        RadioGroup group = page(assessment, question).findViewById(R.id.radio_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            // contentEquals compares the label with the CharSequence that getText returns.
            if (answer.contentEquals(((RadioButton) group.getChildAt(i)).getText())) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(answer + " not offered");
    }

    @Test
    public void articleAssessmentIsAnsweredAndSubmitted() throws Exception {
        Activity assessment = open(tapAssessment("1001"));
        assertEquals("Safety quiz", Screens.text(assessment, R.id.toolbar_text));
        assertEquals(3, ((ViewPager) assessment.findViewById(R.id.view_pager)).getAdapter().getCount());
        View first = page(assessment, 1);
        assertEquals("1 of 3", Screens.text(first, R.id.question_count));
        assertEquals("Where is the assembly point?", Screens.text(first, R.id.question_text));
        assertEquals(3, ((ViewGroup) first.findViewById(R.id.radio_group)).getChildCount());

        choose(assessment, 1, "Main parking lot");
        choose(assessment, 2, "Walk calmly to the assembly point");
        // "1000" is an answer label here, not a number the test computes.
        choose(assessment, 3, "1000");
        assessment.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("assessment closed", assessment::isFinishing);
        assertEquals("Assessment successfully submitted", ShadowToast.getTextOfLatestToast());
        JSONObject result = StubServer.state().getJSONArray("assessmentResults").getJSONObject(0);
        assertEquals("user@test.example", result.getString("email"));
        // Answer ids are sent, not labels: question 3's "1000" goes out as "32".
        assertEquals("{\"1\":[\"11\"],\"2\":[\"22\"],\"3\":[\"32\"]}", result.getJSONObject("answers").toString());
        assertEquals(2, result.getInt("score"));
    }

    @Test
    public void oneOfSeveralAssessmentsAndItsRules() throws Exception {
        Activity detail = tapAssessment("1031");
        // This article has several assessments, so a chooser opens first and one is picked by its
        // title.
        Screens.choose("School history quiz");
        Activity assessment = open(detail);
        assertEquals("School history quiz", Screens.text(assessment, R.id.toolbar_text));
        assertEquals(2, ((ViewPager) assessment.findViewById(R.id.view_pager)).getAdapter().getCount());

        // a stale code: the server's message shows and the screen stays
        TestSupport.signIn(TestSupport.USER, "0000", TestSupport.MOBILE);
        choose(assessment, 2, "Red");
        assessment.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("error", () -> ShadowToast.getTextOfLatestToast() != null);
        // The server's message is shown verbatim.
        assertEquals("Incorrect verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(assessment.isFinishing());
        // The progress bar is hidden again after the failure, so the screen can be submitted once
        // more.
        assertEquals(View.GONE, assessment.findViewById(R.id.progress_bar).getVisibility());

        // a changed choice replaces the earlier one; an unanswered question goes out empty
        TestSupport.signIn();
        choose(assessment, 2, "Blue");
        assessment.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor("assessment closed", assessment::isFinishing);
        JSONObject result = StubServer.state().getJSONArray("assessmentResults").getJSONObject(0);
        // Question 1 was never answered and goes out as an empty list. Index 0 is this submission,
        // so the rejected attempt left no entry.
        assertEquals("{\"1\":[],\"2\":[\"51\"]}", result.getJSONObject("answers").toString());
    }
}
