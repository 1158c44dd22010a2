/*
 * Runs the sign-in screen: an animated gradient background, an email and password form, a register
 * button and a help dialog. Signing in checks the credentials through RegistrationModel. When the
 * account is verified, the code stores the details in shared preferences, starts GCM registration
 * and chains two GETs: subscriptions first, then the registration form, and only after that does
 * it open LandingActivity. The register button picks its target screen by checking the company and
 * app name strings. Form children animate in with a stagger when the window first gains focus, and
 * onDestroy stops the background painter that onCreate started.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.Models.ConnectionsModel;
import com.example.phramacomm.ctu.Models.RegistrationModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.GCMRegistration;
import com.example.phramacomm.ctu.Utilities.GradientBackgroundPainter;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInChoiceActivity extends AppCompatActivity {

    public static final int STARTUP_DELAY = 300;

    public static final int ANIM_ITEM_DURATION = 1000;

    /**
     * Stagger between consecutive form children: child i starts after 300*i + 500 ms, so the third
     * child (i = 2) starts at 1100 ms.
     */
    public static final int ITEM_DELAY = 300;

    /**
     * Checked before the entrance animation runs in onWindowFocusChanged.
     */
    private boolean animationStarted = false;

    Activity activity;

    private SharedPreferences sharedPreferences;

    private Button signin_button, register_button;
    private ImageView question_mark;
    private EditText email, password;
    private ConnectionsModel connectionsModel;
    private AVLoadingIndicatorView progress_bar;

    private GradientBackgroundPainter gradientBackgroundPainter;

    static {
        // Runs once when the class loads, before any instance exists, so that vector drawables
        // referenced from resources work in the compat views this layout inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Push extras from the launching intent; both stay "" when absent.
     */
    String pushId = "", pushType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_choice);

        activity = this;

        sharedPreferences = getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);

        RelativeLayout backgroundImage = findViewById(R.id.root_view);

        connectionsModel = new ConnectionsModel(activity);

        int[] drawables = new int[]{
                R.drawable.gradient_1,
                R.drawable.gradient_2,
                R.drawable.gradient_3
        };

        // The painter receives the root layout and the three gradient drawables, is started here
        // and is stopped in onDestroy.
        gradientBackgroundPainter = new GradientBackgroundPainter(backgroundImage, drawables);

        gradientBackgroundPainter.start();

        try{
            // getExtras returns null when the intent carries no extras; the resulting exception is
            // caught, so both fields keep their "" defaults.
            pushId = getIntent().getExtras().getString("pushid", "");
            pushType = getIntent().getExtras().getString("push", "");
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        question_mark = findViewById(R.id.question_mark);
        signin_button = findViewById(R.id.signin_button);
        register_button = findViewById(R.id.register_button);
        progress_bar = findViewById(R.id.progress_bar);

        signin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Login_button ActionEvent
                progress_bar.setVisibility(View.VISIBLE);

                // Both fields are required; the progress bar is hidden again straight away because
                // no request is made.
                if(email.getText().toString().isEmpty() || password.getText().toString().isEmpty()){
                    Snackbar.make(email, "Please enter the required fields", Snackbar.LENGTH_SHORT).show();
                    progress_bar.setVisibility(View.GONE);
                }
                else {

                    // The credential check is asynchronous, and everything after it happens in
                    // this callback.
                    RegistrationModel.getRegistrationFormCallBack(activity, email.getText().toString(), password.getText().toString(),new ArticleListModel.VolleyCallback() {

                        @Override
                        public void onSuccess(String result, VolleyError error) {
                            // A null error means a response arrived; its "data" object then
                            // decides the outcome through its "verified" flag.
                            if(error == null){
                                try{
                                    //Handle the result
                                    JSONObject res = new JSONObject(result);
                                    JSONObject data = res.getJSONObject("data");

                                    if(data.getBoolean("verified")){
                                        // The stored email comes from the server's response rather
                                        // than the typed text, and the typed password is saved as
                                        // the verification code.
                                        sharedPreferences.edit().putString(FrameworkActivity.KEY_EMAIL, data.getString("email")).apply();
                                        sharedPreferences.edit().putString(FrameworkActivity.MOBILE, data.getString("mobile")).apply();
                                        sharedPreferences.edit().putString(FrameworkActivity.MOBILE, data.getString("mobile")).apply();
                                        sharedPreferences.edit().putString(FrameworkActivity.KEY_VERCODE, password.getText().toString()).apply();

                                        // GCM registration is started before the data fetches, and
                                        // nothing below depends on its result.
                                        GCMRegistration gcmRegistration = new GCMRegistration(activity);
                                        gcmRegistration.getRegId();

                                        // The query values are read back from the preferences just
                                        // written, so this URL uses the server-confirmed email.
                                        String url = (getResources().getString(R.string.server_address)
                                                + getResources().getString(R.string.server_port_new)
                                                + getResources().getString(R.string.so_services)
                                                + WebServiceUrls.getSubscription() + "company=" + Uri.encode(getResources().getString(R.string.company_name))
                                                + "&email=" + Uri.encode(sharedPreferences.getString("email", ""))
                                                + "&vercode=" + Uri.encode(sharedPreferences.getString("vercode", "")));

                                        // The two GETs are nested, so the registration-form fetch
                                        // always follows the subscription response, even when that
                                        // response is null or fails to parse.
                                        connectionsModel.GET(url, new ConnectionsModel.VolleyCallbackGET() {
                                            @Override
                                            public void onSuccess(String result, VolleyError error) {
                                                //Handle the result
                                                if (result != null) {
                                                    try {
                                                        JSONObject res = new JSONObject(result);
                                                        JSONArray data = res.getJSONArray("data");
                                                        // Overwrites the shared subscription list that
                                                        // SettingsActivity also refreshes.
                                                        FrameworkActivity.SUBSCRIPTIONS = data;
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // Same URL layout as the subscription request,
                                                // pointed at the registration-form endpoint.
                                                final String url = (getResources().getString(R.string.server_address)
                                                        + getResources().getString(R.string.server_port_new)
                                                        + getResources().getString(R.string.so_services)
                                                        + WebServiceUrls.getRegistrationForm() + "company=" + Uri.encode(getResources().getString(R.string.company_name))
                                                        + "&email=" + Uri.encode(sharedPreferences.getString("email", ""))
                                                        + "&vercode=" + Uri.encode(sharedPreferences.getString("vercode", "")));

                                                connectionsModel.GET(url, new ConnectionsModel.VolleyCallbackGET() {
                                                    @Override
                                                    public void onSuccess(String result, VolleyError error) {
                                                        //Handle the result

                                                        Intent i = new Intent(activity, LandingActivity.class);
                                                        // LandingActivity is started and this screen
                                                        // finished before the form result is parsed, so
                                                        // REG_OBJ is assigned only after the landing screen
                                                        // has been launched.
                                                        startActivity(i);
                                                        finish();

                                                        if (result != null) {
                                                            try {
                                                                JSONObject jobj = new JSONObject(result);
                                                                // Keeps the whole response object statically, for
                                                                // other screens to read.
                                                                RegistrationModel.REG_OBJ = jobj;
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    else{
                                        // A response whose "verified" flag is false leaves the
                                        // user on this screen with a prompt to register.
                                        Snackbar.make(email, "You are not registered, please register an account", Snackbar.LENGTH_LONG).show();
                                    }
                                }
                                catch (Exception ex){
                                    // Any parse or storage failure in the verified path is only
                                    // logged, and the user sees no message.
                                    ex.printStackTrace();
                                }
                            }
                            else{
                                Snackbar.make(email, "There seems to be an error, please try again", Snackbar.LENGTH_LONG).show();
                            }

                            // Runs in every branch of the callback; in the verified path it hides
                            // the bar while the chained GETs may still be pending.
                            progress_bar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        // When the app name contains this marker, the register button is relabelled to request
        // access instead.
        if (getResources().getString(R.string.app_name).contains("Alpha")){
            register_button.setText("Request access");
        }

        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Registration button

                if (getResources().getString(R.string.company_name).contains("Ursuline") ||
                        activity.getResources().getString(R.string.app_name).contains("Constantiapark")){
                    // A match on the company or app name string sends the user to
                    // RegistrationActivity, and otherwise to IntroActivity; both branches finish
                    // this screen so back does not return to sign-in.
                    Intent i = new Intent(activity, RegistrationActivity.class);
                    startActivity(i);
                    finish();
                }

                else{
                    Intent i = new Intent(activity, IntroActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });

        // Explains where the password comes from; both dialog buttons only dismiss it.
        question_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Question button
                new AlertDialog.Builder(activity)
                        .setTitle("Password")
                        .setMessage("After you have registered, your password would have been sent to you via email" +
                                " as a verification code. Please check your inbox for this code. NB: This could also be your ID/Passport number")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The animation runs only when focus is gained and the flag is false.
        if (hasFocus && !animationStarted) {
            animate();
            super.onWindowFocusChanged(hasFocus);
        }
    }

    private void animate() {
        // Animates every direct child of view_group in layout order, with the index driving the
        // start delay.
        LinearLayout container = (LinearLayout) findViewById(R.id.view_group);
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);

            ViewPropertyAnimatorCompat viewAnimator;

            if (v instanceof EditText && v instanceof RelativeLayout) {
                viewAnimator = ViewCompat.animate(v)
                        .scaleY(1)
                        .scaleX(1)
                        .alpha(1)
                        .setStartDelay((ITEM_DELAY * i) + 500)
                        .setDuration(500);
            } else {
                // Each child slides to translationY 0 and fades to alpha 1 over 500 ms, starting
                // from whatever offset and alpha the layout gives it.
                viewAnimator = ViewCompat.animate(v)
                        .translationY(0)
                        .alpha(1)
                        .setStartDelay((ITEM_DELAY * i) + 500)
                        .setDuration(500);
            }

            // A decelerate curve makes each item ease into place instead of stopping abruptly.
            viewAnimator.setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with start() in onCreate, so the painter is stopped when the activity is
        // destroyed.
        gradientBackgroundPainter.stop();
    }
}
