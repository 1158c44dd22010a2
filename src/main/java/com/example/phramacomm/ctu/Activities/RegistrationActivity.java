/*
 * Builds and submits a registration form whose content lives in the static REG_OBJ JSON object
 * shared with RegistrationModel. onCreate sets up the toolbar and click handlers. It then calls
 * getRegistrationForm, which asks RegistrationModel for the form using the stored email and
 * verification code. buildRegistrationView fills the name, mobile and email fields from REG_OBJ
 * and adds one view per entry in "options", keeping each view in a map by option id. The register
 * button writes the fixed fields and ID_NUMBER back, then handleOptions copies the option views
 * into each option's "answers" before RegistrationModel submits, so the build must have run before
 * any option answer can change.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.phramacomm.ctu.Dialogs.DropdownDialog;
import com.example.phramacomm.ctu.Dialogs.VerificationDialog;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.RegistrationModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.MyEditView;
import com.example.phramacomm.ctu.Utilities.MyTextview;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static com.example.phramacomm.ctu.Models.RegistrationModel.ID_NUMBER;
import static com.example.phramacomm.ctu.Models.RegistrationModel.REG_OBJ;

public class RegistrationActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any instance exists, so vector drawables
        // referenced from resources can be used by the views inflated in onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    RegistrationActivity activity;
    private EditText first_name;
    private EditText last_name;
    private EditText mobile;
    private EditText email;
    private EditText idnumber;
    private TextView register_text;
    private TextView registration_title;
    private TextView skip_text;
    private Toolbar mToolbar;
    private ProgressBar progressBar;
    Boolean update  = false;
    /**
     * Maps an option id to the edit text built for it in buildRegistrationView, and handleOptions
     * reads the text back from it. A repeated id replaces the earlier view, so only the last view
     * with that id is read.
     */
    private HashMap<String, EditText> editTextHashMap = new HashMap<>();
    /**
     * Holds the "Tap to select" text view of each dropdown and radio option, since its shown text
     * is the answer that handleOptions reads.
     */
    private HashMap<String, TextView> dropDownHashMap = new HashMap<>();
    /**
     * Holds the vertical layout of each checkbox option, whose children are the CheckBoxes built
     * one per listed choice.
     */
    private HashMap<String, LinearLayout> checkgroupHashMap = new HashMap<>();
    /**
     * Static, so the value outlives this activity and can be read without an instance. onCreate
     * sets it again from the "shouldWait" extra on each launch.
     */
    public static Boolean shouldWaitForVerCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        activity = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        //back button
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP tints only the arrow's drawn pixels and leaves its transparent background
        // clear.
        upArrow.setColorFilter(
                getResources().getColor(R.color.arrow_color),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to whatever launched this screen, and nothing typed into the
                // form is kept.
                finish();
            }
        });
        handleToolBar();
        skip_text = (TextView)findViewById(R.id.skip_text);
        register_text = (TextView)findViewById(R.id.register_text);
        registration_title = (TextView)findViewById(R.id.reg_title);

        first_name = (EditText)findViewById(R.id.first_name);
        last_name = (EditText)findViewById(R.id.last_name);
        mobile = (EditText)findViewById(R.id.mobile);
        email = (EditText)findViewById(R.id.email_et);
        idnumber = (EditText)findViewById(R.id.id_et);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        // The spinner stays up until buildRegistrationView hides it, covering the form request.
        progressBar.setVisibility(View.VISIBLE);
        try
        {
            // getBooleanExtra returns false when the extra is absent, so only a launch that passes
            // true sets the flag.
            if(getIntent().getBooleanExtra("shouldWait", false))
            {
                Log.wtf("should wait for vercode","");
                shouldWaitForVerCode = true;
            }
            else
            {
                Log.wtf("in else statement ","");
                shouldWaitForVerCode = false;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        // The listeners are set before the form request starts, so the register button works
        // before the options are built. A submit at that point leaves every option's answers as
        // they came.
        handleClicks();
        getRegistrationForm();


    }

    private void handleClicks() {

        skip_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling finish() after starting the landing screen removes this one from the
                // back stack, so pressing back there does not return here.
                Intent mainIntent = new Intent(activity,LandingActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
        register_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is handed on to submitRegistration rather than hidden here.
                progressBar.setVisibility(View.VISIBLE);
                try {
                    REG_OBJ.put("firstname", first_name.getText().toString());
                    REG_OBJ.put("surname", last_name.getText().toString());
                    REG_OBJ.put("mobile", mobile.getText().toString());
                    REG_OBJ.put("email", email.getText().toString());
                    // The id number goes into the static ID_NUMBER field, not into REG_OBJ like
                    // the other fixed fields.
                    ID_NUMBER = idnumber.getText().toString();
                    handleOptions();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void handleToolBar() {
        // Both style values must be color strings that Color.parseColor accepts, such as
        // "#RRGGBB". Otherwise it throws IllegalArgumentException and onCreate fails.
        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));
    }

    /**
     * For each entry in REG_OBJ "options", this replaces "answers" with a new array built from the
     * current view. Text, dropdown and radio options get a one-element array holding the field's
     * text. Checkbox options get the text of each checked box in child order, which may be an
     * empty array. An option with no matching view, or a dropdown or radio option still showing
     * "Tap to select", keeps its old answers. The submit at the end
     * still runs if a JSONException stops the loop part way.
     */
    private void handleOptions() {
        try {
            JSONArray optionsArray = REG_OBJ.getJSONArray("options");
            for (int i = 0 ; i < optionsArray.length() ; i ++) {
                JSONObject option_item = optionsArray.getJSONObject(i);
                if (option_item.getString("type").equalsIgnoreCase("smalltext") || option_item.getString("type").equalsIgnoreCase("largetext"))
                {
                    // Every key is compared ignoring case, so an option id "Age" matches a map key
                    // "age".
                    for (String key : editTextHashMap.keySet())
                    {
                        if (option_item.getString("id").equalsIgnoreCase(key))
                        {
                            EditText edittext = editTextHashMap.get(key);
                            JSONArray array = new JSONArray();
                            array.put(edittext.getText().toString());
                            option_item.put("answers", array);
                        }
                    }
                }
                else if (option_item.getString("type").equalsIgnoreCase("dropdown") || option_item.getString("type").equalsIgnoreCase("radiobutton")) {
                    for (String key : dropDownHashMap.keySet()) {
                        if (option_item.getString("id").equalsIgnoreCase(key)) {
                            // The text read here is whatever the selector shows: the loaded
                            // answer, the dialog's choice, or the "Tap to select" label it was
                            // built with. The label is no answer, so the option keeps its old
                            // answers then.
                            TextView text = dropDownHashMap.get(key);
                            if (!text.getText().toString().equalsIgnoreCase("Tap to select")) {
                                JSONArray array = new JSONArray();
                                array.put(text.getText().toString());
                                option_item.put("answers", array);
                            }
                        }
                    }
                }
                else if (option_item.getString("type").equalsIgnoreCase("checkbox")) {

                    for (String key : checkgroupHashMap.keySet()) {
                        if (option_item.getString("id").equalsIgnoreCase(key)) {
                            LinearLayout linearLayout = checkgroupHashMap.get(key);
                            int childcount = linearLayout.getChildCount();
                            JSONArray array = new JSONArray();
                            for (int k = 0; k < childcount; k++) {
                                // The cast holds because buildRegistrationView adds only
                                // CheckBoxes to these layouts.
                                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(k);
                                if (checkBox.isChecked()) {
                                    Log.wtf("checkbox: ", checkBox.getText().toString());
                                    String selectedText = checkBox.getText().toString();
                                    array.put(selectedText);
                                }
                            }
                           option_item.put("answers",array);
                        }
                    }

                }
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // A new model is made for each submit and receives the progress bar still showing.
        RegistrationModel registrationModel = new RegistrationModel(activity);
        registrationModel.submitRegistration(progressBar);

        // This runs after submitRegistration returns, so it logs REG_OBJ as it was handed to the
        // model.
        Log.wtf("RegistrationModel:  ", ""+REG_OBJ);

    }

    private void getRegistrationForm() {
        SharedPreferences sharedPreferences = getSharedPreferences(FrameworkActivity.preferences,Context.MODE_PRIVATE);
        RegistrationModel registrationModel = new RegistrationModel(activity);
        // "na" is the fallback when nothing is stored under a key, and it is passed to the request
        // unchanged.
        String email = sharedPreferences.getString(FrameworkActivity.KEY_EMAIL,"na");
        String vercode = sharedPreferences.getString(FrameworkActivity.KEY_VERCODE, "na");
        registrationModel.getRegistrationForm(email,vercode);
    }

    public void buildRegistrationView()
    {
        try {
            // org.json's getString turns a JSON null into the text "null", so this check covers
            // both a null title and that literal word. A missing "title" key throws, and the outer
            // catch skips the whole build.
            if (REG_OBJ.getString("title").equalsIgnoreCase("null")) {
                registration_title.setText("Register");
            } else {
                registration_title.setText(REG_OBJ.getString("title"));
            }
            JSONArray optionsArray = null;
            try
            {
                // A missing or non-array "options" only leaves optionsArray null, so the fixed
                // fields are still filled and no option views are added.
                optionsArray = REG_OBJ.getJSONArray("options");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            first_name.setHintTextColor(Color.DKGRAY);
            last_name.setHintTextColor(Color.DKGRAY);
            mobile.setHintTextColor(Color.DKGRAY);
            email.setHintTextColor(Color.DKGRAY);

            // Each of these keys must exist. A missing one throws JSONException, the outer catch
            // hides the progress bar, and no option views are built.
            if(!REG_OBJ.getString("firstname").equalsIgnoreCase("null"))
                first_name.setText(REG_OBJ.getString("firstname"));
            if(!REG_OBJ.getString("surname").equalsIgnoreCase("null"))
                last_name.setText(REG_OBJ.getString("surname"));
            if(!REG_OBJ.getString("mobile").equalsIgnoreCase("null"))
                mobile.setText(REG_OBJ.getString("mobile"));
            // Email is compared with "na", the same default getRegistrationForm uses for the
            // stored email, and with "null", as the fields above are.
            if(!REG_OBJ.getString("email").equalsIgnoreCase("na") && !REG_OBJ.getString("email").equalsIgnoreCase("null"))
                email.setText(REG_OBJ.getString("email"));


            if (optionsArray != null)
            {
                LinearLayout content_holder = (LinearLayout)findViewById(R.id.content_holder);
                for (int i = 0 ; i < optionsArray.length() ; i ++) {
                    JSONObject optionItem = optionsArray.getJSONObject(i);
                    Log.wtf("OpentionItems: ",""+optionItem);

                    if (optionItem.getString("type").equalsIgnoreCase("smalltext"))
                    {
                        MyEditView editText = new MyEditView(activity);
                        editText.setHint(optionItem.getString("option"));
                        editText.setHintTextColor(Color.DKGRAY);

                        content_holder.addView(editText);
                        // The view is stored under the option id so that handleOptions can read
                        // its text back on submit.
                        editTextHashMap.put(optionItem.getString("id"), editText);
                        //if the option item has an answer
                        //get the answer and display it in the edit text
                        try {
                            JSONArray answersArray = optionItem.getJSONArray("answers");
                            // getString(0) throws when "answers" is missing or empty, and the
                            // empty catch then leaves the field blank with its hint.
                            String answer = answersArray.getString(0);
                            editText.setText(answer);
                        }
                        catch (Exception e)
                        {

                        }


                    } else if (optionItem.getString("type").equalsIgnoreCase("largetext")) {
                        // Built exactly like a smalltext field, since the two types differ only in
                        // their name here.
                        MyEditView editText = new MyEditView(activity);

                        editText.setHint(optionItem.getString("option"));
                        editText.setHintTextColor(Color.DKGRAY);
                        content_holder.addView(editText);
                        editTextHashMap.put(optionItem.getString("id"), editText);
                        //if the option item has an answer
                        //get the answer and display it in the edit text
                        try {
                            JSONArray answersArray = optionItem.getJSONArray("answers");
                            String answer = answersArray.getString(0);
                            editText.setText(answer);
                        }
                        catch (Exception e)
                        {

                        }
                    } else if (optionItem.getString("type").equalsIgnoreCase("dropdown") || optionItem.getString("type").equalsIgnoreCase("radiobutton")) {
                        JSONObject values = optionItem.getJSONObject("values");
                        // Declared final so the click listener can pass the same list to the
                        // dialog each time it opens.
                        final JSONArray items = values.getJSONArray("lists");
                        MyTextview textView = new MyTextview(activity);
                        textView.setPadding(5, 5, 0, 0);
                        textView.setTextSize(17);
                        textView.setText(optionItem.getString("option"));
                        final MyTextview textViewSelect = new MyTextview(activity);
                        textViewSelect.setPadding(7, 2, 0, 0);
                        textViewSelect.setTextColor(getResources().getColor(R.color.positive_button));
                        textViewSelect.setText("Tap to select");
                        textViewSelect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            // The dialog receives textViewSelect itself, so a choice made there
                            // can appear in the text that handleOptions later reads.
                            DropdownDialog dropdown = new DropdownDialog(activity, items, textViewSelect);
                            dropdown.showDialog();
                            }
                        });
                        content_holder.addView(textView);
                        content_holder.addView(textViewSelect);
                        dropDownHashMap.put(optionItem.getString("id"), textViewSelect);
                        try {
                            JSONArray answerArray = optionItem.getJSONArray("answers");
                            String answer = answerArray.getString(0);
                            // The first saved answer replaces the "Tap to select" label. With no
                            // answers, the exception is logged and the label stays.
                            textViewSelect.setText(answer);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (optionItem.getString("type").equalsIgnoreCase("checkbox")) {
                        JSONObject values = optionItem.getJSONObject("values");
                        MyTextview textView = new MyTextview(activity);
                        textView.setPadding(5, 5, 0, 0);
                        textView.setTextSize(17);
                        try {
                            textView.setText(optionItem.getString("option"));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONArray listItems = values.getJSONArray("lists");
                        LinearLayout linearLayout = new LinearLayout(activity);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        // A choice starts checked when its text is among the saved answers.
                        JSONArray answers = optionItem.optJSONArray("answers");
                        for (int l =0; l < listItems.length(); l++) {
                            CheckBox checkBox = new CheckBox(activity);
                            checkBox.setText(listItems.getString(l));
                            // This match is case-sensitive, unlike the id matching. For example,
                            // answers ["A","C"] with lists ["A","B","C"] checks the first and
                            // third boxes. A null answers array skips the loop, so every box
                            // starts unchecked.
                            for (int a = 0; answers != null && a < answers.length(); a++) {
                                if (answers.getString(a).equals(listItems.getString(l)))
                                    checkBox.setChecked(true);
                            }
                            linearLayout.addView(checkBox);
                        }
                        content_holder.addView(textView);
                        content_holder.addView(linearLayout);
                        checkgroupHashMap.put(optionItem.getString("id"), linearLayout);

                    }
                }
            }
            progressBar.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // The bar is hidden on both the success path and the failure path, so a malformed form
            // does not leave the spinner showing.
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showVerCodeDialog()
    {
        // A new dialog is created on each call.
        VerificationDialog verificationDialog =new VerificationDialog(activity);
        verificationDialog.showDialog();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_registration, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
