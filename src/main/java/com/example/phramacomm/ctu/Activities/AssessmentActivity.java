/*
 * Fetches the selected assessment and pages its questions. onCreate wires the submit button,
 * styles the toolbar and asks a new AssessmentModel for the detail. The model calls buildView back
 * once ASSESSMENT_DETAIL is set. buildView resets ASSESSMENT_SELECTED_ANSWERS and installs the
 * pager adapter, which fills that array page by page. Submit shows the progress bar and hands it,
 * with this activity, to the model. SELECTED_ASSESSMENT must be set before this screen starts,
 * since the toolbar title reads it.
 */
package com.example.phramacomm.ctu.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.phramacomm.ctu.Adapters.AssessmentAdapter;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.AssessmentModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows AssessmentModel.SELECTED_ASSESSMENT one question a page and submits the chosen answers
 * through AssessmentModel, which closes this screen on success.
 */
public class AssessmentActivity extends AppCompatActivity {

    private AssessmentActivity activity;
    private Toolbar mToolbar;
    private ViewPager view_pager;
    private ProgressBar progress_bar;
    private Button submit_button;
    /**
     * Created in onCreate and used both to fetch the detail and by the submit listener.
     */
    private AssessmentModel assessmentModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment);

        activity = this;
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        submit_button = (Button) findViewById(R.id.submit_button);
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress_bar.setVisibility(View.VISIBLE);
                // The model is only assigned further down in onCreate, but a click can't arrive
                // before onCreate returns, so it is set by then.
                assessmentModel.submitAssessmentDetail(progress_bar, activity);
            }
        });

        handleToolbar();

        assessmentModel = new AssessmentModel(activity);
        assessmentModel.getAssessmentDetail();
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        // optString falls back to "Assessment" when "buttonName" is absent; SELECTED_ASSESSMENT
        // itself must not be null.
        toolbarText.setText(AssessmentModel.SELECTED_ASSESSMENT.optString("buttonName", "Assessment"));
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Called by AssessmentModel once ASSESSMENT_DETAIL arrived: one page per question.
     */
    public void buildView() {
        // AssessmentAdapter adds one entry (question id and its RadioGroup) per page it creates.
        AssessmentModel.ASSESSMENT_SELECTED_ANSWERS = new JSONArray();

        // Starts empty so that a detail without a "questions" array gives zero pages instead of a
        // null adapter input.
        JSONArray questions = new JSONArray();
        try {
            questions = AssessmentModel.ASSESSMENT_DETAIL.getJSONArray("questions");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every page is kept alive: the adapter cannot destroy pages, and the answers are read
        // from the RadioGroups of all pages at submit time.
        view_pager.setOffscreenPageLimit(Math.max(1, questions.length()));
        // The limit counts pages on each side of the current one, so the question count covers
        // them all; the max with 1 avoids passing 0 for an empty assessment, which is below the
        // pager's minimum.
        view_pager.setAdapter(new AssessmentAdapter(activity, questions));

        progress_bar.setVisibility(View.GONE);
        // Submit only becomes visible once the pages, and so the RadioGroups it reads, exist.
        submit_button.setVisibility(View.VISIBLE);
    }
}
