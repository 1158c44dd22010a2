/*
 * Builds a registration form at runtime from the JSON held in RegistrationModel.REG_OBJ, then
 * writes the user's entries back into that same object and submits it. onCreateView binds the
 * fixed fields and starts getRegistrationForm, which asks RegistrationModel for the form using the
 * saved email and verification code and hands this fragment over. buildRegistrationView reads
 * REG_OBJ, so it can only run once that object holds the form. It adds one widget group per option
 * to content_holder and records each editable widget in one of three maps keyed by option id. A
 * tap on register_text either opens a mail chooser with the basic details, when the app name
 * contains "Alpha", or copies every field into REG_OBJ through handleOptions and submits it.
 */
package com.example.phramacomm.ctu.Fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.phramacomm.ctu.Dialogs.DropdownDialog;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.RegistrationModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.MyEditView;
import com.example.phramacomm.ctu.Utilities.MyTextview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Kept as a field because buildRegistrationView looks up content_holder after onCreateView has
     * already returned.
     */
    private View view;
    private ProgressBar progressBar;
    private TextView registration_title,register_text;
    private EditText first_name,last_name,mobile,email,idnumber;
    /**
     * Map from option id to the widget that holds its answer, read back by handleOptions. A
     * repeated id replaces the earlier widget, so only the last widget with that id is submitted.
     */
    private HashMap<String,EditText> editTextHashMap=new HashMap<>();
    private HashMap<String,TextView>  dropDownHashMap=new HashMap<>();
    private HashMap<String,LinearLayout> checkgroupHashMap =new HashMap<>();

    public RegisterFragment() {
        // Required empty public constructor
    }
    /**
     * The two strings go into the arguments bundle, so they survive recreation of the fragment,
     * and onCreate reads them back.
     */
    public static RegisterFragment newInstance(String param1, String param2) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is made with the bare constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_register, container, false);
        progressBar=(ProgressBar) view.findViewById(R.id.progress_bar);
        registration_title=(TextView) view.findViewById(R.id.reg_title);
        first_name=(EditText)view.findViewById(R.id.first_name);
        last_name=(EditText)view.findViewById(R.id.last_name);
        mobile=(EditText)view.findViewById(R.id.mobile);
        email=(EditText)view.findViewById(R.id.email_et);
        idnumber=(EditText)view.findViewById(R.id.id_et);
        register_text=(TextView) view.findViewById(R.id.register_text);

        // The form request starts each time the view is created, not just once per fragment.
        getRegistrationForm();

        return view;
    }

    private void getRegistrationForm() {
        SharedPreferences preferences=getActivity().getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        RegistrationModel registrationModel=new RegistrationModel(null);
        // With nothing saved, "na" is sent for both the email and the verification code instead of
        // skipping the request.
        String email=preferences.getString(FrameworkActivity.KEY_EMAIL,"na");
        String vercode=preferences.getString(FrameworkActivity.KEY_VERCODE,"na");

        registrationModel.getRegistrationFormIntro(email,vercode,this);

    }


    /**
     * Forwards the uri to the host only while attached. After onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Otherwise attaching throws at once,
        // instead of failing later on the first interaction.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void buildRegistrationView() {

                     
        try {
            // org.json returns the text "null" for a JSON null, so this case-insensitive test
            // covers both a null title and a literal "null" string. A missing "title" key throws,
            // and the outer catch then skips building every field.
            if (RegistrationModel.REG_OBJ.getString("title").equalsIgnoreCase("null")){
                registration_title.setText("Complete the following information to register");

            }else{
                registration_title.setText(RegistrationModel.REG_OBJ.getString("title"));
            }


            // Starts empty, so when "options" is missing or not an array the loop runs zero times
            // and only the fixed fields show.
            JSONArray optionsarray=new JSONArray();
            try {
                optionsarray=RegistrationModel.REG_OBJ.getJSONArray("options");
            }catch (Exception ex){
                ex.printStackTrace();
            }

            LinearLayout content_holder = (LinearLayout) view.findViewById(R.id.content_holder);

            // UI Elements Building
            for (int i=0; i< optionsarray.length(); i++){
                // An entry that is not an object, or has no "type", throws here and ends the whole
                // loop through the outer catch. Widgets already added stay on screen.
                final JSONObject optionItems=optionsarray.getJSONObject(i);

                Log.wtf("OpentionItems: ", optionItems+"");

                // Add a short edit text
                if (optionItems.getString("type").equalsIgnoreCase("smalltext")){
                    final MyEditView editText=new MyEditView(getActivity());
                    editText.setHint(optionItems.getString("option"));
                    editText.setHintTextColor(getActivity().getResources().getColor(R.color.hint_color));
                    editText.setTextColor(getActivity().getResources().getColor(R.color.hint_color));
                    content_holder.addView(editText);
                    // Registered before prefilling, so the field is submitted even when no saved
                    // answer exists.
                    editTextHashMap.put(optionItems.getString("id"),editText);
                    try {
                        // Only the first saved answer is shown. A missing or empty answers array
                        // throws, the error is ignored, and the field stays blank.
                        JSONArray answers=optionItems.getJSONArray("answers");
                        String answerString=answers.getString(0);
                        editText.setText(answerString);

                    }catch (Exception ex){

                    }



                    // Add a long edit text
                }else if (optionItems.getString("type").equalsIgnoreCase("largetext")){
                    // Same as smalltext, except the typed text keeps the widget's default color.
                    final MyEditView editText=new MyEditView(getActivity());
                    editText.setHint(optionItems.getString("option"));
                    editText.setHintTextColor(getActivity().getResources().getColor(R.color.hint_color));
                    content_holder.addView(editText);
                    editTextHashMap.put(optionItems.getString("id"),editText);

                    try {
                        JSONArray answers=optionItems.getJSONArray("answers");
                        String answerString=answers.getString(0);
                        editText.setText(answerString);

                    }catch (Exception ex){

                    }



                }

                // Dropdown and radio items, selected through a dialog
                else if (optionItems.getString("type").equalsIgnoreCase("dropdown") || optionItems.getString("type").equalsIgnoreCase("radiobutton")){
                    // Both "values" and its "lists" array are required. If either is missing, the
                    // exception ends the whole build.
                    JSONObject values=optionItems.getJSONObject("values");
                    final JSONArray items=values.getJSONArray("lists");

                    MyTextview textView=new MyTextview(getActivity());
                    textView.setPadding(5,5,0,0);
                    textView.setTextSize(17);
                    textView.setText(optionItems.getString("option"));
                    textView.setTextColor(getResources().getColor(R.color.hint_color));

                    // Shows the current choice and is passed to DropdownDialog together with the
                    // list items. Its text is what gets submitted.
                    final MyTextview textViewSelect=new MyTextview(getActivity());
                    textViewSelect.setPadding(7,2,0,0);
                    textViewSelect.setTextColor(getResources().getColor(R.color.hint_color));
                    // handleOptions submits whatever this view shows, except this placeholder of
                    // an untouched dropdown or radio field.
                    textViewSelect.setText("Tap to select");
                    textViewSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DropdownDialog dropdown=new DropdownDialog(getActivity(),items,textViewSelect);

                            dropdown.showDialog();
                        }
                    });
                    content_holder.addView(textView);
                    content_holder.addView(textViewSelect);

                    // The map holds the selection view, not the label, because handleOptions reads
                    // the chosen text from it.
                    dropDownHashMap.put(optionItems.getString("id"),textViewSelect);

                    try {
                        JSONArray answers=optionItems.getJSONArray("answers");
                        String answerString=answers.getString(0);
                        // A saved answer replaces the placeholder, so a prefilled choice is sent
                        // again even if untouched. For answers ["Yes"] the view shows "Yes" and
                        // handleOptions writes ["Yes"] back.
                        textViewSelect.setText(answerString);

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }else if (optionItems.getString("type").equalsIgnoreCase("checkbox")){
                    JSONObject values=optionItems.getJSONObject("values");
                    MyTextview textView=new MyTextview(getActivity());
                    textView.setPadding(5,5,0,0);
                    textView.setTextSize(17);
                    textView.setTextColor(getResources().getColor(R.color.hint_color));
                    try {
                        // A missing label is only logged, and the checkbox group is still built
                        // without a heading.
                        textView.setText(optionItems.getString("option"));

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    final JSONArray listItems=values.getJSONArray("lists");
                    LinearLayout linearLayout=new LinearLayout(getActivity());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // One checkbox is added per list entry, in list order. A box starts checked
                    // when its text is among the saved answers.
                    JSONArray answers=optionItems.optJSONArray("answers");
                    for (int l=0;l<listItems.length();l++) {
                        CheckBox checkBox=new CheckBox(getActivity());
                        checkBox.setTextColor(getResources().getColor(R.color.hint_color));
                        checkBox.setText(listItems.getString(l));
                        // Matching uses equals, so it is case-sensitive, unlike the type test. A
                        // saved "Blue" checks the box "Blue" but not "blue". A missing answers
                        // array leaves every box unchecked.
                        for (int a=0;answers!=null && a<answers.length();a++) {
                            if (answers.getString(a).equals(listItems.getString(l)))
                                checkBox.setChecked(true);
                        }
                        linearLayout.addView(checkBox);
                    }
                    content_holder.addView(textView);
                    content_holder.addView(linearLayout);

                    // This container holds only CheckBox children, and handleOptions depends on
                    // that when it casts each child.
                    checkgroupHashMap.put(optionItems.getString("id"),linearLayout);

                }
            }

                // The spinner is hidden on success and in the catch below, so a failed build does
                // not leave it running.
                progressBar.setVisibility(View.GONE);
            }catch (Exception ex){
                ex.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            // Runs even after a failed build, so register_text still works with whatever fields
            // exist.
            handleClicks();
    }

    private void handleClicks() {
        register_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app name resource decides whether registering means emailing a request or
                // submitting the form.
                if (getResources().getString(R.string.app_name).contains("Alpha")){

                    String emailToAddress = "access.requests@company.example";
                    String subject="App Access Request";
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", emailToAddress,null));

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                    // Mail apps are found with a mailto SENDTO query. Each one then gets an
                    // explicit SEND intent carrying the recipient, subject and body, so only
                    // those apps are offered.
                    List<ResolveInfo> resolveInfos= getActivity().getPackageManager().queryIntentActivities(emailIntent,0);
                    List<LabeledIntent> intents=new ArrayList<>();
                    // The mail body carries only first name, last name, cell and email. The ID
                    // number and the dynamic options are left out.
                    StringBuilder content=new StringBuilder();
                    content.append("First Name: ");
                    content.append(first_name.getText().toString());
                    content.append('\n');
                    content.append("Last Name: ");
                    content.append(last_name.getText().toString());
                    content.append('\n');
                    content.append("Cell: ");
                    content.append(mobile.getText().toString());
                    content.append('\n');
                    content.append("Email: ");
                    content.append(email.getText().toString());

                    for (ResolveInfo info:resolveInfos){
                        Intent intent=new Intent(Intent.ACTION_SEND);
                        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailToAddress});
                        intent.putExtra(Intent.EXTRA_SUBJECT,subject);
                        intent.putExtra(Intent.EXTRA_TEXT,content.toString());

                        // Each target is wrapped with its app's label and icon, so the chooser
                        // lists it by name.
                        intents.add(new LabeledIntent(intent,info.activityInfo.packageName,info.loadLabel(getActivity().getPackageManager()),info.icon));
                    }

                    // No mail app installed
                    if (intents.isEmpty()) {
                        return;
                    }

                    // createChooser takes one main intent. The last labeled intent is removed to
                    // become that target and the rest go in as initial intents, so each app
                    // appears once. With three mail apps, the third is the target and the first
                    // two are extras.
                    Intent chooser=Intent.createChooser(intents.remove(intents.size()-1),"Send email...");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,intents.toArray(new LabeledIntent[intents.size()]));
                    startActivity(chooser);
                }else {
                    // The spinner is shown before submission and handed on to the model in
                    // handleOptions.
                    progressBar.setVisibility(View.VISIBLE);

                    try {
                        // The fixed fields overwrite top-level keys of the shared REG_OBJ. The ID
                        // number goes into a static field of RegistrationModel instead.
                        RegistrationModel.REG_OBJ.put("firstname", first_name.getText().toString());
                        RegistrationModel.REG_OBJ.put("surname", last_name.getText().toString());
                        RegistrationModel.REG_OBJ.put("mobile", mobile.getText().toString());
                        RegistrationModel.REG_OBJ.put("email", email.getText().toString());
                        // handleOptions runs only if every put above succeeded. A JSONException
                        // here skips submission and leaves the spinner visible.
                        RegistrationModel.ID_NUMBER = idnumber.getText().toString();

                        // loop through the current fields, then add keys and ans to be submitted

                        handleOptions();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * org.json returns the stored arrays and objects, not copies, so each put on option_item
     * changes REG_OBJ itself before it is submitted.
     */
    private void handleOptions() {
        TextView text;
        EditText edittext;
        LinearLayout linearLayout;
        try {
            JSONArray optionsarray=RegistrationModel.REG_OBJ.getJSONArray("options");
            for (int i=0;i<optionsarray.length();i++){
               JSONObject option_item=optionsarray.getJSONObject(i);


               // small and large edit texts
                if (option_item.getString("type").equalsIgnoreCase("smalltext") || option_item.getString("type").equalsIgnoreCase("largetext")){
                    // Ids are compared case-insensitively, so the whole map is scanned for each
                    // option instead of using a direct lookup.
                    for (String key:editTextHashMap.keySet()){
                        if (option_item.getString("id").equalsIgnoreCase(key)){
                            edittext=editTextHashMap.get(key);
                            JSONArray array=new JSONArray();
                            // A text field always overwrites its answers, so an empty field is
                            // sent as [""].
                            array.put(edittext.getText().toString());
                            option_item.put("answers",array);
                        }
                    }
                }

                // radio button and dropdown
               else if (option_item.getString("type").equalsIgnoreCase("dropdown") || option_item.getString("type").equalsIgnoreCase("radiobutton")){
                    for (String key:dropDownHashMap.keySet()){
                        if (option_item.getString("id").equalsIgnoreCase(key)){
                            text=dropDownHashMap.get(key);
                            // An untouched field still shows the placeholder and keeps whatever
                            // answers REG_OBJ already held.
                            if (!text.getText().toString().equalsIgnoreCase("Tap to select")) {
                                JSONArray array=new JSONArray();
                                array.put(text.getText().toString());
                                option_item.put("answers",array);
                            }
                        }
                    }
                }

                // checkbox groups
                else if (option_item.getString("type").equalsIgnoreCase("checkbox")){
                    for (String key:checkgroupHashMap.keySet()){
                        if (option_item.getString("id").equalsIgnoreCase(key)) {
                            linearLayout=checkgroupHashMap.get(key);
                            int childcount=linearLayout.getChildCount();
                            // Built fresh each time, so clearing every box sends an empty array []
                            // in place of earlier answers.
                            JSONArray array= new JSONArray();

                            for (int k=0;k<childcount;k++){
                                // Safe only because buildRegistrationView adds nothing but
                                // CheckBox views to this container.
                                CheckBox checkBox=(CheckBox) linearLayout.getChildAt(k);
                                if (checkBox.isChecked()){
                                    Log.wtf("checkbox: ", checkBox.getText().toString());
                                    String selectedText=checkBox.getText().toString();
                                    array.put(selectedText);
                                }
                            }
                            option_item.put("answers",array);
                        }

                    }

                }










            }
        } catch (JSONException e) {
            // After a JSON error the loop stops, but submission still goes ahead with the options
            // written so far.
            e.printStackTrace();
        }
        RegistrationModel registrationModel=new RegistrationModel(null);
        // Submission runs through a new model instance, which gets the spinner and this fragment.
        registrationModel.submitRegistrationFragment(progressBar,this);

        Log.wtf("RegistrationModel:  ",""+ RegistrationModel.REG_OBJ);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding the old activity.
        mListener = null;
    }
    
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
