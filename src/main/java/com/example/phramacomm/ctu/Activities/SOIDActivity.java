package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.example.phramacomm.ctu.Models.RegisterCompanyModel;
import com.example.phramacomm.ctu.R;

import java.util.Locale;

/**
 * Screen where the user types an SOID and submits it to RegisterCompanyModel.
 */
public class SOIDActivity extends AppCompatActivity {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    private Activity activity;
    private Button submit_button;
    private EditText soid_input;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soid);
        activity = this;
        soid_input = (EditText)findViewById(R.id.soInput);
        submit_button = (Button)findViewById(R.id.enterButton);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        handleClicks();
    }

    private void handleClicks() {
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is shown first and then handed to the model with the request.
                progressBar.setVisibility(View.VISIBLE);
                String soidString = soid_input.getText().toString();
                // Upper-casing makes the typed letter case irrelevant. It uses Locale.ROOT, so the
                // device's locale cannot change a letter. There is no empty check, so a blank
                // field is sent as "".
                soidString =  soidString.toUpperCase(Locale.ROOT);
                RegisterCompanyModel registerCompanyModel = new RegisterCompanyModel(activity, progressBar);
                registerCompanyModel.registerCompany(soidString);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_soid, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



}
