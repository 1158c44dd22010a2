/*
 * Builds Android input views from a JSON array of form fields and later copies what the user
 * entered back into the shared form data before it is submitted. buildForm goes through the fields
 * once. For each supported type it adds views to the container, prefills them from the first saved
 * answer, and records the input view in a per-type map keyed by the field id. handleOptions then
 * goes through the "fields" array of FormsModel.FORM_DATA, matches each field id
 * case-insensitively against those maps, and writes an "answers" array onto that field object.
 * buildForm must run first, because handleOptions reads only the maps it filled. Submission goes
 * through FormsModel.submitForm: at the end when FileChooser.ATTACHMENT_MAP is empty, otherwise
 * inside the callback of a file-name request made for an attachment field.
 */
package com.example.phramacomm.ctu.Framwork;

import android.animation.LayoutTransition;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Activities.FormsActivity;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Dialogs.CommunicateDialog;
import com.example.phramacomm.ctu.Dialogs.DropdownDialog;
import com.example.phramacomm.ctu.Dialogs.MyTimeDateDialog;
import com.example.phramacomm.ctu.Dialogs.MyTimePickerDialog;
import com.example.phramacomm.ctu.Models.ArticleDetailModel;
import com.example.phramacomm.ctu.Models.FormsModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.MyEditView;
import com.example.phramacomm.ctu.Utilities.MyTextview;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormHandler {
    private int PICKFILE_REQUEST_CODE = 1;
    /**
     * Each map goes from a field id to the view that holds that field's answer. buildForm fills
     * them and handleOptions reads them. This map holds the text, email, telephone, largetext,
     * number, name and currency inputs.
     */
    private HashMap<String, EditText> editTextHashMap = new HashMap<>();
    private HashMap<String, TextView> dropDownHashMap = new HashMap<>();
    private HashMap<String, TextView> dateHashMap = new HashMap<>();
    private HashMap<String, TextView> timeHashMap = new HashMap<>();
    /**
     * Currency inputs are recorded here as well as in editTextHashMap; handleOptions reads them
     * through editTextHashMap.
     */
    private HashMap<String, TextView> currencyHashMap = new HashMap<>();
    private HashMap<String, TextView> communicateHashMap = new HashMap<>();
    /**
     * Holds vertical layouts whose children are all CheckBoxes, one per choice.
     */
    private HashMap<String, LinearLayout> checkgroupHashMap = new HashMap<>();
    /**
     * Holds the layouts that FileChooser fills with the chosen files.
     */
    private HashMap<String, LinearLayout> attachmentHashMap = new HashMap<>();
    FormsActivity activity;
    /**
     * Each element is an object with "type", "id" and "text", an optional "answers" array and, for
     * some types, a "values" object.
     */
    JSONArray form_fields;

    public FormHandler(FormsActivity activity, JSONArray form_fields) {
        this.activity = activity;
        this.form_fields = form_fields;
    }

    /**
     * Field types are compared case-insensitively, and a type not listed adds nothing. A
     * JSONException on one field, such as a missing "type", "id" or "values", is logged and only
     * that field is skipped. Views added before the throw stay on screen but are not recorded in
     * any map.
     */
    public void buildForm(LinearLayout content_holder, ProgressBar progressBar) {
        for (int i = 0; i < form_fields.length(); i++) {
            try {
                final JSONObject field_item = form_fields.getJSONObject(i);
                // "smalltext" and "name" both give a plain text input with no special input type.
                if (field_item.getString("type").equalsIgnoreCase("smalltext") || field_item.getString("type").equalsIgnoreCase("name")) {

                    MyEditView editText = new MyEditView(activity);
                    editText.setHint(field_item.getString("text"));
                    editText.setHintTextColor(activity.getResources().getColor(R.color.title_text_color));
                    content_holder.addView(editText);
                    editTextHashMap.put(field_item.getString("id"), editText);
                    // Only the first element of "answers" is used. Any failure, such as a missing
                    // key or an empty array, is swallowed and leaves the input blank, with the
                    // hint showing.
                    try {
                        JSONArray answersArray = field_item.getJSONArray("answers");
                        String answer = answersArray.getString(0);
                        editText.setText(answer);
                    } catch (Exception ex) {
                    }
                } else if (field_item.getString("type").equalsIgnoreCase("email")) {
                    MyEditView editText = new MyEditView(activity);
                    editText.setHint(field_item.getString("text"));
                    editText.setHintTextColor(activity.getResources().getColor(R.color.title_text_color));
                    // Combines the text class with the email-address variation, so the keyboard is
                    // suited to addresses.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    content_holder.addView(editText);
                    editTextHashMap.put(field_item.getString("id"), editText);
                    try {
                        JSONArray answersArray = field_item.getJSONArray("answers");
                        String answer = answersArray.getString(0);
                        editText.setText(answer);
                    } catch (Exception ex) {
                    }
                } else if (field_item.getString("type").equalsIgnoreCase("telephone")) {
                    MyEditView editText = new MyEditView(activity);
                    editText.setHint(field_item.getString("text"));
                    editText.setHintTextColor(activity.getResources().getColor(R.color.title_text_color));
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    content_holder.addView(editText);
                    editTextHashMap.put(field_item.getString("id"), editText);
                    try {
                        JSONArray answersArray = field_item.getJSONArray("answers");
                        String answer = answersArray.getString(0);
                        editText.setText(answer);
                    } catch (Exception ex) {
                    }
                } else if (field_item.getString("type").equalsIgnoreCase("largetext")) {
                    // Built the same way as "smalltext", with no multi-line settings applied here.
                    MyEditView editText = new MyEditView(activity);
                    editText.setHint(field_item.getString("text"));
                    editText.setHintTextColor(activity.getResources().getColor(R.color.title_text_color));
                    content_holder.addView(editText);
                    editTextHashMap.put(field_item.getString("id"), editText);
                    try {
                        JSONArray answersArray = field_item.getJSONArray("answers");
                        String answer = answersArray.getString(0);
                        editText.setText(answer);
                    } catch (Exception ex) {
                    }
                } else if (field_item.getString("type").equalsIgnoreCase("number")) {

                    MyEditView editText = new MyEditView(activity);
                    editText.setHint(field_item.getString("text"));
                    editText.setHintTextColor(activity.getResources().getColor(R.color.title_text_color));
                    // Allows whole numbers only, unlike currency below, which also sets the
                    // decimal flag.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    content_holder.addView(editText);
                    editTextHashMap.put(field_item.getString("id"), editText);
                    try {
                        JSONArray answersArray = field_item.getJSONArray("answers");
                        String answer = answersArray.getString(0);
                        editText.setText(answer);
                    } catch (Exception ex) {
                    }
                } else if (field_item.getString("type").equalsIgnoreCase("dropdown") || field_item.getString("type").equalsIgnoreCase("radiobutton")) {
                    // The choices come from "values.lists". If it is missing, the throw happens
                    // before any view is created, so nothing is shown for this field.
                    final JSONArray items = field_item.getJSONObject("values").getJSONArray("lists");
                    MyTextview textView = new MyTextview(activity);
                    textView.setPadding(5, 5, 0, 0);
                    textView.setTextSize(17);
                    try {
                        textView.setText(field_item.getString("text"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // This view shows the "Tap to select" placeholder until DropdownDialog writes
                    // the choice into it. handleOptions treats that placeholder as no answer.
                    final MyTextview textViewSelect = new MyTextview(activity);
                    textViewSelect.setPadding(7, 2, 0, 0);
                    textViewSelect.setTextColor(activity.getResources().getColor(R.color.positive_button));
                    textViewSelect.setText("Tap to select");
                    textViewSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DropdownDialog dropdown = new DropdownDialog(activity, items, textViewSelect);
                            dropdown.showDialog();
                        }
                    });

                    content_holder.addView(textView);
                    content_holder.addView(textViewSelect);
                    // If two fields share an id, the later one replaces the earlier in the map,
                    // though both stay on screen.
                    dropDownHashMap.put(field_item.getString("id"), textViewSelect);
                    try {
                        JSONArray answerArray = field_item.getJSONArray("answers");
                        String answer = answerArray.getString(0);
                        // A saved answer replaces the placeholder, so the choice is kept even if
                        // the user never opens the dialog.
                        textViewSelect.setText(answer);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (field_item.getString("type").equalsIgnoreCase("date")) {
                    MyTextview textView = new MyTextview(activity);
                    textView.setPadding(5, 5, 0, 0);
                    textView.setTextSize(17);
                    try {
                        textView.setText(field_item.getString("text"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The placeholder begins with "Tap", which is how handleOptions tells that no
                    // date was picked.
                    final MyTextview textViewSelect = new MyTextview(activity);
                    textViewSelect.setPadding(7, 2, 0, 0);
                    textViewSelect.setTextColor(activity.getResources().getColor(R.color.positive_button));
                    textViewSelect.setText("Tap to select date");
                    textViewSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog gets the view itself and writes the picked date into it.
                            MyTimeDateDialog myTimeDateDialog = new MyTimeDateDialog(activity, textViewSelect);
                            myTimeDateDialog.showDatePicker();
                        }
                    });

                    content_holder.addView(textView);
                    content_holder.addView(textViewSelect);
                    // The date is read back from this view's text, with "/" turned into "-" on
                    // submit.
                    dateHashMap.put(field_item.getString("id"), textViewSelect);
                    try {
                        JSONArray answerArray = field_item.getJSONArray("answers");
                        String answer = answerArray.getString(0);
                        textViewSelect.setText(answer);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (field_item.getString("type").equalsIgnoreCase("time")) {
                    MyTextview textView = new MyTextview(activity);
                    textView.setPadding(5, 5, 0, 0);
                    textView.setTextSize(17);
                    try {
                        textView.setText(field_item.getString("text"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    final MyTextview textViewSelect = new MyTextview(activity);
                    textViewSelect.setPadding(7, 2, 0, 0);
                    textViewSelect.setTextColor(activity.getResources().getColor(R.color.positive_button));
                    textViewSelect.setText("Tap to select time");
                    textViewSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picker writes the chosen time into textViewSelect.
                            MyTimePickerDialog myTimePickerDialog = new MyTimePickerDialog(activity, textViewSelect);
                            myTimePickerDialog.showTimePicker();
                        }
                    });
                    content_holder.addView(textView);
                    content_holder.addView(textViewSelect);
                    timeHashMap.put(field_item.getString("id"), textViewSelect);
                    // A saved "14:30:00" is shown as the picker writes it, "14:30"; handleOptions
                    // adds the seconds back.
                    try {
                        JSONArray answerArray = field_item.getJSONArray("answers");
                        String answer = answerArray.getString(0);
                        // Only a whole value of three colon-separated digit groups is shortened.
                        // Anything else, such as "9:05", is shown unchanged.
                        textViewSelect.setText(answer.replaceFirst("^(\\d+:\\d+):\\d+$", "$1"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (field_item.getString("type").equalsIgnoreCase("communicate")) {
                    // Each element of "values.emails" is an object with "emailAlias" and
                    // "emailAddress"; the dialog and handleOptions both depend on these two keys.
                    final JSONArray items = field_item.getJSONObject("values").getJSONArray("emails");
                    MyTextview textView = new MyTextview(activity);
                    textView.setPadding(5, 5, 0, 0);
                    textView.setTextSize(17);
                    try {
                        textView.setText(field_item.getString("text"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    final MyTextview textViewSelect = new MyTextview(activity);
                    textViewSelect.setPadding(7, 2, 0, 0);
                    textViewSelect.setTextColor(activity.getResources().getColor(R.color.positive_button));
                    textViewSelect.setText("Tap to select");
                    textViewSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommunicateDialog communicateDialog = new CommunicateDialog(activity, items, textViewSelect);
                            communicateDialog.showDialog();
                        }
                    });

                    content_holder.addView(textView);
                    content_holder.addView(textViewSelect);
                    communicateHashMap.put(field_item.getString("id"), textViewSelect);
                    // A saved answer is an address; the alias it belongs to is shown, as the
                    // dialog does and handleOptions expects.
                    try {
                        JSONArray answerArray = field_item.getJSONArray("answers");
                        String answer = answerArray.getString(0);
                        // The loop does not stop at the first hit, so the last entry with a
                        // matching address decides the alias. For example, with saved answer "a@x"
                        // and an entry {emailAddress "a@x", emailAlias "Sales"}, "Sales" is shown.
                        // An answer with no match is shown as saved.
                        for (int m = 0; m < items.length(); m++) {
                            if (answer.equalsIgnoreCase(items.getJSONObject(m).getString("emailAddress"))) {
                                answer = items.getJSONObject(m).getString("emailAlias");
                            }
                        }
                        textViewSelect.setText(answer);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (field_item.getString("type").equalsIgnoreCase("attachment")) {
                    MyTextview textView = new MyTextview(activity);
                    textView.setPadding(5, 5, 0, 0);
                    textView.setTextSize(17);
                    try {
                        textView.setText(field_item.getString("text"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // FileChooser adds the chosen files to this layout, and the LayoutTransition
                    // animates those additions. Saved answers are not prefilled for attachments.
                    final LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setLayoutTransition(new LayoutTransition());

                    final MyTextview textViewSelect = new MyTextview(activity);
                    textViewSelect.setPadding(7, 2, 0, 0);
                    textViewSelect.setTextColor(activity.getResources().getColor(R.color.positive_button));
                    textViewSelect.setText("Upload file");
                    textViewSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FileChooser fileChooser = new FileChooser(activity, linearLayout);
                            fileChooser.showDialog();
                        }
                    });

                    content_holder.addView(textView);
                    content_holder.addView(textViewSelect);
                    content_holder.addView(linearLayout);
                    attachmentHashMap.put(field_item.getString("id"), linearLayout);
                } else if (field_item.getString("type").equalsIgnoreCase("currency")) {
                    JSONObject valuesObj = field_item.getJSONObject("values");
                    MyEditView editText = new MyEditView(activity);
                    // The hint joins the label and the currency code. For example, text "Amount"
                    // and currency "USD" give "Amount: USD".
                    editText.setHint(field_item.getString("text") + ": " + valuesObj.getString("currency"));
                    editText.setHintTextColor(activity.getResources().getColor(R.color.title_text_color));
                    // setRawInputType sets the numeric decimal keyboard without changing how the
                    // text is shown.
                    editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    content_holder.addView(editText);
                    editTextHashMap.put(field_item.getString("id"), editText);
                    try {
                        JSONArray answersArray = field_item.getJSONArray("answers");
                        String answer = answersArray.getString(0);
                        editText.setText(answer);
                    } catch (Exception ex) {
                    }
                    currencyHashMap.put(field_item.getString("id"), editText);
                } else if (field_item.getString("type").equalsIgnoreCase("checkbox")) {
                    JSONObject values = field_item.getJSONObject("values");
                    MyTextview textView = new MyTextview(activity);
                    textView.setPadding(5, 5, 0, 0);
                    textView.setTextSize(17);
                    try {
                        textView.setText(field_item.getString("text"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    final JSONArray listItems = values.getJSONArray("lists");
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ));
                    // Only CheckBoxes go into this layout. handleOptions casts every child to
                    // CheckBox and relies on that. A choice starts checked when its text is among
                    // the saved answers.
                    JSONArray answers = field_item.optJSONArray("answers");
                    // Each string in "lists" becomes one CheckBox. It starts checked when it
                    // equals any saved answer exactly; the comparison is case-sensitive, and a
                    // missing "answers" leaves all of them unchecked.
                    for (int l = 0; l < listItems.length(); l++) {
                        CheckBox checkBox = new CheckBox(activity);
                        checkBox.setText(listItems.getString(l));
                        for (int a = 0; answers != null && a < answers.length(); a++) {
                            if (answers.getString(a).equals(listItems.getString(l)))
                                checkBox.setChecked(true);
                        }

                        linearLayout.addView(checkBox);
                    }
                    content_holder.addView(textView);
                    content_holder.addView(linearLayout);
                    checkgroupHashMap.put(field_item.getString("id"), linearLayout);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs once per field, so the bar is hidden after the first field is handled. With an
            // empty form_fields it is never hidden here.
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Fills answers in place in the field objects of FormsModel.FORM_DATA, which can be a
     * different array from form_fields. Each field is matched by scanning every key of its type's
     * map and comparing ids case-insensitively. A field with no matching view keeps whatever
     * answers it already had.
     */
    public void handleOptions(final ProgressBar progressBar, final FormsModel formsModel) {
        try {
            // A missing "fields" array, or a field without "type" or "id", ends the whole method
            // through the outer catch, and nothing is submitted.
            final JSONArray optionsArray = FormsModel.FORM_DATA.getJSONArray("fields");
            for (int i = 0; i < optionsArray.length(); i++) {
                final JSONObject option_item = optionsArray.getJSONObject(i);
                if (option_item.getString("type").equalsIgnoreCase("smalltext") || option_item.getString("type").equalsIgnoreCase("email")
                        || option_item.getString("type").equalsIgnoreCase("telephone") || option_item.getString("type").equalsIgnoreCase("largetext")
                        || option_item.getString("type").equalsIgnoreCase("number") || option_item.getString("type").equalsIgnoreCase("currency")
                        || option_item.getString("type").equalsIgnoreCase("name")) {
                    for (String key : editTextHashMap.keySet()) {
                        if (option_item.getString("id").equalsIgnoreCase(key)) {
                            EditText editText = editTextHashMap.get(key);
                            // Only text equal to "Tap to select", ignoring case, is held back. Any
                            // other text, including an empty string, replaces the saved answers
                            // with a one-element array.
                            if (!editText.getText().toString().equalsIgnoreCase("Tap to select")) {
                                JSONArray answerArray = new JSONArray();
                                answerArray.put(editText.getText().toString());
                                option_item.put("answers", answerArray);
                            }
                        }
                    }
                } else if (option_item.getString("type").equalsIgnoreCase("dropdown") || option_item.getString("type").equalsIgnoreCase("radiobutton")) {
                    for (String key : dropDownHashMap.keySet()) {
                        if (option_item.getString("id").equalsIgnoreCase(key)) {
                            TextView textView = dropDownHashMap.get(key);
                            // A dropdown left on its placeholder keeps its earlier answers,
                            // because nothing is written.
                            if (!textView.getText().toString().equalsIgnoreCase("Tap to select")) {
                                JSONArray answerArray = new JSONArray();
                                answerArray.put(textView.getText().toString());
                                option_item.put("answers", answerArray);
                            }
                        }
                    }
                } else if (option_item.getString("type").equalsIgnoreCase("date")) {
                    for (String key : dateHashMap.keySet()) {
                        if (option_item.getString("id").equalsIgnoreCase(key)) {
                            TextView textView = dateHashMap.get(key);
                            String date = textView.getText().toString();
                            // An unpicked date is submitted as an empty string rather than
                            // skipped, so it clears any earlier answer.
                            if (date.startsWith("Tap")) {
                                date = "";
                            }
                            // Every "/" becomes "-"; other separators pass through unchanged.
                            date = date.replace("/", "-");
                            JSONArray answerArray = new JSONArray();
                            answerArray.put(date);
                            option_item.put("answers", answerArray);
                            Log.wtf("Date: ", textView.getText().toString());
                        }
                    }
                } else if (option_item.getString("type").equalsIgnoreCase("time")) {
                    for (String key : timeHashMap.keySet()) {
                        if (option_item.getString("id").equalsIgnoreCase(key)) {
                            TextView textView = timeHashMap.get(key);
                            String time = textView.getText().toString();
                            if (time.startsWith("Tap")) {
                                time = "";
                            }

                            // Seconds are appended: "14:30" becomes "14:30:00". An unset time
                            // stays an empty string.
                            if (!time.isEmpty()) {
                                time += ":00";
                            }
                            JSONArray answerArray = new JSONArray();
                            answerArray.put(time);
                            option_item.put("answers", answerArray);
                            Log.wtf("Date: ", textView.getText().toString());
                            Log.wtf("Time: ", textView.getText().toString());
                        }
                    }
                } else if (option_item.getString("type").equalsIgnoreCase("communicate")) {
                    for (String key : communicateHashMap.keySet()) {
                        if (option_item.getString("id").equalsIgnoreCase(key)) {
                            TextView textView = communicateHashMap.get(key);
                            // The view shows an alias; the text is turned back into addresses
                            // below.
                            String email_alias = textView.getText().toString();
                            if (email_alias.startsWith("Tap")) {
                                email_alias = "";
                            }
                            JSONObject valuesObj = option_item.getJSONObject("values");
                            JSONArray emailsArray = valuesObj.getJSONArray("emails");
                            JSONArray answerArray = new JSONArray();
                            // Every entry whose alias matches, ignoring case, adds its address.
                            // The answer can therefore hold zero, one or several addresses. An
                            // unset field, given as "", matches only an entry whose alias is
                            // empty.
                            for (int m = 0; m < emailsArray.length(); m++) {
                                JSONObject commsObject = emailsArray.getJSONObject(m);
                                String alias = commsObject.getString("emailAlias");
                                if (email_alias.equalsIgnoreCase(alias)) {
                                    answerArray.put(commsObject.getString("emailAddress"));
                                }
                            }

                            option_item.put("answers", answerArray);
                        }
                    }
                } else if (option_item.getString("type").equalsIgnoreCase("checkbox")) {
                    for (String key : checkgroupHashMap.keySet()) {
                        if (option_item.getString("id").equalsIgnoreCase(key)) {
                            LinearLayout linearLayout = checkgroupHashMap.get(key);
                            // The cast below depends on buildForm putting only CheckBoxes in this
                            // layout. Checked texts are added in child order, and with none
                            // checked an empty array replaces the earlier answers.
                            int childcount = linearLayout.getChildCount();
                            JSONArray answerArray = new JSONArray();
                            for (int k = 0; k < childcount; k++) {
                                CheckBox checkBox = (CheckBox) linearLayout.getChildAt(k);
                                if (checkBox.isChecked()) {
                                    Log.wtf("checkbox: ", checkBox.getText().toString());
                                    String check_value = checkBox.getText().toString();
                                    answerArray.put(check_value);
                                }
                            }
                            option_item.put("answers", answerArray);
                        }
                    }
                } else if (option_item.getString("type").equalsIgnoreCase("attachment")) {
                    for (String key : attachmentHashMap.keySet()) {
                        if (option_item.getString("id").equalsIgnoreCase(key)) {
                            Log.wtf("Attachements map", "" + attachmentHashMap);
                            // ATTACHMENT_MAP is a static map in FileChooser from file name to
                            // File. It is shared across fields, so each attachment field sends all
                            // chosen names, not only its own.
                            if (FileChooser.ATTACHMENT_MAP.size() > 0) {
                                JSONArray fileNameArray = new JSONArray();
                                final JSONArray answersArray = new JSONArray();
                                // The names are posted in the map's key order.
                                for (String filename2 : FileChooser.ATTACHMENT_MAP.keySet()) {
                                    fileNameArray.put(filename2);
                                    Log.wtf("File: ", filename2 + String.valueOf(FileChooser.ATTACHMENT_MAP.get(filename2)));
                                }
                                // The URL is the server address, a colon, the port, the services
                                // path and the path from WebServiceUrls.generateFileName(), all
                                // joined with no other separators.
                                String url = activity.getResources().getString(R.string.server_address) + ":"
                                        + activity.getResources().getString(R.string.server_port)
                                        + activity.getResources().getString(R.string.so_services) + WebServiceUrls.generateFileName();

                                RequestQueue queue = Volley.newRequestQueue(activity);
                                // Posts fileNameArray as the request body. The listener receives a
                                // JSON object.
                                JsonPostArrayRequest jsonPostArrayRequest = new JsonPostArrayRequest(url, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.wtf("FILENAME RESPONSE: ", "" + response);
                                        //Parse the file response from the services
                                        try {
                                            // "data" maps each sent name to a generated name. Each
                                            // pair is added as the generated value followed by its
                                            // original key, so answers alternate between the two.
                                            // For example, data {"a.pdf":"g1"} gives
                                            // ["g1","a.pdf"]. Each key's File is also copied into
                                            // ATTACHMENT_MAP_NEW.
                                            JSONObject dataObject = response.getJSONObject("data");

                                            Iterator<String> iter = dataObject.keys();
                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                File file = FileChooser.ATTACHMENT_MAP.get(key);
                                                try {
                                                    String value = (String) dataObject.get(key);
                                                    FileChooser.ATTACHMENT_MAP_NEW.put(key, file);
                                                    answersArray.put(value);
                                                    answersArray.put(key);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // The submit for attachments happens here,
                                            // asynchronously and only after this response arrives.
                                            // On a network error nothing is submitted and the user
                                            // is told.
                                            option_item.put("answers", answersArray);
                                            try {
                                                // The article id from ArticleDetailModel is tried
                                                // first, with flag true. If reading it throws for
                                                // any reason, the selected form's "formId" is used
                                                // with false.
                                                formsModel.submitForm(progressBar, ArticleDetailModel.ARTICLE_DETAIL_OBJ.getString("id"), true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                formsModel.submitForm(progressBar, FormsModel.SELECTED_FORM.getString("formId"), false);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // No answers are written for this field, the progress bar
                                        // is hidden and the user sees the submit error message.
                                        Log.wtf("Error generating file name: ", "" + error.getLocalizedMessage());
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(activity, activity.getResources().getString(R.string.error_submit_form), Toast.LENGTH_LONG).show();
                                    }
                                }, fileNameArray);
                                queue.add(jsonPostArrayRequest);
                            }
                        }
                    }
                }
            }
            // With no files chosen, the form is submitted here, right after all answers are
            // filled, using the same article-then-form fallback as the attachment callback.
            if (FileChooser.ATTACHMENT_MAP.size() == 0) {
                try {
                    formsModel.submitForm(progressBar, ArticleDetailModel.ARTICLE_DETAIL_OBJ.getString("id"), true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A JSONException from this fallback lookup is caught by the outer catch and
                    // only logged.
                    formsModel.submitForm(progressBar, FormsModel.SELECTED_FORM.getString("formId"), false);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
