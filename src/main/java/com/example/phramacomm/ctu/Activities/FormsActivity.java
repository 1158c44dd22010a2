/*
 * Loads a form by the "formId" of SELECTED_FORM and lets the user fill and send it. onCreate
 * clears the static attachment maps and FORM_DATA, then asks a new FormsModel for the content.
 * FormsModel calls buildFormView back, which hands the "fields" array to a FormHandler that builds
 * the inputs. Submit passes the progress bar and model to that FormHandler. formHandler is only
 * set in buildFormView, and the submit button is made visible only at its end, so a tap never
 * finds it unset.
 */
package com.example.phramacomm.ctu.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.phramacomm.ctu.Framwork.FileChooser;
import com.example.phramacomm.ctu.Framwork.FormHandler;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.FormsModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows FormsModel.SELECTED_FORM: fetches its fields, builds them with FormHandler and submits the
 * answers through FormsModel, which closes this screen once the server accepts them.
 */
public class FormsActivity extends AppCompatActivity {

    private FormsActivity activity;
    private Toolbar mToolbar;
    private LinearLayout content_holder;
    private ProgressBar progress_bar;
    private Button submit_button;
    private FormsModel formsModel;
    /**
     * Set only in buildFormView; the submit listener relies on it.
     */
    private FormHandler formHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forms);

        activity = this;
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        content_holder = (LinearLayout) findViewById(R.id.content_holder);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        submit_button = (Button) findViewById(R.id.submit_button);
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // handleOptions copies the answers into FORM_DATA and submits it.
                formHandler.handleOptions(progress_bar, formsModel);
            }
        });

        handleToolbar();

        // The attachment maps are static: files picked for an earlier form must not go out
        // with this one. FORM_DATA is cleared so a failed fetch shows no earlier form.
        FileChooser.ATTACHMENT_MAP.clear();
        FileChooser.ATTACHMENT_MAP_NEW.clear();
        FormsModel.FORM_DATA = null;

        // Stays empty when SELECTED_FORM has no "formId"; the fetch still runs with it.
        String formId = "";
        try {
            formId = FormsModel.SELECTED_FORM.getString("formId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        formsModel = new FormsModel(activity);
        // The model calls buildFormView back on this activity once the content is in.
        formsModel.getFormContent(formId);
    }

    private void handleToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        // Forms listed from the server carry a "title", forms of an article a "buttonName".
        String title = FormsModel.SELECTED_FORM.optString("title", FormsModel.SELECTED_FORM.optString("buttonName", "Forms"));
        // Falls back to "Forms" when neither key is present.
        toolbarText.setText(title);
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Called by FormsModel once the form arrived. Builds one view per field of FORM_DATA into
     * content_holder; FormHandler hides the progress bar.
     */
    public void buildFormView() {
        // Cleared first so a repeated callback replaces the fields instead of appending to them.
        content_holder.removeAllViews();
        if (FormsModel.FORM_DATA == null) {
            progress_bar.setVisibility(View.GONE);
            Toast.makeText(activity, "Unable to get form at this time, please try again later", Toast.LENGTH_LONG).show();
            // Returning here keeps the submit button hidden and formHandler unset.
            return;
        }
        // A form without a "fields" array builds as empty.
        JSONArray fields = new JSONArray();
        try {
            fields = FormsModel.FORM_DATA.getJSONArray("fields");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        formHandler = new FormHandler(activity, fields);
        // FormHandler receives the bar so it can hide it once fields are built.
        formHandler.buildForm(content_holder, progress_bar);
        // buildForm hides the bar per field, so an empty form leaves it showing.
        if (fields.length() == 0) {
            progress_bar.setVisibility(View.GONE);
        }
        submit_button.setVisibility(View.VISIBLE);
    }
}
