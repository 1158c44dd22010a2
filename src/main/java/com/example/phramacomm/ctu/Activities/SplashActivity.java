/*
 * Decides which screen follows the launch splash and starts background setup along the way.
 * onCreate starts the zoom animation and fires the style, forms-list and push-registration
 * requests without waiting for them. It reads any push extras, then branches on the company_name
 * and app_name string resources and on stored preferences. Depending on the branch, it shows a
 * member/friend choice, opens a screen directly, loads subscriptions and the registration form
 * first, or waits three seconds. Most branches end in openSignInOrApp, which picks intro, sign-in
 * or landing from the saved "email", "sh_registered" and "new_co" values and forwards the push
 * extras.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.ConnectionsModel;
import com.example.phramacomm.ctu.Models.FormsListModel;
import com.example.phramacomm.ctu.Models.RegistrationModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.GCMRegistration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    Activity activity;
    ImageView splash_img;

    private LinearLayout selection_layout;
    private SharedPreferences sharedPreferences;

    private ConnectionsModel connectionsModel;

    /**
     * pushId and pushType stay empty unless the launch intent carries them; an empty pushId means
     * no push, and the extras are forwarded as "pushid"/"push" only when it is non-empty.
     */
    String pushId;
    String pushType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // remove title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        super.onCreate(savedInstanceState);
        // requestWindowFeature above must run before setContentView, because Android rejects
        // feature requests once content has been added.
        setContentView(R.layout.activity_splash);

        splash_img = (ImageView) findViewById(R.id.splash_img);

        // The same preferences file is read here, in openSignInOrApp and in handleGCMRegistration;
        // "na" is used throughout as the default meaning a key was never set.
        sharedPreferences = getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);

        activity = this;
        // Publishes this activity through a static field so code elsewhere can reach the current
        // screen.
        FrameworkActivity.ACTIVE_ACTIVITY = activity;

        this.connectionsModel = new ConnectionsModel(activity);

        selection_layout = (LinearLayout) findViewById(R.id.selection_layout);

        Animation animation1 = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.zoom_out);
        splash_img.setAnimation(animation1);
        // set the animation on the image
        // and start the animation
        splash_img.startAnimation(animation1);

        AppStyleModel appStyleModel = new AppStyleModel(activity);
        // These two requests are started and not awaited, so navigation below can happen before
        // they finish.
        appStyleModel.getAppStyleFromServer();

        FormsListModel formsListModel = new FormsListModel(activity);
        formsListModel.getFormsList();

        handleGCMRegistration();

        // Defaults are set before the try because a launch without extras makes getExtras() return
        // null; the resulting exception is caught and both values stay empty.
        pushId = "";
        pushType = "";
        try {
            pushId = getIntent().getExtras().getString("pushid","");
            pushType = getIntent().getExtras().getString("push","");
        }catch (Exception e){
            e.printStackTrace();
        }

        // show the selection screen and allow user to select what is best for them
        if (getResources().getString(R.string.company_name).contains("Gideons") || getResources().getString(R.string.company_name).contains("Vuleka")){
            // The choice screen appears only when neither an email nor an "sh_registered" flag is
            // stored; if either is present, the user goes straight to LandingActivity.
            if (sharedPreferences.getString("email", "na").equalsIgnoreCase("na") && sharedPreferences.getString("sh_registered", "na").equalsIgnoreCase("na")) {
                selection_layout.setVisibility(View.VISIBLE);
                Button member = (Button) findViewById(R.id.member_button);
                member.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The choice is saved both in the static flag and under "isMember" before
                        // navigating, so later screens can read it either way.
                        FrameworkActivity.isMember = true;
                        sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
                        // apply() writes to disk in the background, while the friend handler below
                        // uses commit(), which writes synchronously; both update the in-memory
                        // value at once.
                        sharedPreferences.edit().putBoolean("isMember", FrameworkActivity.isMember).apply();
                        openSignInOrApp();
                    }
                });

                Button friend = (Button) findViewById(R.id.friend_button);
                friend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FrameworkActivity.isMember = false;
                        sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean("isMember", FrameworkActivity.isMember).commit();
                        openSignInOrApp();
                    }
                });
            } else {
                Intent mainIntent = new Intent(activity, LandingActivity.class);
                if (!pushId.equalsIgnoreCase("")){
                    mainIntent.putExtra("pushid", pushId);
                    mainIntent.putExtra("push", pushType);
                }
                startActivity(mainIntent);
                finish();
            }
        }else if(getResources().getString(R.string.app_name).equalsIgnoreCase("Air")){
            Intent intent = new Intent(activity, SignInAirActivity.class);
            startActivity(intent);
            finish();
        }else if(getResources().getString(R.string.app_name).contains("test")){
            // In this branch, both email and vercode must be stored before the two lookups run; if
            // either is missing, the next screen opens immediately.
            if(sharedPreferences.getString("email","na").equalsIgnoreCase("na") || sharedPreferences.getString("vercode","na").equalsIgnoreCase("na")){
                openSignInOrApp();
            }else{
                // GET SUBSCRIPTIONS
                String url = getResources().getString(R.string.server_address) + getResources().getString(R.string.server_port_new) + getResources().getString(R.string.so_services) + WebServiceUrls.getSubscription() + "company=" + Uri.encode(getResources().getString(R.string.company_name)) + "&email=" + Uri.encode(sharedPreferences.getString("email", "")) + "&vercode=" + Uri.encode(sharedPreferences.getString("vercode", ""));
                // Subscriptions are fetched first; the registration form request is nested in this
                // callback, so it always follows it, even after a null result or a parse failure.
                // Once the form request ends, either way, the next screen opens.
                connectionsModel.GET(url, new ConnectionsModel.VolleyCallbackGET() {
                    @Override
                    public void onSuccess(String result, VolleyError error) {
                        if (result != null) {
                            try {
                                JSONObject responseObj = new JSONObject(result);
                                JSONArray data = responseObj.getJSONArray("data");
                                // The subscriptions are kept in a static field; on a null result
                                // or a parse failure, that field keeps whatever it held before.
                                FrameworkActivity.SUBSCRIPTIONS = data;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The query is the same as for subscriptions; only the endpoint path from
                        // WebServiceUrls differs.
                        String url = getResources().getString(R.string.server_address) + getResources().getString(R.string.server_port_new) + getResources().getString(R.string.so_services) + WebServiceUrls.getRegistrationForm() + "company=" + Uri.encode(getResources().getString(R.string.company_name)) + "&email=" + Uri.encode(sharedPreferences.getString("email", "")) + "&vercode=" + Uri.encode(sharedPreferences.getString("vercode", ""));
                        connectionsModel.GET(url, new ConnectionsModel.VolleyCallbackGET() {
                            @Override
                            public void onSuccess(String result, VolleyError error) {
                                if (result != null) {
                                    try {
                                        // On a parse failure, REG_OBJ keeps its previous value and
                                        // navigation still continues below.
                                        RegistrationModel.REG_OBJ = new JSONObject(result);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                openSignInOrApp();
                            }
                        });

                    }
                });
            }
        } else {
            // The three-second delay keeps the splash visible; an empty company name from
            // WebServiceUrls sends the user to SOIDActivity instead of the normal flow.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (WebServiceUrls.getCompanyName().equalsIgnoreCase("")) {
                        Intent soid = new Intent(activity, SOIDActivity.class);
                        startActivity(soid);
                        finish();
                    } else {
                        openSignInOrApp();
                    }

                }
            }, 3000);
        }

        // This runs for every branch, because startActivity and finish do not end onCreate; in the
        // member/friend branch it runs while the choice is still on screen.
        RegistrationModel.getSHProfile(activity);
    }

    /**
     * Picks the next screen from stored state and finishes this one. When no "new_co" value is
     * stored and company_name matches the first check, the saved credentials are reset and the
     * intro opens. Otherwise, a user with neither email nor "sh_registered" goes to
     * SignInChoiceActivity, and anyone else goes to LandingActivity, each with the push extras
     * when present.
     */
    private void openSignInOrApp() {

        if (sharedPreferences.getString("new_co","na").equalsIgnoreCase("na") && getResources().getString(R.string.company_name).contains("Waterkloof")){
            // Email and vercode are set back to "na", so later checks treat the user as signed
            // out; this method never writes "new_co", so the branch repeats on each launch until
            // something else stores it.
            sharedPreferences.edit().putString("email","na").apply();
            sharedPreferences.edit().putString("vercode","na").apply();

            Intent intro = new Intent(activity, IntroActivity.class);
            startActivity(intro);
            finish();
        } else if (sharedPreferences.getString("email", "na").equalsIgnoreCase("na") && sharedPreferences.getString("sh_registered", "na").equalsIgnoreCase("na")) {
            // The first name is checked against company_name and the others against app_name; a
            // match and anything else both go to SignInChoiceActivity.
            if (getResources().getString(R.string.company_name).contains("Junior Tukkie") || getResources().getString(R.string.app_name).contains("Vuleka") || getResources().getString(R.string.app_name).contains("FitGen") || getResources().getString(R.string.app_name).contains("Elarduspark") || getResources().getString(R.string.app_name).contains("CTU")) {
                Intent signin = new Intent(activity, SignInChoiceActivity.class);
                if (!pushId.equalsIgnoreCase("")){
                    signin.putExtra("pushid", pushId);
                    signin.putExtra("push", pushType);
                }
                startActivity(signin);
                finish();
            } else {
                Intent signin = new Intent(activity, SignInChoiceActivity.class);
                if (!pushId.equalsIgnoreCase("")){
                    signin.putExtra("pushid", pushId);
                    signin.putExtra("push", pushType);
                }
                startActivity(signin);
                finish();
            }
        } else {
            // Reached when either an email or the "sh_registered" flag is stored, so being
            // registered alone is enough to skip sign-in.
            Intent mainIntent = new Intent(activity, LandingActivity.class);
            if (!pushId.equalsIgnoreCase("")){
                mainIntent.putExtra("pushid", pushId);
                mainIntent.putExtra("push", pushType);
            }
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * Starts a new push registration when the stored "registration_id" is missing or empty; a
     * non-empty id is only logged, and no new request is made.
     */
    private void handleGCMRegistration() {
        String resgistrationId = sharedPreferences.getString("registration_id", null);

        if (resgistrationId != null) {
            if (resgistrationId.isEmpty()) {
                GCMRegistration gcmRegistration = new GCMRegistration(activity);
                gcmRegistration.getRegId();
            } else {
                Log.wtf("PNS REGISTRATIONID: ", resgistrationId);
            }
        } else {
            GCMRegistration gcmRegistration = new GCMRegistration(activity);
            gcmRegistration.getRegId();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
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
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
