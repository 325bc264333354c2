/*
 * Lets the user pick a transit station near a map position and hands it back to the calling
 * screen. Once the map is ready, refreshMarker places a draggable marker at the preset location
 * from the intent or at a default point. The device's last known location (after coarse-location
 * permission) or a marker drag then goes to gettingAddress, which reverse-geocodes on a background
 * thread, recentres the camera and calls searchNearbyStations. That method builds a nearby-search
 * URL from the position and the shared searchRadius, and FetchPlacesTask fetches the JSON off the
 * main thread and passes it to a ResultCallback that redraws the map with one tagged bus marker
 * per result. Tapping a tagged marker records selectedLocation and its name, and the save button
 * returns them with the "demo" extra as RESULT_OK; fields such as currentLocation, marker,
 * progressDialog and address are shared by all these callbacks.
 */
package com.pelnerel.trackitassessment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelnerel.trackitassessment.models.Demo;
import com.pelnerel.trackitassessment.models.Location;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class to search all the nearby bus stands from the given location
 */
public class FindNearByActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Log tag used by the permission, location and marker-click log calls.
     */
    private final static String TAG = "FindNearByActivity";
    /**
     * Null until onMapReady stores it; refreshMarker, the search callback and the geocoding
     * callback all dereference it, so they must run after the map is ready.
     */
    private GoogleMap googleMap;
    /**
     * The draggable position marker created by refreshMarker and retitled by gettingAddress; bus
     * markers are held only in local variables and never replace it.
     */
    Marker marker;


    /**
     * The most recently created progress dialog; each search or address lookup replaces it, and
     * the callbacks dismiss whichever one is current.
     */
    MaterialProgressDialog progressDialog;
    /**
     * Read from the "location" intent extra; when it is non-null, refreshMarker centres the marker
     * on it instead of on currentLocation.
     */
    private Location presetLocation;
    /**
     * Created in onStart, so it exists before any lookup, because lookups only start after the map
     * is ready.
     */
    private Geocoder geocoder;
    /**
     * Last geocoded address text, used as the position marker's title; getLocationAddress writes
     * it on the background thread and onPostExecute reads it afterwards.
     */
    private String address = "1600 Pennsylvania Ave NW, Washington, DC, United States";
    MarkerOptions markerOptions = new MarkerOptions();
    CameraPosition cameraPosition;
    private FusedLocationProviderClient mFusedLocationClient;
    CameraUpdate cameraUpdate;
    private LatLng currentLocation;
    /**
     * Null until a bus marker is tapped; the save button refuses to return a result while it is
     * null.
     */
    private LatLng selectedLocation;
    /**
     * Compared against the dropped marker position in onMarkerDragEnd so that dropping at the
     * already searched spot does not start another lookup.
     */
    private LatLng lastSearchLocation;
    private ImageView saveButton;
    private ImageView cancelButton;
    TextView busStandText;
    private Intent intent;
    private Demo demo;
    private ConnectionDetector connectionDetector;

    /**
     * Lets the user change searchRadius with a seek bar. Select dismisses the dialog and reruns
     * the search at currentLocation with the new radius. Cancel only dismisses, but any dragging
     * has already been written to searchRadius, so the next search still uses it.
     */
    public void showRangeDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_range,null);
        AlertDialog dialog = new MaterialAlertDialogBuilder(this).create();
        dialog.setView(dialogView);
        TextView selectText = dialogView.findViewById(R.id.selectText);
        selectText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                dialog.dismiss();
                searchNearbyStations(currentLocation);

            }
        });
        TextView cancelText = dialogView.findViewById(R.id.cancelText);
        cancelText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dialog.dismiss();
            }
        });

        SeekBar seekBar = dialogView.findViewById(R.id.seekBarRange);
        // Starts the bar at the current radius so the dialog shows the last choice.
        seekBar.setProgress(searchRadius);
        TextView rangeText = dialogView.findViewById(R.id.rangeText);
        rangeText.setText(seekBar.getProgress()+" m");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values at or below 500 snap back to 500, so the radius never goes below 500 m.
                // For example, dragging to 320 moves the bar back to 500 and sets searchRadius to
                // 500, while dragging to 1200 stores 1200.
                if (progress<=500){

                    seekBar.setProgress(500);
                    searchRadius = 500;
                }else{
                  searchRadius = progress;
                }
                rangeText.setText(seekBar.getProgress()+" m");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dialog.show();
    }

    /**
     * Search radius in metres, shared by the range dialog and the URL builder; it defaults to 500.
     */
    int searchRadius = 500;

    /**
     * Search the nearby bus stands using the Place Search API using the provided location and restricting search to the provided radius
     */
    public void searchNearbyStations(LatLng location) {

        // With no connection, only a toast is shown: no request is made and no progress dialog
        // opens.
        if (!connectionDetector.isConnectingToInternet()){

            Toast.makeText(this,R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
            return;
        }

        String type = "&types=transit_station";

        // The base URL comes from the "mapsApiDomain" default preference, or the public endpoint
        // if that is unset; it must end with a slash because the path is appended directly.
        String url = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("mapsApiDomain", "https://maps.googleapis.com/") + "maps/api/place/nearbysearch/json?";
        // For latitude 38.9, longitude -77.0 and radius 750, the query becomes
        // "location=38.9,-77.0&radius=750&types=transit_station&sensor=true&key=..." after the
        // pieces below are joined.
        String urlParams = "location=" + location.latitude + "," + location.longitude;


        String radius = "&radius=";
        radius+=searchRadius;
        FetchPlacesTask fetchPlacesTask = new FetchPlacesTask(this, url + urlParams + radius + type + "&sensor=true" + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY", new ResultCallback() {
            @Override
            public void onResponse(String result) {
                // Runs on the main thread through FetchPlacesTask.onPostExecute, so it can touch
                // the map directly.
                int count = 0;
                if (progressDialog!=null) progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.getJSONArray("results");
                    count = jsonArray.length();
                    // An empty result leaves the markers already on the map untouched and only
                    // shows a toast; the finally block below still runs.
                    if (count == 0) {
                       showSnackbar(getString(R.string.noBusStationFound));
                        return;
                    }
                    // clear removes every marker, including the position marker, so refreshMarker
                    // adds it back and moves the camera as it does at startup.
                    googleMap.clear();
                    refreshMarker();
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        JSONObject geometryLocationObject = jsonObject.getJSONObject("geometry").getJSONObject("location");
                        String name = jsonObject.getString("name");
                        // plus_code is optional; an entry without it gets a marker with no
                        // snippet.
                        JSONObject plusCodeObject = jsonObject.optJSONObject("plus_code");
                        LatLng locationLatLng = new LatLng(geometryLocationObject.getDouble("lat"), geometryLocationObject.getDouble("lng"));
                       // Each bus marker is tagged with its name; onMarkerClick uses that String
                       // tag to tell bus markers apart from the untagged position marker.
                       Marker marker = googleMap.addMarker(new MarkerOptions().position(locationLatLng).title(name).snippet(plusCodeObject != null ? plusCodeObject.getString("compound_code") : null).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus)));
                        marker.setTag(name);
                    }

                } catch (Exception e) {
                    // A JSON error, such as a missing "results" array or a result without
                    // geometry, is reported, and any markers added before the error stay on the
                    // map.
                    FirebasePostException.postException(e);
                }
                finally {
                    // Runs on success, on an empty result and on a parse failure alike, recording
                    // currentLocation as the last searched position.
                    lastSearchLocation = currentLocation;
                }
            }

            @Override
            public void onError() {
                // Reached when the task returns null after a non-200 response or an exception; the
                // dialog is closed and no message is shown.
                if (progressDialog!=null) progressDialog.dismiss();

            }
        });
        // The dialog is created before execute, and the callbacks only run later on the main
        // thread, so progressDialog already points at this dialog when they dismiss it.
        progressDialog = new MaterialProgressDialog(this);
        progressDialog.setMessage("Please Wait!! Fetching Bus stations");
        progressDialog.show();
        fetchPlacesTask.execute();
    }

    /**
     * Builds a fresh draggable marker and camera update and makes this activity the marker click
     * listener. Its callers are onMapReady, for the first marker, and the search callback, which
     * clears the map first.
     */
    public void refreshMarker() {
        markerOptions = new MarkerOptions();
        // Default zoom, which both branches below replace with a full camera position.
        cameraUpdate = CameraUpdateFactory.zoomTo(18);
        if (presetLocation != null) {
            markerOptions.position(new LatLng(Double.valueOf(presetLocation.getLatitute()), Double.valueOf(presetLocation.getLongitute())));
            markerOptions.title(presetLocation.getAddress());
            // The marker sits at the preset location, and the camera centres on it. In both
            // branches the zoomTo(18) default is replaced by zoom 15.
            cameraPosition = new CameraPosition.Builder()
                    .target(markerOptions.getPosition())
                    .zoom(15)
                    .tilt(0)
                    .build();

            cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        } else {
            markerOptions.position(currentLocation);
            markerOptions.title(address);
            cameraPosition = new CameraPosition.Builder()
                    .target(currentLocation)
                    .zoom(15)
                    .tilt(0)
                    .build();

            cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        }
        // Dragging this marker drives the drag listener set in onMapReady.
        markerOptions.draggable(true);
        marker = googleMap.addMarker(markerOptions);
        googleMap.moveCamera(cameraUpdate);
        googleMap.setOnMarkerClickListener(this);

        // Shows the title right away, without waiting for a tap.
        marker.showInfoWindow();
    }

    /**
     * Gets the address of the marker using the Geocoder
     */
    @SuppressLint("StaticFieldLeak")
    public void gettingAddress(final LatLng location) {

        if (!connectionDetector.isConnectingToInternet()){

            Toast.makeText(this,R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
            return;
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // address is written here and read in onPostExecute; AsyncTask runs onPostExecute
                // only after doInBackground returns.
                address = getLocationAddress(location);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Closes the lookup dialog before searchNearbyStations opens its own.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                marker.setTitle(address);
                marker.setPosition(currentLocation);
                marker.showInfoWindow();
                cameraPosition = new CameraPosition.Builder().target(currentLocation).zoom(15).tilt(0).build();

                cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                // The camera recentres at zoom 15 on the new position before the search callback
                // redraws the markers.
                googleMap.moveCamera(cameraUpdate);
                // Search for nearby bus stations when location changes
                searchNearbyStations(currentLocation);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // onPreExecute runs on the main thread before the background lookup starts, so the
                // dialog is visible during it.
                progressDialog = new MaterialProgressDialog(FindNearByActivity.this);
                progressDialog.setMessage("Please Wait!!");
                progressDialog.show();
            }
        }.execute();

    }

    /**
     * request permission to access Location
     */
    private void requestPermissions() {

        // Both branches end in the same permission request; the only difference is a toast or a
        // log entry.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {

            showSnackbar(getString(R.string.permission_rationale));
            startLocationPermissionRequest();
        } else {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            startLocationPermissionRequest();
        }
    }

    /**
     * Shows a short {@link Toast} with the given message.
     */
    private void showSnackbar(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gets the most recent device location currently available, which may be null
     * in rare cases when a location is not available, and looks up its address.
     */

    private void getLastLocation() {
        // The listener is bound to this activity, so the result is delivered on the main thread
        // and the listener is dropped if the activity stops first.
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<android.location.Location>() {
                    @Override
                    public void onComplete(Task<android.location.Location> task) {
                        // A successful task can still have a null result when no location is
                        // cached; the marker then stays at its initial point.
                        if (task.isSuccessful() && task.getResult() != null) {
                            currentLocation = new LatLng(task.getResult().getLatitude(),
                                    task.getResult().getLongitude());
                            gettingAddress(currentLocation);
                        } else {
                            Log.w(TAG, "getLastLocation:exception", task.getException());
                            showSnackbar(getString(R.string.no_location_detected));
                        }
                    }
                });
    }

    /**
     * Returns the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Only coarse location is checked, matching the single permission requested.
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Get the location address from the Geocoder based on the marker's position.
     */
    private String getLocationAddress(LatLng location) {
        List<Address> addressList;
        try {
            // Asks for at most one address; only the first one is used below.
            addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1);

        } catch (IOException ioException) {
            // An IOException triggers exactly one retry; if that also fails, addressList becomes
            // null and the empty-address path below is taken.
            FirebasePostException.postException(ioException);

            // Retry the lookup once after a failure
            try {
                addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1);
            } catch (IOException retryException) {

                FirebasePostException.postException(retryException);
                addressList = null;
            }
        }
        // With address line A, locality B, admin area C and country D, the result is "A  B C D". A
        // null locality gives "A   C D", because the separators stay even when a part is empty.
        if (addressList != null && addressList.size() > 0) {
            // The parts are joined with two spaces after the address line and one space elsewhere.
            // A missing part is left out. The result is stored in address as well as returned.
            return address = Objects.toString(addressList.get(0).getAddressLine(0), "") + "  " + Objects.toString(addressList.get(0).getLocality(), "") + " " + Objects.toString(addressList.get(0).getAdminArea(), "") + " " + Objects.toString(addressList.get(0).getCountryName(), "");
        }
        // Handle case where no address was found.
        address = "";
        // The empty string then becomes the marker title in gettingAddress.
        return "";
    }

    /**
     * Starts a permission request
     */
    private void startLocationPermissionRequest() {
        // Request code 34 must match the check in onRequestPermissionsResult or the grant is
        // ignored.
        ActivityCompat.requestPermissions(FindNearByActivity.this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                34);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an interrupted request with empty grantResults, does nothing further, and
        // the marker stays at its initial point.
        if (requestCode == 34 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLastLocation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the location_map fragment and the save, cancel and
        // selectedBusStand views used below.
        setContentView(R.layout.fragment_map);
        connectionDetector = new ConnectionDetector(this);

        intent = getIntent();
        if (intent != null) {
            // Both extras are optional; demo is returned unchanged under the "tag" key when
            // saving.
            demo = (Demo) intent.getSerializableExtra("demo");
            presetLocation = (Location) intent.getSerializableExtra("location");
        }
        // Both fields start at the same point. lastSearchLocation must be non-null before the
        // first onMarkerDragEnd compares with it.
        currentLocation = new LatLng(38.897676, -77.036482);
        lastSearchLocation =new LatLng(38.897676, -77.036482);
        // These views are looked up before the map is requested, so they exist when map callbacks
        // use busStandText.
        saveButton = findViewById(R.id.save);
        cancelButton = findViewById(R.id.cancel);
        busStandText = findViewById(R.id.selectedBusStand);
        busStandText.setVisibility(android.view.View.VISIBLE);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                // Saving needs both a tapped bus marker and non-blank text; whitespace-only text
                // counts as empty.
                if (selectedLocation==null || busStandText.getText().toString().trim().length()<=0){
                    Toast.makeText(FindNearByActivity.this,"Please select bus stop.", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("tag", demo);
                    returnIntent.putExtra("address", busStandText.getText().toString().trim());
                    // Coordinates are returned as strings, not doubles.
                    returnIntent.putExtra("latitude", String.valueOf(selectedLocation.latitude));
                    returnIntent.putExtra("longitude", String.valueOf(selectedLocation.longitude));
                    setResult(RESULT_OK, returnIntent);
                    finish();

                } catch (Exception e) {

                    // Builds and returns the same extras as the try block, then reports the
                    // exception.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("tag", demo);
                    returnIntent.putExtra("address", String.valueOf(busStandText.getText().toString().trim()));
                    returnIntent.putExtra("latitude", String.valueOf(selectedLocation.latitude));
                    returnIntent.putExtra("longitude", String.valueOf(selectedLocation.longitude));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    FirebasePostException.postException(e);
                }

            }
        });

        // Runs last, so connectionDetector and the views are ready before onMapReady can fire.
        setUpMapIfNeeded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nearby, menu);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map, places the first marker, starts the location flow and installs the drag
        // listener.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Without location permission, setup continues and the permission is requested below.
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap = googleMap;
        // Places the marker at once, at the preset or initial point, before any real location is
        // known; later positions move it through gettingAddress.
        refreshMarker();
        // Check for location permissions
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            getLastLocation();
        }
        // Only a completed drag reaches the address lookup and search chain.
        this.googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The new location is kept even when no lookup follows. A lookup runs only when
                // the dropped position differs from the one recorded at the last search.
                currentLocation = marker.getPosition();
                // Search for bus stands in the surroundings only when a user refreshes his location
                if (!lastSearchLocation.equals(currentLocation)){

                    gettingAddress(currentLocation);
                }

            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                // The info window is hidden while dragging; gettingAddress shows it again after
                // the lookup.
                marker.hideInfoWindow();
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Bus markers have a String tag and return true, which consumes the click; the untagged
        // position marker returns false, so the map's default click handling still applies.
        marker.showInfoWindow();
        // Set selected bus stand address to the bottom textview
        if (marker.getTag() != null && marker.getTag() instanceof String) {
            selectedLocation = marker.getPosition();
            String busStand = (String) marker.getTag();
            busStandText.setText(busStand);
            Log.e(TAG, busStand);
            return true;
        }
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.itemRange) {
            showRangeDialog();
            // The dialog is shown and false is returned, so the item event is not marked as
            // consumed.
            return false;
        } else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the range item always in the action bar rather than in the overflow menu.
        menu.findItem(R.id.itemRange).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreated on every start using the current default locale, so addresses follow locale
        // changes.
        geocoder = new Geocoder(this, Locale.getDefault());
    }


    /**
     * Initializes the Map Fragment
     */
    public void setUpMapIfNeeded() {
        // getMapAsync later calls onMapReady; the guard avoids asking again once the map has been
        // stored.
        if (googleMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map)).getMapAsync(this);
        }
    }

    /**
     * A class to get the url and connect and send back the json of the bus locations based on the address
     */
    public class FetchPlacesTask extends AsyncTask<String, Void, String> {

        /**
         * The URL is fixed at construction; the arguments passed to execute are not read.
         */
        private final FindNearByActivity.ResultCallback callback;
        private String url;

        public FetchPlacesTask(Context context, String url, FindNearByActivity.ResultCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... uri) {

            HttpsURLConnection urlConnection = null;

            try {
                URL url = new URL(this.url);
                // The connection is wrapped for Firebase Performance monitoring, and the cast
                // requires an https URL; any other scheme throws, is caught below, and results in
                // onError.
                urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-length", "0");
                urlConnection.setUseCaches(false);
                urlConnection.setAllowUserInteraction(false);
                // Connect and read timeouts are 100000 ms each, 100 seconds, so a stalled request
                // keeps the progress dialog open that long.
                urlConnection.setConnectTimeout(100000);
                urlConnection.setReadTimeout(100000);

                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                // Any status other than 200 returns null, which leads to onError.
                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuffer = new StringBuilder();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        // A newline is added after each line; the JSON parser ignores it as
                        // whitespace.
                        stringBuffer .append(line + "\n");
                    }
                    bufferedReader.close();
                    return stringBuffer .toString();
                }

                return null;

            } catch (IOException e) {

                FirebasePostException.postException(e);
            } catch (Exception e) {

                FirebasePostException.postException(e);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Runs on the main thread; a null response from any failure path is reported through
            // onError, never onResponse.
            if (callback != null) {
                if (response != null) {
                    callback.onResponse(response);
                } else {
                    callback.onError();
                }
            }
        }

    }

    /**
     * An interface to get back the result from the {@link FetchPlacesTask}
     */
    public interface ResultCallback {
        /**
         * A function to send the response from the async task to the caller
         */
        public void onResponse(String result);

        /**
         * A function to notify the caller if any error occurs
         */
        public void onError();
    }


}
