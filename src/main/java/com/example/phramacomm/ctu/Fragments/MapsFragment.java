/*
 * Shows the places in MapModel.MARKER_LIST as markers on a Google map, with a swipeable pager of
 * the same entries below it, and keeps the highlighted marker and the current page in step.
 * onCreateView inflates the layout and asks the child map fragment for its map; onMapReady keeps
 * it, listens for location fixes and checks the location providers. The first fix, a permission
 * result or the dialog's Back button calls handleMarkers, which rebuilds the coordinate list.
 * addMarkersToMap then sorts that list by distance when a fix exists, adds one marker per entry
 * and passes the ordered entries to handleArticleList. places_map and marker_array are shared by
 * all of these steps, and the index of a marker in marker_array is its page in the pager.
 */
package com.example.phramacomm.ctu.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.phramacomm.ctu.Adapters.BottomArticleAdapter;
import com.example.phramacomm.ctu.Models.MapModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.ImageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MapsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MapsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MapsFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private LocationManager mLocationManager;
    private GoogleMap mMap;
    /**
     * Takes in the position of each marker as addMarkersToMap adds it.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Links each marker on the map to its MARKER_LIST entry, for marker clicks, the info window
     * and the duplicate check in addMarkersToMap.
     */
    private HashMap<Marker,JSONObject> places_map = new HashMap<Marker,JSONObject>();
    /**
     * Markers in the order they were added, which is also the order of the pager's entries, so
     * page i and marker i are the same place.
     */
    private ArrayList<Marker> marker_array= new ArrayList<>();
    /**
     * Points at the instance that last ran onCreateView.
     */
    public static MapsFragment mapsFragment;
    /**
     * Set once the first fix has centred the camera and loaded markers, so later fixes only update
     * myLocation.
     */
    private Boolean stopUpdatingLocation = false;
    /**
     * Blocks addMarkersToMap from adding markers a second time until handleMarkers clears it.
     */
    private Boolean locationsSet = false;
    /**
     * Makes the permission request and provider check in setUserVisibleHint happen only the first
     * time the fragment becomes visible.
     */
    private Boolean fragmentIsVisible = false;
    /**
     * Latest fix, null until one arrives; addMarkersToMap sorts by distance only when it is set.
     */
    private LatLng myLocation = null;
    /**
     * One coordinate per readable MARKER_LIST entry, reordered by distance from the user once a
     * fix is known.
     */
    List<Location> locations = new ArrayList<>();
    List<Location> sortedList;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private View view;
    private LinearLayout article_holder;
    /**
     * Entries shown in the pager, in marker order; handleMarkerClick searches it by "id".
     */
    private JSONArray articles;
    private ViewPager viewPager;
    private Marker selectedMarker;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public MapsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MapsFragment.
     */
    public static MapsFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle so the system can restore them when it recreates the fragment.
        MapsFragment fragment = new MapsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built through the empty constructor.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (view != null) {
            // The view is reused across onCreateView calls, so it must be detached from its old
            // parent first; adding a view that still has a parent throws IllegalStateException.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation fails with InflateException, the earlier view is kept and returned.
        try {
            view = inflater.inflate(R.layout.fragment_maps, container, false);
        } catch (InflateException e) {
	    /* view already exists, keep using it */
        }
        // Initialises the Maps library so BitmapDescriptorFactory can be used.
        MapsInitializer.initialize(getActivity());
        mapsFragment = this;
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        article_holder = (LinearLayout)view.findViewById(R.id.article_holder);
        avLoadingIndicatorView = (AVLoadingIndicatorView)view.findViewById(R.id.avloadingIndicatorView);
        // getMapAsync calls onMapReady on this fragment once the map is ready.
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);
        return view;
    }

    /**
     * Finds the pager position of the clicked marker by comparing its entry's "id" with each
     * article's, ignoring case, and selects that position; if several articles match, the last one
     * wins. An entry without an "id" has its exception printed, and the loop continues.
     */
    private void handleMarkerClick(Marker marker){

        JSONObject selectedObject = places_map.get(marker);

        for (int i = 0; i < articles.length(); i++) {
            try {
                if(articles.getJSONObject(i).getString("id").equalsIgnoreCase(selectedObject.getString("id"))){
                    setSelectedMarker(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        selectedMarker = marker;


    }

    /**
     * Puts the ordered entries into the pager, selects the first one and routes marker clicks
     * through handleMarkerClick. mMap must already be set, which holds because addMarkersToMap,
     * its only caller here, checks it.
     */
    public void handleArticleList(JSONArray items){

        articles = items;
        viewPager = (ViewPager)view.findViewById(R.id.view_pager);
        BottomArticleAdapter bottomArticleAdapter = new BottomArticleAdapter(getActivity(),items);
        // Keeps up to 20 pages on each side of the current one alive instead of rebuilding them.
        viewPager.setOffscreenPageLimit(20);
        viewPager.setAdapter(bottomArticleAdapter);
        viewPager.setClipToPadding(false);
        // With clipToPadding off, the 50 px right padding lets the next page show at the edge.
        viewPager.setPadding(0, 0, 50, 0);
        viewPager.setPageMargin(1);

        // Rebuilds call this again, so old listeners are removed first; otherwise each swipe would
        // run setSelectedMarker once per listener.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectedMarker(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Position 0 is the nearest place when the list was sorted by distance.
        setSelectedMarker(0);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                handleMarkerClick(marker);
                // Returning true consumes the click, so the map's default camera move and info
                // window do not run; setSelectedMarker moves the camera instead.
                return true;
            }
        });
        // The loading indicator stays until the first list is shown.
        avLoadingIndicatorView.setVisibility(View.GONE);
    }

    /**
     * Resets every marker to the small icon, then centres the camera on marker_array[position],
     * gives it the large icon and moves the pager there. When the pager changes page,
     * onPageSelected calls back in with the same position, and that inner call finds the pager
     * already on it.
     */
    private void setSelectedMarker(final int position){

        // set all markers to off
        for (Map.Entry<Marker, JSONObject> pair : places_map.entrySet()) {
            Marker marker = pair.getKey();
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizedMarker("marker")));
        }
        // Retries every 2 seconds for as long as marker_array is empty.
        if(marker_array.size() == 0) {
            // markers havent been instianted retry after 2 sec
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectedMarker(position);
                }
            },2000);
        }else {

            // position must be below marker_array.size(); the pager has the same number of pages,
            // so pager positions always fit.
            Marker marker = marker_array.get(position);

            // Zoom 10.5 is closer than the 8.5 used when centring on the user's first fix.
            CameraPosition cameraPosition1 = new CameraPosition.Builder()
                    .target(marker.getPosition()) // Sets the center of the map to the marker
                    .tilt(0) // Sets the tilt of the camera to 0 degrees
                    .zoom(10.5f)
                    .build(); // Creates a CameraPosition from the builder

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1));


            // The selected icon is 110×110 px, against 65×100 px for the others.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizedMarkerSelected("selected_marker")));
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        }

    }


    /**
     * Rebuilds the coordinate list from MapModel.MARKER_LIST. An entry with a missing or
     * non-numeric latitude or longitude is skipped. Clearing locationsSet lets addMarkersToMap run
     * again, after the markers already on the map are taken off.
     */
    public void handleMarkers(){

        // After a sort, sortedList and locations are the same list object.
        if(sortedList != null)
            sortedList.clear();
        // mMap.clear removes every marker, so places_map and marker_array are emptied too, keeping
        // them from holding removed markers.
        if(mMap != null)
            mMap.clear();
        places_map.clear();
        marker_array.clear();
        locations.clear();
        for(int i = 0;i < MapModel.MARKER_LIST.length(); i++){
            try {
                JSONObject detail = MapModel.MARKER_LIST.getJSONObject(i);
                double latitude = detail.getDouble("latitude");
                double longitude = detail.getDouble("longitude");
                LatLng ll1 = new LatLng(detail.getDouble("latitude"), detail.getDouble("longitude"));

                // The provider name is only a label; these Location objects just carry coordinates
                // for sorting and matching.
                Location location = new Location("dummyprovider");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                locations.add(location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        locationsSet = false;
        addMarkersToMap();
    }

    /**
     * Sorts the list in place by distance from the given point, nearest first, then stores and
     * returns that same list. Example: from (0,0), a place at (0,0.5) is about 55 km away and one
     * at (0,1) about 111 km, so (0,0.5) comes first.
     */
    private List<Location> sortLocations(List<Location> locations , final double myLatitude, final double myLongitude){
        Comparator comp = new Comparator<Location>() {

            public int compare(Location c1, Location c2) {
                // assume both c1,c2 are not null
                float[] d1 = new float[3];//[0] is distance and the rest is initial and final bearing
                float[] d2 = new float[3];//[0] is distance and the rest is initial and final bearing

                // Distances are computed again in every comparison, about n log n calls for n
                // places.
                Location.distanceBetween(myLatitude,myLongitude, c1.getLatitude(), c1.getLongitude(), d1);
                Float distance1 = d1[0];


                Location.distanceBetween(myLatitude,myLongitude, c2.getLatitude(), c2.getLongitude(), d2);
                Float distance2 = d2[0];

                // Collections.sort is stable, so places at equal distance keep their MARKER_LIST
                // order.
                int compare=(distance1.compareTo(distance2));

                return compare;
            }

        };

        Collections.sort(locations, comp);
        this.locations = locations;
        return locations;
    }

    private void updateMyLocation(Location location){
        LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
        myLocation = loc;
        // Only the first fix after the map is ready moves the camera and loads the markers.
        if(!stopUpdatingLocation && mMap != null) {
            stopUpdatingLocation = true;
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(loc) // Sets the center of the map to location user
                    .tilt(0) // Sets the tilt of the camera to 0 degrees
                    .zoom(8.5f)
                    .build(); // Creates a CameraPosition from the builder

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // get Markers
            handleMarkers();
        }

    }
    /**
     * Walks locations in order and, for each one, adds a marker for the first MARKER_LIST entry
     * with exactly those coordinates that has no marker yet. Example: entries A(1,1), B(2,2),
     * C(1,1) with the user near (2,2) give the order B, then the two (1,1) points; the first
     * matches A and the second skips A through containsValue and matches C. JSONObject keeps
     * identity equality, so entries with equal content still get separate markers.
     */
    private void addMarkersToMap() {
        if(mMap != null && !locationsSet) {
            // Without a fix, locations keeps the MARKER_LIST order.
            if (myLocation != null)
                sortedList = sortLocations(locations, myLocation.latitude, myLocation.longitude);

            JSONArray sortedArticlesArray = new JSONArray();

                for (int i = 0; i < locations.size(); i++) {
                    Location location = locations.get(i);
                    for(int k = 0;k < MapModel.MARKER_LIST.length(); k++){
                        try {
                            JSONObject detail = MapModel.MARKER_LIST.getJSONObject(k);
                            double lat= detail.getDouble("latitude");
                            double lng= detail.getDouble("longitude");
                            // Exact double equality works because both sides come from getDouble
                            // on the same entries. Each location takes the first entry at its
                            // point that has no marker yet, so entries sharing a point get one each.
                            if(lat == location.getLatitude() && lng == location.getLongitude() && !places_map.containsValue(detail)){
                                // If getString("title") throws, the catch moves on to the next
                                // entry, so this location may get no marker.
                                Marker m1 = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                                        .title(detail.getString("title")));
                                places_map.put(m1,detail);
                                marker_array.add(m1);
                                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                                // Caps the article list at locations.size().
                                if (sortedArticlesArray.length() != locations.size()){
                                    sortedArticlesArray.put(detail);
                                }
                                // Stops at the first match, so each location yields at most one
                                // marker.
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }




            // The pager gets the entries in the same order as marker_array, so one index reaches
            // both.
            handleArticleList(sortedArticlesArray);

            // Set only after the pass so that a failed pass can still be repeated.
            locationsSet = true;


        }
    }

    /**
     * Looks up the drawable by name, decodes it and scales it to 65×100 px without filtering; each
     * call decodes it again.
     */
    private Bitmap resizedMarker(String name){

        Bitmap b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(name , "drawable",  getActivity().getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(b, 65, 100, false);

        return resizedBitmap;
    }

    /**
     * Same as resizedMarker, but scales to 110×110 px for the selected marker.
     */
    private Bitmap resizedMarkerSelected(String name){

        Bitmap b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(name , "drawable",  getActivity().getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(b, 110, 110, false);

        return resizedBitmap;
    }

    /**
     * Does nothing when no listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails at attach time if the host activity lacks the callback interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Only the first map is set up; later calls leave mMap unchanged.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(mMap == null) {
            mMap = googleMap;

            mMap.setTrafficEnabled(true); // Sets the traffic layer enabled.
            // This listener fires only once the my-location layer is on, which
            // checkLocationsEnabled and onRequestPermissionsResult turn on.
            mMap.setOnMyLocationChangeListener(myLocationChangeListener);
            checkLocationsEnabled();
        }
    }

    /**
     * When neither the GPS nor the network provider is on, shows a dialog that opens location
     * settings or, on Back, loads the markers in list order. Otherwise it turns on the my-location
     * layer if either location permission is granted.
     */
    private void checkLocationsEnabled(){
        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // An exception from isProviderEnabled leaves that provider counted as off.
        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception e){}

        try{
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception e){}

//Dont have gps and network
        if(!gps_enabled && !network_enabled){
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage("Your location is currently disabled, would you like to enable it?");
            dialog.setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                    startActivity(myIntent);
                }
            });
            dialog.setNegativeButton("Back", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    handleMarkers();

                }

            });
            dialog.show();
        }else{
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if(mMap != null)
                    mMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * The first time the fragment becomes visible, asks for coarse location if it is missing and
     * checks the providers; request code 1 is the case handled in onRequestPermissionsResult.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && !fragmentIsVisible) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
            checkLocationsEnabled();
            fragmentIsVisible = true;
        }
    }

    /**
     * Builds info-window content for a marker from its places_map entry: title, address and each
     * image marked "isIcon", so the last such image is the one left showing. Each field that fails
     * is skipped on its own.
     */
    private GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and uses getInfoContents for its
            // inside.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            selectedMarker = marker;
            // Getting view from the layout file info_window
            View v = getActivity().getLayoutInflater().inflate(R.layout.info_window, null);

            JSONObject selected = places_map.get(marker);
            ImageView article_img =(ImageView)v.findViewById(R.id.article_image);
            TextView article_title =(TextView)v.findViewById(R.id.article_title);
            TextView address_text =(TextView)v.findViewById(R.id.address_text);
            try {
                article_title.setText(selected.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                address_text.setText(selected.getString("address"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {

                JSONArray images = selected.getJSONArray("images");
                for (int i = 0; i <images.length(); i++) {
                    JSONObject image = images.getJSONObject(i);
                    if(image.getBoolean("isIcon")){
                        ImageLoader imageLoader = new ImageLoader(getActivity());

                        // Every "thumb" in the URL is removed, e.g. "a/thumb_b.jpg" becomes
                        // "a/_b.jpg".
                        imageLoader.DisplayImage( image.getString("imageLocation").replace("thumb",""), article_img);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Returning the view containing InfoWindow contents
            return v;

        }
    };
    /**
     * Sends each fix to updateMyLocation, which acts on it only the first time.
     */
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            updateMyLocation(location);
        }

    };

        /**
         * Both branches load the markers, so they appear with or without permission, in list order
         * until a fix arrives.
         */
        @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.wtf("Map","");
        switch (requestCode)
        {
            case 1:
                // An empty grantResults, as when the request is cancelled, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (mMap != null)
                        mMap.setMyLocationEnabled(true);
                    handleMarkers();
                }
                else
                {
                    handleMarkers();
                    // Shows the provider dialog again when GPS and network are both off, before
                    // the toast.
                    checkLocationsEnabled();
                    Toast.makeText(getActivity(), "Permission denied to read your location", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
