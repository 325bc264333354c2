/*
 * Lets the user pick a point on a Google map and returns it to the caller. onCreate reads an
 * optional Demo and Location from the launch intent and requests the map. onMapReady then starts
 * centerOnMyLocation, which polls once a second until the device fix or the passed location is
 * available, places a draggable marker there and stops. Dropping the marker after a drag updates
 * currentLatLng and replaces the marker with one titled by a reverse-geocoded address. The save
 * button geocodes currentLatLng again and returns the Demo, the address and the coordinates as
 * strings; cancel finishes without setting a result.
 */
package com.pelnerel.trackitassessment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.models.Demo;
import com.pelnerel.trackitassessment.models.Location;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that shows a map with a draggable marker and returns the chosen
 * address and coordinates to the calling activity.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap googleMap;
    private ImageView saveButton;
    private ImageView cancelButton;
    private MaterialProgressDialog progressDialog;
    private Demo demo;
    private String addressText;
    private final Context context = this;
/**
 * Location passed in by the caller; when it is present it replaces the device fix for the first
 * marker.
 */
Location location=null;
    CommonFunctions commonFunctions = new CommonFunctions();
    /**
     * A single timer drives the location poll. It is cancelled on success, on cancel and in
     * onDestroy, and a cancelled Timer cannot be scheduled again, so the poll can run only once
     * per activity.
     */
    final Timer timer = new Timer();
    /**
     * Created inside the poll and again on save; lookupAddress relies on it being set first.
     */
    private Geocoder geocoder;
    private Intent launchIntent;
    /**
     * Point last placed or dropped; save returns no result while it is null.
     */
    private LatLng currentLatLng;

    public MapActivity() {
    }

    public MapActivity(View view) {
    }

    /**
     * perform a reverse geocode query to get address corresponding to
     * given latitudes and longitudes
     *
     * @return addresstext
     */
    private String lookupAddress() {
        // Requires geocoder and currentLatLng to be set; only the first match is requested.
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(currentLatLng.latitude, currentLatLng.longitude, 1);
        } catch (IOException e) {
            FirebasePostException.postException(e);
        }
        // The parts are joined as address line, two spaces, locality, a space, admin area, a
        // space, country, so a missing part still leaves its spaces, e.g. "1 Main St" with no
        // locality gives "1 Main St   State Country".
        if (addresses != null && !addresses.isEmpty()) {
            // A null part is left out.
            addressText = Objects.toString(addresses.get(0).getAddressLine(0), "")+"  "+Objects.toString(addresses.get(0).getLocality(), "")+" "+Objects.toString(addresses.get(0).getAdminArea(), "")+" "+Objects.toString(addresses.get(0).getCountryName(), "");
        }
        // When the lookup fails or finds nothing, the earlier addressText is returned, which is
        // null if no address was ever found.
        return addressText;
    }

    /**
     * Method to centered updated position and updated camera position according
     * to new position
     */
    public void centerOnMyLocation() {

        final Handler handler = new Handler();
        // Polls every 1000 ms, starting immediately, until the map reports a location fix or a
        // location was passed in. The handler posts each attempt to the thread that called this
        // method. The timer is cancelled after the first success, and a cancelled Timer cannot be
        // scheduled again.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        Marker activeMarker = null;
                        CameraUpdate update = null;
                        // The attempt waits for the map and for at least one source of position;
                        // otherwise the next tick tries again.
                        if (googleMap != null && (googleMap.getMyLocation() != null || location != null)) {

                            geocoder = new Geocoder(context, Locale.getDefault());
                            if (googleMap.getMyLocation() != null) {
                                currentLatLng = new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude());
                                activeMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude()))
                                        .title(lookupAddress()).draggable(true));
                                update = CameraUpdateFactory.newLatLng(new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude()));
                            }
                            // When both sources exist, the passed location wins: the map is
                            // cleared and the device-fix marker is replaced.
                            if(location!=null){
                                googleMap.clear();
                                // The location's coordinates are strings parsed as doubles; a
                                // value that is not numeric makes Double.valueOf throw.
                                currentLatLng = new LatLng(Double.valueOf(location.getLatitute()), Double.valueOf(location.getLongitute()));
                                activeMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(location.getLatitute()), Double.valueOf(location.getLongitute())))
                                        .title(location.getAddress()).draggable(true));
                                update = CameraUpdateFactory.newLatLng(new LatLng(Double.valueOf(location.getLatitute()), Double.valueOf(location.getLongitute())));

                            }
                            CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);
                            // The camera is moved to the point first and then animated to zoom
                            // level 12.
                            googleMap.moveCamera(update);
                            activeMarker.showInfoWindow();
                            googleMap.animateCamera(zoom);
                            // Stops further ticks once a marker has been placed.
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {

        // Dismisses a save dialog that is still open before leaving.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_map);
        saveButton = (ImageView) findViewById(R.id.save);
        cancelButton = (ImageView) findViewById(R.id.cancel);
        if(getIntent()!=null){
            launchIntent=getIntent();
            demo=(Demo)launchIntent.getSerializableExtra("demo");
            location=(Location) launchIntent.getSerializableExtra("location");
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new MaterialProgressDialog(context);
                progressDialog.setMessage("Fetching Your Location...");
                progressDialog.show();
                if (currentLatLng != null) {
                    try {
                        geocoder = new Geocoder(context, Locale.getDefault());
                        List<Address> addresses;
                        // Reverse geocoding is run again at save time so the returned address
                        // matches the point that was last dropped.
                        addresses = geocoder.getFromLocation(currentLatLng.latitude, currentLatLng.longitude, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            addressText = Objects.toString(addresses.get(0).getAddressLine(0), "")+"  "+Objects.toString(addresses.get(0).getLocality(), "")+" "+Objects.toString(addresses.get(0).getAdminArea(), "")+" "+Objects.toString(addresses.get(0).getCountryName(), "") ;
                        } else {
                            // With no match, the result carries a null address rather than a stale
                            // one.
                            addressText = null;
                        }
                        Log.e("lat", String.valueOf(currentLatLng.latitude));
                        Log.e("long", String.valueOf(currentLatLng.longitude));
                        Intent i = new Intent();
                        // The result extras are tag (the Demo), address, latitude and longitude,
                        // with both coordinates sent as strings.
                        i.putExtra("tag", demo);// Return the demo passed in
                        i.putExtra("address", addressText);
                        i.putExtra("latitude", String.valueOf(currentLatLng.latitude));
                        i.putExtra("longitude", String.valueOf(currentLatLng.longitude));
                        setResult(RESULT_OK, i); // Set Result to Save In Host Activity Save Invoked

                        progressDialog.dismiss();

                        finish();// Close Activity
                    } catch (IOException e) {
                        progressDialog.dismiss();
                        Intent i = new Intent();
                        i.putExtra("tag", demo);// Return the demo passed in
                        // String.valueOf turns a null address into the text "null" on this path.
                        i.putExtra("address", String.valueOf(addressText));
                        i.putExtra("latitude", String.valueOf(currentLatLng.latitude));
                        i.putExtra("longitude", String.valueOf(currentLatLng.longitude));
                        setResult(RESULT_OK, i); // Set Result to Save In Host Activity Save Invoked
                        finish();// Close Activity
                        FirebasePostException.postException(e);
                    }
                } else {
                    // Shown when no marker position exists yet, for example before the first
                    // location fix arrives.
                    Toast.makeText(context, "Marker does not set sucessfully", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the poll so it cannot add a marker after the activity closes; no result is
                // set, so the caller receives RESULT_CANCELED.
                timer.cancel();
                finish();
            }
        });
        setUpMapIfNeeded();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(true);
        map.setBuildingsEnabled(true);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap = map;
        // The poll's first attempt is posted to this thread, so it runs only after this method
        // returns, which makes the clear on the next line happen before any marker is added.
        centerOnMyLocation();
        googleMap.clear();

        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The drop point becomes the position that save will return.
                currentLatLng = marker.getPosition();

                double lat = currentLatLng.latitude;
                double lng = currentLatLng.longitude;

                // The dragged marker is removed and a new one is added at the same point so its
                // title shows the newly looked-up address.
                googleMap.clear();

                Marker newPosition = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lng)).title(lookupAddress()).draggable(true));

                newPosition.showInfoWindow();

            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                marker.hideInfoWindow();
            }
        });
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommanFunction.activity=this;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS prompt appears only with live tracking on, GPS off, and no dialog from
        // CommonFunctions already showing.
        if(sharedPrefs.getBoolean("liveTracking",false)){
        if (!commonFunctions.checkGpsEnabled(locationManager)) {
            if (CommonFunctions.mAlertDialog == null || !CommonFunctions.mAlertDialog.isShowing()) {
                commonFunctions.showGPSDialog(this);
            }
        }

    }

    }

    /**
     * Requests the map asynchronously if it is not yet available
     */
    @SuppressLint("MissingPermission")
    public void setUpMapIfNeeded() {

        // getMapAsync calls onMapReady on the main thread once the map is ready, which then sets
        // googleMap.
        if (googleMap == null) {
            ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.location_map))
                    .getMapAsync(this);
        }
    }
}
