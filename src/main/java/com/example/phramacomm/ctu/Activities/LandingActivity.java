/*
 * Builds the app's home screen and chooses between two layouts: a tabbed pager of fragments, or a
 * header banner above a grid of category tiles. onCreate wires the views, styles the toolbar,
 * starts an events fetch, registers a connectivity receiver and fills
 * CategoriesModel.MENU_EXTRAS_ARRAY with drawer entries. The entries depend on the company_name
 * and app_name string resources and on the verification state kept in SharedPreferences.
 * buildTiles, which this class exposes publicly, picks the layout and calls setSliderMenu, which
 * lists those extras first and then the categories in the drawer. Much of the state is shared
 * through static fields on this class, FrameworkActivity and the model classes.
 */
package com.example.phramacomm.ctu.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.evernote.android.job.JobRequest;
import com.example.phramacomm.ctu.Adapters.HeaderImageAdapter;
import com.example.phramacomm.ctu.Adapters.MenuListAdapter;
import com.example.phramacomm.ctu.Adapters.TabsPagerAdapter;
import com.example.phramacomm.ctu.Adapters.TileAdapter;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Dialogs.MoreDialog;
import com.example.phramacomm.ctu.Dialogs.NoConnectionDialog;
import com.example.phramacomm.ctu.Dialogs.VerificationDialog;
import com.example.phramacomm.ctu.Dialogs.VerificationHomeDialog;
import com.example.phramacomm.ctu.Fragments.BrowseFragment;
import com.example.phramacomm.ctu.Fragments.CalenderFragment;
import com.example.phramacomm.ctu.Fragments.EventsFragment;
import com.example.phramacomm.ctu.Fragments.FavouritesFragment;
import com.example.phramacomm.ctu.Fragments.MapsFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.ArticleDetailModel;
import com.example.phramacomm.ctu.Models.ArticleListModel;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.Models.EventsModel;
import com.example.phramacomm.ctu.Models.FormsListModel;
import com.example.phramacomm.ctu.Models.FormsModel;
import com.example.phramacomm.ctu.Models.MapModel;
import com.example.phramacomm.ctu.Models.RegistrationModel;
import com.example.phramacomm.ctu.Models.ShopModel;
import com.example.phramacomm.ctu.Models.WalletModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.Category.OpenCategory;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the interaction listener for all five tab fragments, so any of them can be hosted in the
 * pager that buildTiles sets up.
 */
public class LandingActivity extends AppCompatActivity implements BrowseFragment.OnFragmentInteractionListener,MapsFragment.OnFragmentInteractionListener,EventsFragment.OnFragmentInteractionListener,FavouritesFragment.OnFragmentInteractionListener,CalenderFragment.OnFragmentInteractionListener {

    static {
        // Runs once when the class loads, before any view inflates, so vector drawables referenced
        // from resources can be loaded through the compat layer.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private Toolbar mToolbar;
    private GridView gridView;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private Button preferences_button;
    private ImageView footer;
    TabsPagerAdapter tabsPagerAdapter;
    private TextView profile_mail;
    /**
     * Items passed to MoreDialog from the toolbar's more button; handleMoreItems fills it during
     * onCreate.
     */
    private JSONArray moreArray = new JSONArray();
    private ImageView more_image;
    private RelativeLayout slider_layout;
    /**
     * Static so it can be reached without an instance; it is rebound to the newest activity's view
     * on each onCreate.
     */
    public static TextView wallet_button;
    private static ImageView wallet_icon;
    Handler pagerHandler;
    /**
     * Banner page last reported by onPageScrolled; buildTiles uses it as the starting point when
     * it first schedules the banner rotation.
     */
    private int currentItem = 0;
    private ViewPager header_pager;
    private TypedArray imgs,links;
    public ImageView warning_image;
    private AVLoadingIndicatorView progressBar;
    private ImageView camera_btn,notifications_button;
    /**
     * Lets the delayed grid redraw in buildTiles run only once per activity instance.
     */
    private Boolean refreshView = true;
    /**
     * Static handle that other code, such as NetworkStateReceiver, uses to show dialogs on the
     * current landing screen.
     */
    public static LandingActivity LANDING_ACTIVITY;
    private static LandingActivity activity;
    /**
     * Static, so it outlives the activity that created it; buildTiles checks tabsPagerAdapter as
     * well to tell whether this instance has already bound it.
     */
    public static ViewPager viewPager;
    SharedPreferences sharedPreferences;
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Order matters here: the static activity handles are set before any helper that uses them,
     * and MENU_EXTRAS_ARRAY is cleared before handleClicks and handleVerification append to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        sharedPreferences = getSharedPreferences(FrameworkActivity.preferences,Context.MODE_PRIVATE);
        pagerHandler = new Handler();
        activity = this;
        LANDING_ACTIVITY = this;
        // Records this screen as the foreground activity in shared framework state, which
        // handleClicks reads when it checks the company name.
        FrameworkActivity.ACTIVE_ACTIVITY = activity;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        gridView = (GridView) findViewById(R.id.grid_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        profile_mail = (TextView) findViewById(R.id.profile_mail);
        more_image = (ImageView) mToolbar.findViewById(R.id.more_image);
        slider_layout = (RelativeLayout) findViewById(R.id.slider_layout);
        wallet_button = (TextView) findViewById(R.id.wallet_button);
        wallet_icon = (ImageView) mToolbar.findViewById(R.id.wallet_image);
        header_pager = (ViewPager) findViewById(R.id.header_images);
        preferences_button = (Button) findViewById(R.id.preferences_button);
        footer = (ImageView) findViewById(R.id.footer);
        camera_btn = (ImageView) findViewById(R.id.camera_btn);
        notifications_button = (ImageView) mToolbar.findViewById(R.id.notifications_button);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must run before onResume, because it assigns checkoutImage, which onResume dereferences.
        handleToolBar();

        // Starts the events fetch for CategoriesModel.EVENT_CATEGORY straight away, before the
        // connectivity receiver is registered.
        getCategories();

        // The receiver keeps a reference to this instance and calls back into it on every
        // connectivity change, until onDestroy unregisters it.
        networkStateReceiver = new NetworkStateReceiver(this);
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Rebuilds the drawer extras from scratch on each creation, so entries from an earlier
        // instance are not carried over. Entries are then added in call order: favourites or
        // preferences, camera, notifications, then settings and admin.
        CategoriesModel.MENU_EXTRAS_ARRAY = new JSONArray();
        // A stored email containing "@" counts as a registered user; the default "na" never
        // matches.
        if(sharedPreferences.getString("email","na").contains("@")){
            profile_mail.setText(sharedPreferences.getString("email","na"));
          if(getResources().getString(R.string.company_name).contains("Waterkloof")){
          }
        }
        handleMoreItems();
        handleClicks();
        schedulePeriodicJob();
        String pushId = "";
        String push = "";
        // getExtras() returns null when the launch intent has no extras, and the resulting
        // exception is caught so that both values stay empty.
        try{
            pushId = getIntent().getExtras().getString("pushid","");
            push = getIntent().getExtras().getString("push","");
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Only launches from a push carry a non-empty pushid; ordinary launches skip push
        // handling.
        if(!pushId.equalsIgnoreCase("")){
            handPushNotification(pushId,push);
        }


        // The footer view may be absent from some layouts, which is why it is null-checked.
        // Non-members of one company get an alternate footer image, and a few app names hide the
        // footer entirely.
        if(footer != null){
            if(!sharedPreferences.getBoolean("isMember",false) &&  getResources().getString(R.string.company_name).equalsIgnoreCase("Vuleka")){
                footer.setImageDrawable(getResources().getDrawable(R.drawable.footer_two));
            }else{
                if(getResources().getString(R.string.app_name).contains("BBRU") || getResources().getString(R.string.app_name).contains("Alpha")){
                    footer.setVisibility(View.GONE);
                }
            }
        }
        // Runs after handleClicks, so the Settings and Admin entries it may add come after the
        // other drawer extras.
        handleVerification();

    }

    /**
     * For a registered but unverified user, counts launches in the opened_count preference and
     * shows VerificationHomeDialog whenever the count is 0. Traced: 0 shows the dialog and stores
     * 1, then 1 becomes 2, 3 and 4, and 4 stores 0, so the dialog appears on the 1st, 6th and 11th
     * launch. For verified users it can add the Settings and Admin drawer entries and set up the
     * wallet.
     */
    private void handleVerification() {
        if(sharedPreferences.getString("email","na").contains("@") && sharedPreferences.getString("vercode","na").equalsIgnoreCase("na")){
            int openedCount = sharedPreferences.getInt("opened_count",0);
            if(openedCount == 0){
                VerificationHomeDialog verificationHomeDialog = new VerificationHomeDialog(this);
                verificationHomeDialog.showDialog();
                openedCount++;
            }else{
                if(openedCount == 4){
                   openedCount = 0;
                }else{
                    openedCount++;
                }
            }
            // For this app name the stored count is forced back to 0, so the dialog shows on every
            // launch.
            if(getResources().getString(R.string.app_name).contains("Junior")){
                openedCount = 0;
            }
            sharedPreferences.edit().putInt("opened_count",openedCount).apply();
        }else{
            // A stored vercode other than the default "na" means the user has verified.
            if(!sharedPreferences.getString("vercode","na").equalsIgnoreCase("na")){
                   if(getResources().getString(R.string.company_name).contains("test")){
                    JSONObject settingsObject = new JSONObject();
                    try {
                        settingsObject.put("name","Settings");
                        CategoriesModel.MENU_EXTRAS_ARRAY.put(settingsObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Starts the wallet fetch and binds the wallet icon click; this branch is the
                    // only place either happens.
                    getWalletInfo();
                    handleWallet();

                    // Admin members get an extra menu entry
                    if(RegistrationModel.REG_OBJ != null){
                        try {
                            // Reads groups[].name from REG_OBJ.data, or from REG_OBJ itself where the
                            // registration screens stored the data object. A JSONException on any
                            // group stops the scan at that point.
                            JSONObject regData = RegistrationModel.REG_OBJ.optJSONObject("data");
                            JSONArray groups = (regData != null ? regData : RegistrationModel.REG_OBJ).getJSONArray("groups");
                            // Any group named "admin", compared without regard to case, marks the
                            // session as admin and adds an Admin drawer entry. setSliderMenu later
                            // maps that entry to AdminActivity.
                            for(int i=0;i<groups.length();i++){
                               if(groups.getJSONObject(i).getString("name").equalsIgnoreCase("admin")){
                                    FrameworkActivity.IS_ADMIN = true;
                                   JSONObject adminObject = new JSONObject();
                                   try {
                                       adminObject.put("name","Admin");
                                       CategoriesModel.MENU_EXTRAS_ARRAY.put(adminObject);
                                   } catch (JSONException e) {
                                       e.printStackTrace();
                                   }
                               }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

        }
    }

    /**
     * Asks WalletModel for the wallet and, on a response, stores its "data" object in the shared
     * WalletModel.WALLET_DATA. A response that does not parse, or has no "data" object, is logged
     * and leaves the old value in place.
     */
    private void getWalletInfo(){
        WalletModel walletModel = new WalletModel();
        walletModel.getWalletInfo(activity, new WalletModel.VolleyCallback() {
            @Override
            public void onSuccess(String result, VolleyError error) {
                // A null result means the request failed, and the user gets a long Snackbar
                // anchored to the toolbar.
                if(result != null){
                    try {
                        JSONObject data = new JSONObject(result).getJSONObject("data");
                        WalletModel.WALLET_DATA = data;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Snackbar.make(mToolbar,"Unable to get Wallet info at this time, please try again later",Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    public static void changeWalletFunction(){

    }

    /**
     * The wallet toolbar icon opens WalletActivity; this listener is bound only for verified users
     * on the path in handleVerification.
     */
    private void handleWallet() {
        wallet_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,WalletActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only push type "interactionform", compared without regard to case, is handled. The form is
     * looked up in FormsListModel.FORMS_LIST_ARRAY, so that list must already be loaded when the
     * activity starts.
     */
    private void handPushNotification(String pushId, String pushType) {
        Log.wtf("Handle push: ",pushType);
        // A form push opens the loaded form with that id, as a tap in the forms list does.
        if(pushType.equalsIgnoreCase("interactionform")){
            // Entries that are not JSON objects are skipped; each form whose formId matches sets
            // SELECTED_FORM and starts FormsActivity.
            for (int i = 0; i < FormsListModel.FORMS_LIST_ARRAY.length(); i++) {
                JSONObject form = FormsListModel.FORMS_LIST_ARRAY.optJSONObject(i);
                if(form != null && form.optString("formId").equalsIgnoreCase(pushId)){
                    FormsModel.SELECTED_FORM = form;
                    startActivity(new Intent(activity, FormsActivity.class));
                }
            }
        }
    }

    /**
     * Adds a "Forms" item to moreArray only when forms are loaded. handleClicks uses the same test
     * to show the more button, so the button and this item appear together.
     */
    private void handleMoreItems() {
        JSONObject object = new JSONObject();
        try {
            object.put("title","Share");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(FormsListModel.FORMS_LIST_ARRAY != null && FormsListModel.FORMS_LIST_ARRAY.length() > 0){
            JSONObject formsObj = new JSONObject();
            try {
                formsObj.put("title","Forms");
                moreArray.put(formsObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds the toolbar actions and then applies the toolbar colors from AppStyleModel.
     */
    private void handleToolBar(){
        warning_image = (ImageView) mToolbar.findViewById(R.id.warning_image);
        warning_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on LANDING_ACTIVITY, the most recently created landing
                // screen.
                NoConnectionDialog noConnectionDialog = new NoConnectionDialog(LANDING_ACTIVITY);
                noConnectionDialog.showDialog();
            }
        });

        // Checkout is reachable from here; onResume shows or hides this button according to the
        // cart size.
        checkoutImage = (ImageView) mToolbar.findViewById(R.id.checkout_button);
        checkoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,CheckoutActivity.class);
                startActivity(intent);
            }
        });

        // A missing or malformed color string throws inside Color.parseColor. The exception is
        // caught and logged, and the layout's default colors stay.
        try{
            mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
            TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
            toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Binds the profile, more, preferences, camera and notification buttons, and appends drawer
     * extras chosen by substring matches on the company_name and app_name resources.
     */
    private void handleClicks() {
        profile_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unverified registered user is sent to verification. Otherwise
                // RegistrationActivity opens with update "yes" when an email is stored, to edit
                // it, or "no" for a first registration.
                if(sharedPreferences.getString("email","na").contains("@") && sharedPreferences.getString("vercode","na").equalsIgnoreCase("na")){
                    VerificationDialog verificationDialog = new VerificationDialog(activity);
                    verificationDialog.showDialog();
                }else{
                    Intent intent = new Intent(activity, RegistrationActivity.class);
                    if(!sharedPreferences.getString("email","na").contains("@")){
                        intent.putExtra("update","no");
                    }else{
                        intent.putExtra("update","yes");
                    }
                    startActivity(intent);
                }

            }
        });

        if(FormsListModel.FORMS_LIST_ARRAY != null && FormsListModel.FORMS_LIST_ARRAY.length() > 0){
            more_image.setVisibility(View.VISIBLE);
        }

        more_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoreDialog moreDialog = new MoreDialog(activity,moreArray);
                moreDialog.showDialog();
            }
        });


        // Companies in this first group get a "Voorkeur" entry; a second group gets "Favourites".
        // Both names open PreferencesActivity in setSliderMenu.
        if (getResources().getString(R.string.company_name).contains("Affies") ||
                getResources().getString(R.string.company_name).contains("Bellville") ||
                getResources().getString(R.string.company_name).contains("Hansieweek") ||
                getResources().getString(R.string.company_name).contains("Paarl")
                || getResources().getString(R.string.company_name).contains("Waterkloof")
                || FrameworkActivity.ACTIVE_ACTIVITY.getString(R.string.company_name).contains("Centurion")) {
            JSONObject favouritesObject = new JSONObject();
            try {
                favouritesObject.put("name","Voorkeur");
                CategoriesModel.MENU_EXTRAS_ARRAY.put(favouritesObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(getResources().getString(R.string.company_name).contains("TuksRes") ||
                  getResources().getString(R.string.company_name).contains("JGaltExpress") ||
                  getResources().getString(R.string.company_name).contains("Paul Roos") ||
                  getResources().getString(R.string.company_name).contains("Vuleka") ||
                  getResources().getString(R.string.company_name).contains("Alpha")
                || getResources().getString(R.string.company_name).contains("Grey")
                || getResources().getString(R.string.company_name).contains("BBRU")
                || getResources().getString(R.string.company_name).contains("Brescia")
                || getResources().getString(R.string.company_name).contains("Marley")
                || getResources().getString(R.string.company_name).contains("MCPP")
                || getResources().getString(R.string.company_name).contains("- Rugby")
                || getResources().getString(R.string.company_name).contains("Eldoraigne")
                || getResources().getString(R.string.app_name).contains("Gideons")
                || getResources().getString(R.string.app_name).contains("Jeugland")
                || getResources().getString(R.string.app_name).contains("SportsMAX")
                || getResources().getString(R.string.app_name).contains("Southern")
                || getResources().getString(R.string.app_name).contains("Hennopspark")
                  || getResources().getString(R.string.app_name).contains("Test")) {
            JSONObject favouritesObject = new JSONObject();
            try {
                favouritesObject.put("name","Favourites");
                CategoriesModel.MENU_EXTRAS_ARRAY.put(favouritesObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // When neither group matches there is no preferences entry, and the preferences button
            // is hidden as well.
            preferences_button.setVisibility(View.GONE);
        }

        preferences_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,PreferencesActivity.class);
                startActivity(intent);
            }
        });

        // Apps matching this list get a "Camera" drawer entry; the camera button's own listener
        // below is bound regardless of this test.
        if(getResources().getString(R.string.company_name).contains("Brescia")
                || getResources().getString(R.string.company_name).contains("Southern")
                || getResources().getString(R.string.company_name).contains("MCPP")
                || getResources().getString(R.string.company_name).contains("Alpha")
                || getResources().getString(R.string.company_name).contains("- Rugby")
                || getResources().getString(R.string.company_name).contains("Junior")
                || getResources().getString(R.string.company_name).contains("TuksRes")
                || getResources().getString(R.string.company_name).contains("Grey")
                || getResources().getString(R.string.app_name).contains("Gideons")
                || getResources().getString(R.string.app_name).contains("FitGen")
                || getResources().getString(R.string.app_name).contains("BELLVILLE")
                || getResources().getString(R.string.app_name).contains("Jeugland")
                || getResources().getString(R.string.app_name).contains("Hennopspark")
                || getResources().getString(R.string.app_name).contains("Test")
                || getResources().getString(R.string.app_name).contains("BBRU")
                || getResources().getString(R.string.app_name).contains("Eldoraigne")
        ){
            JSONObject cameraObject = new JSONObject();
            try {
                cameraObject.put("name","Camera");
                CategoriesModel.MENU_EXTRAS_ARRAY.put(cameraObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The camera and notification buttons may be absent from the inflated layout, hence the
        // null checks.
        if(camera_btn != null){

            camera_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,CameraActivity.class);
                    startActivity(intent);
                }
            });
        }

        // The notification button is hidden for one company name; in every other case it is shown
        // and a "Notifications" drawer entry is added.
        if(notifications_button != null){
            if(getResources().getString(R.string.company_name).contains("Junior")){
               notifications_button.setVisibility(View.GONE);
            }else{
                notifications_button.setVisibility(View.VISIBLE);
                notifications_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,NotificationsActivity.class);
                        startActivity(intent);
                    }
                });
                JSONObject notificationsObject = new JSONObject();
                try {
                    notificationsObject.put("name","Notifications");
                    CategoriesModel.MENU_EXTRAS_ARRAY.put(notificationsObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Callbacks from all hosted fragments arrive here and are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }



    /**
     * Despite its name, this requests the event-category articles through EventsModel;
     * NetworkStateReceiver calls it again whenever the network comes back.
     */
    public void getCategories() {

        EventsModel eventsModel = new EventsModel(activity,CategoriesModel.EVENT_CATEGORY);
        eventsModel.getArticlesForCategory();
    }

    /**
     * Starts the CategoriesModel fetch for the categories that feed CATEGORY_ARRAY, which the tile
     * grid and buildPagers read.
     */
    public void handleViews(){
        CategoriesModel categoriesModel = new CategoriesModel(activity);
        categoriesModel.getCategories();
    }


    /**
     * Registered in onCreate for CONNECTIVITY_ACTION with the constructor that takes the activity,
     * and unregistered in onDestroy. It keeps FrameworkActivity.CONNECTED in step with the
     * device's network state.
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {
        private static final String TAG = "NetworkStateReceiver";

        private LandingActivity landingActivity;

        public NetworkStateReceiver(){}

        public NetworkStateReceiver(LandingActivity landingActivity){
            this.landingActivity = landingActivity;
        }

        /**
         * Broadcasts without extras are ignored. A connected or connecting active network
         * refetches events and hides the toolbar warning. A broadcast flagged with
         * EXTRA_NO_CONNECTIVITY marks the app offline and shows NoConnectionDialog; any other
         * broadcast changes nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.wtf(TAG, "Network connectivity change");
            if(intent.getExtras()!=null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if(ni!=null && ni.isConnectedOrConnecting()) {
                    Log.wtf(TAG, "Network " + ni.getTypeName() + " connected");
                    FrameworkActivity.CONNECTED = true;
                    landingActivity.getCategories();
                    landingActivity.warning_image.setVisibility(View.GONE);

                } else if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    Log.wtf(TAG, "There's no network connectivity");

                    // The dialog is shown on the static LANDING_ACTIVITY, the most recently
                    // created landing screen, rather than on the receiver's own landingActivity
                    // field.
                    FrameworkActivity.CONNECTED = false;
                    NoConnectionDialog noConnectionDialog = new NoConnectionDialog(LANDING_ACTIVITY);
                    noConnectionDialog.showDialog();


                }
            }


        }
    }

    /**
     * Hides the loading indicator, rebuilds the drawer and then chooses the layout. With saved
     * category preferences, map markers or events it shows the tabbed pager; otherwise it shows
     * the banner and the tile grid.
     */
    public void buildTiles() {
        progressBar.setVisibility(View.GONE);
        setSliderMenu();

        Set<String> set = sharedPreferences.getStringSet("categories",null);

        // Any one of these is enough for tab mode. An empty saved set still counts, because only a
        // null set fails the first test.
        if(set != null || MapModel.MARKER_LIST.length() > 0 || EventsModel.EVENTS_LIST.length() > 0){
                gridView.setVisibility(View.GONE);
                slider_layout.setVisibility(View.VISIBLE);
                // Creates the adapter when none is bound yet, or when this instance has none even
                // though the static pager survives. An adapter that already exists only gets
                // notifyDataSetChanged.
                if(viewPager == null){
                    tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
                    viewPager = (ViewPager) findViewById(R.id.view_pager);
                    viewPager.setAdapter(tabsPagerAdapter);
                    // Keeps up to 20 pages on each side alive, so fragments are not torn down
                    // while the user swipes between tabs.
                    viewPager.setOffscreenPageLimit(20);
                }else{
                   if(tabsPagerAdapter == null){
                       tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
                       viewPager = (ViewPager) findViewById(R.id.view_pager);
                       viewPager.setAdapter(tabsPagerAdapter);
                       viewPager.setOffscreenPageLimit(20);
                   }else{
                       tabsPagerAdapter.notifyDataSetChanged();
                   }
                }

                // The strip must be attached after the adapter is set, because it reads its tab
                // titles from the pager.
                PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
                tabs.setViewPager(viewPager);
                tabs.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));
                tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color));

        }else{

            // One company name selects a different banner image array; the links array is the same
            // for both.
            if(WebServiceUrls.getCompanyName().contains("IAMEmerge")){
                imgs = getResources().obtainTypedArray(R.array.header_images_2);
            }else{
                imgs = getResources().obtainTypedArray(R.array.header_images);
            }

            links = getResources().obtainTypedArray(R.array.header_links);
            HeaderImageAdapter adapter = new HeaderImageAdapter(activity,imgs,links);
            header_pager.setAdapter(adapter);
            header_pager.setOffscreenPageLimit(10);
            header_pager.setClipToPadding(false);
            // Each scroll restarts the rotation timer from the current page, so a banner the user
            // swiped to stays visible for a full interval.
            header_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    currentItem = position;
                    changeBanner(position,viewPager,imgs.length());
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });



            // Starts the automatic rotation on the first display, since no scroll event has fired
            // yet.
            if(WebServiceUrls.getCompanyName().contains("IAMEmerge")){
                changeBanner(currentItem,viewPager,getResources().obtainTypedArray(R.array.header_images_2).length());
            }else{
                changeBanner(currentItem,viewPager,getResources().obtainTypedArray(R.array.header_images).length());
            }

            // Grid tiles come from CategoriesModel.CATEGORY_ARRAY; the adapter also receives the
            // progress bar and grid, and handleGridClick maps taps on the tiles to categories.
            TileAdapter tileAdapter = new TileAdapter(activity,CategoriesModel.CATEGORY_ARRAY,progressBar,gridView);
            gridView.setAdapter(tileAdapter);


            if(getResources().getString(R.string.company_name).contains("Bellville")){
                gridView.setBackgroundColor(Color.parseColor("#ab0334"));
            }



            handleGridClick();
            // Style "A" shows a single-column grid, and style "C" replaces the grid with one pager
            // row per category. Any other style, including a null style, keeps the multi-column
            // grid and hides the scroll view.
            if(AppStyleModel.app_style != null && AppStyleModel.app_style.equalsIgnoreCase("A")){
                gridView.setNumColumns(1);
            }else if(AppStyleModel.app_style != null && AppStyleModel.app_style.equalsIgnoreCase("C")){
                buildPagers();
            }else{
                ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
                scrollView.setVisibility(View.GONE);
            }

            // Only on the first grid build, the grid is redrawn 2000 ms later.
            if(refreshView){
                refreshView = false;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridView.invalidateViews();
                    }
                },2000);
            }



        }
    }
    /**
     * Keeps buildPagers from adding the category rows a second time when buildTiles runs again.
     */
    boolean buildPager = true;


    /**
     * In style "C", stacks one horizontal pager per category inside layout_holder, and each row
     * loads its own articles. The rows are built once per activity instance.
     */
    public void buildPagers() {
        if(buildPager) {
            buildPager = false;
        gridView.setVisibility(View.GONE);
        setSliderMenu();
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_holder);
        mainLayout.setVisibility(View.VISIBLE);

        Point point = FrameworkActivity.screenSize(activity);
        // Each row is a third of the screen height; on a 1920-pixel-high screen, for example,
        // every row is 640 pixels.
        int height = point.y / 3;
        // One pager row per category, each a third of the screen high
        for (int i = 0; i < CategoriesModel.CATEGORY_ARRAY.length(); i++) {
            try {
                View pager_view = getLayoutInflater().inflate(R.layout.cat_view_pager, null);
                final ViewPager viewPager = (ViewPager) pager_view.findViewById(R.id.pager);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        height);

                pager_view.setLayoutParams(layoutParams);

                // A category that fails to parse is logged and skipped, and the remaining rows are
                // still built.
                JSONObject category = CategoriesModel.CATEGORY_ARRAY.getJSONObject(i);
                ArticleListModel articleListModel = new ArticleListModel(activity, progressBar, category);
                // The row's pager and its index are handed to ArticleListModel; nothing is done in
                // the callback here.
                articleListModel.getArticlesForCategory(viewPager, i, new ArticleListModel.VolleyCallback() {
                    @Override
                    public void onSuccess(String result, VolleyError error) {

                    }
                });
                mainLayout.addView(pager_view);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    }

    /**
     * Tile position i is passed straight to OpenCategory, so tile order must match CATEGORY_ARRAY
     * order.
     */
    private void handleGridClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OpenCategory.openCategoryGlobal(activity,i,sharedPreferences,progressBar,null);
            }
        });
    }


    /**
     * The drawer lists MENU_EXTRAS_ARRAY entries first and categories after them. The adapter
     * receives only the extras count, which it uses as the offset.
     */
    private void setSliderMenu() {
        MenuListAdapter menuListAdapter = new MenuListAdapter(activity,CategoriesModel.MENU_EXTRAS_ARRAY.length());
        mDrawerList.setAdapter(menuListAdapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // For a category row, i is past the end of MENU_EXTRAS_ARRAY, so getJSONObject
                    // throws a JSONException. The exception is caught, and control falls through
                    // to opening the category.
                    JSONObject category_item = CategoriesModel.MENU_EXTRAS_ARRAY.getJSONObject(i);
                    if(category_item.getString("name").equalsIgnoreCase("Favourites") || category_item.getString("name").equalsIgnoreCase("Voorkeur")){
                        Intent intent = new Intent(activity,PreferencesActivity.class);
                        activity.startActivity(intent);
                        return;
                    }else if(category_item.getString("name").equalsIgnoreCase("Camera")){
                        Intent intent = new Intent(activity,CameraActivity.class);
                        activity.startActivity(intent);
                        return;
                    }else if(category_item.getString("name").equalsIgnoreCase("Notifications")){
                        Intent intent = new Intent(activity,NotificationsActivity.class);
                        activity.startActivity(intent);
                        return;
                    }else if(category_item.getString("name").equalsIgnoreCase("Wallet")){
                        Intent intent = new Intent(activity,WalletActivity.class);
                        activity.startActivity(intent);
                        return;
                    }else if(category_item.getString("name").equalsIgnoreCase("Admin")){
                        Intent intent = new Intent(activity,AdminActivity.class);
                        activity.startActivity(intent);
                        return;
                    }else if(category_item.getString("name").equalsIgnoreCase("Settings")){
                        Intent intent = new Intent(activity,SettingsActivity.class);
                        activity.startActivity(intent);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Converts a drawer position into a category index. With 3 extras, tapping
                // position 5 opens category 5 − 3 = 2.
                OpenCategory.openCategoryGlobal(activity,i-CategoriesModel.MENU_EXTRAS_ARRAY.length(),sharedPreferences,progressBar,null);
            }
        });

        // Binds the drawer to the toolbar's hamburger icon. On open, the list is brought to the
        // front and the options menu is rebuilt.
        mDrawerToggle = new ActionBarDrawerToggle(activity,mDrawerLayout,mToolbar,R.string.openDrawer,R.string.closeDrawer){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mDrawerList.bringToFront();
                mDrawerLayout.requestLayout();
                invalidateOptionsMenu();
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState aligns the indicator icon with the drawer's current open or closed state;
        // setSliderMenu does this again each time it runs.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_landing, menu);
        return true;
    }

    /**
     * The settings item is consumed here with no action; every other item is passed to the
     * superclass.
     */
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
    /**
     * Assigned in handleToolBar during onCreate and read in onResume.
     */
    ImageView checkoutImage;

    /**
     * Clears the article selection shared through ArticleListModel and ArticleDetailModel, so
     * article screens opened from here start fresh. It then shows the checkout button only while
     * the cart has items.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Reset the shared article state
        ArticleDetailModel.ARTICLE_DETAIL_OBJ = null;
        ArticleListModel.ARTICLE_LIST = new JSONArray();
        ArticleListModel.SELECTED_ARTICLE = null;
        ArticleDetailModel.ARTICLE_DETAIL_OBJ = null;

        if(ShopModel.CART_ITEMS.length() > 0){
            checkoutImage.setVisibility(View.VISIBLE);
        }else{
            checkoutImage.setVisibility(View.GONE);
        }

    }

    /**
     * Unregisters the receiver that onCreate registered, so it stops calling back into this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(networkStateReceiver);
        // Stops the header banner rotation.
        pagerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //Periodic push job with update enabled
    private void schedulePeriodicJob() {
        // Schedules the "push_job" job every 270,000,000 ms, which is 75 hours. setUpdateCurrent
        // makes each new schedule replace the pending job with the same tag, so repeated creation
        // does not stack copies. setPersisted asks for the job to survive a device reboot.
        new JobRequest.Builder("push_job")
                .setPeriodic(270000000L)
                .setPersisted(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }


    /**
     * Permission results are delivered to the activity, so they are forwarded to every fragment in
     * the support fragment manager. This lets tab fragments that requested permissions see the
     * outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Keeps a single banner advance pending at a time: each call clears any queued one before
     * posting a new one. The call to setCurrentItem triggers onPageScrolled, which calls this
     * method again, and that keeps the rotation going until onDestroy clears the handler.
     */
    private void changeBanner(final int currentItem, final ViewPager viewPager, final int bannerCount){

        pagerHandler.removeCallbacksAndMessages(null);
        pagerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves to the next page and wraps at the last one. With 4 banners, page 2 goes to
                // 3 and page 3 goes back to 0.
                int newItem = currentItem + 1;
                if(currentItem == bannerCount-1){
                    newItem = 0;
                }
                header_pager.setCurrentItem(newItem);

            }
        },FrameworkActivity.PAGER_INTERVAL);

    }



}
