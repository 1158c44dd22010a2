/*
 * Displays the activity_sign_in_air layout and adds no behaviour of its own.
 */
package com.example.phramacomm.ctu.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.phramacomm.ctu.R;

public class SignInAirActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_air);
    }
}
