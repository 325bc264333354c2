/*
 * Shows a location received in the launching intent as a marker on a Google map and offers
 * directions there from the device's last known position. onCreate reads the PickLocation extra,
 * creates the fused location client and asks for the map asynchronously. onMapReady places the
 * marker and camera, then either requests coarse location permission or fetches the last location;
 * a granted permission result fetches it too. The direction button opens a maps URL from
 * mCurrentLatLng to the received point. onResume and onStop switch StatusManager between connect
 * and away, and getLocationAddress reverse-geocodes with the Geocoder created in onStart.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.maputilities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelnerel.trackitassessment.FirebaseMessaging.userstatus.StatusManager;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class DirectionActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Intent extra key whose value must be a PickLocation parcelable.
     */
    public static final String KEY_LAT_LNG = "KEY_LAT_LNG";
    protected static final String TAG = DirectionActivity.class.getSimpleName();

    private SupportMapFragment supportMapFragment;

    protected GoogleMap mMap;
    CameraUpdate mCameraUpdate;
    CameraPosition cameraPosition;

    Marker mMarker;
    MarkerOptions markerOptions = new MarkerOptions();

    // The geographical location where the device is currently located. That is, the last-known
    // location retrieved by the Fused Location Provider.
    protected LatLng mCurrentLatLng;
    /**
     * Set only in onMapReady, from the received location's parsed coordinate strings.
     */
    protected LatLng mRecievedLatLang;
    protected FusedLocationProviderClient mFusedLocationClient;
    protected Intent mIntent;
    PickLocation mPickLocation;

    protected static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    protected ConnectionDetector mConnectionDetector;

    ProgressDialog mProgressDialog;
    StatusManager mStatusManager;
    /**
     * Every getLocationAddress call overwrites this field, with an empty string when no address is
     * found.
     */
    protected  String locationAddress="1600 Pennsylvania Ave NW, Washington, DC, United States";
    protected Geocoder mGeocoder;


    /**
     * Only coarse permission is checked, and only coarse permission is requested.
     */
    protected boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    protected void getLastLocation() {
        // Runs asynchronously: mCurrentLatLng stays null until the task succeeds with a cached
        // fix. A null result, which happens when the device has no last location, shows a toast
        // instead.
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            mCurrentLatLng = new LatLng(task.getResult().getLatitude(), task.getResult().getLongitude());
                        } else {
                            Log.w(TAG, "getLastLocation:exception", task.getException());
                            showSnackbar(getString(R.string.no_location_detected));
                        }
                    }
                });
    }

    /**
     * Joins the first address as address line, two spaces, locality, admin area and country, e.g.
     * "Line1  City State Country"; a missing part appears as the text "null". An IOException is
     * reported and treated as no address. mGeocoder is only set in onStart, so this must not run
     * before that.
     */
    protected String getLocationAddress(LatLng latLng) {
        List<Address> addresses = null;
        try {
            // Using getFromLocation() returns an array of Addresses for the area immediately
            // surrounding the given latitude and longitude. The results are a best guess and are
            // not guaranteed to be accurate.
            addresses = mGeocoder.getFromLocation(
                    latLng.latitude,
                    latLng.longitude,
                    // Only a single address is needed.
                    1);
        } catch (IOException e) {
            // Catch network or other I/O problems.
            FirebasePostException.postException(e);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            locationAddress = "";
        } else {
            Address address = addresses.get(0);
            locationAddress = (address.getAddressLine(0) + "  "
                    + address.getLocality() + " "
                    + address.getAdminArea() + " "
                    + address.getCountryName());
        }
        return locationAddress;
    }


    ImageButton directionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_direction);
        mConnectionDetector = new ConnectionDetector(this);
        directionButton = findViewById(R.id.directionButton);

        mIntent = this.getIntent();

        mStatusManager = new StatusManager(getApplicationContext());

        // location passed in with the intent
        if (mIntent != null) {
            // Stays null when the extra is absent, and onMapReady then adds no marker.
            mPickLocation = mIntent.getParcelableExtra(KEY_LAT_LNG);
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until getLastLocation has stored a position. A missing maps
                // handler raises ActivityNotFoundException and shows a toast.
                if (mCurrentLatLng != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + mCurrentLatLng.latitude + "," + mCurrentLatLng.longitude + "&daddr=" + mPickLocation.getLatitude() + "," + mPickLocation.getLongitude()));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Please Install Google Maps ", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

            }
        });

        // The map arrives later through onMapReady, which is where the permission check and
        // location fetch happen.
        setUpMapIfNeeded();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The my-location layer is enabled only when either location permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.setBuildingsEnabled(true);


        // The built-in my-location button is hidden, while the location layer stays on when
        // permission allows.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        mMap = googleMap;
        markerOptions = new MarkerOptions();
        // Default update only zooms to 18 and keeps the current center; it is replaced when a
        // location was received.
        mCameraUpdate = CameraUpdateFactory.zoomTo(18);
        if (mPickLocation != null) {
            // Coordinates arrive as strings, so a non-numeric value throws NumberFormatException
            // here.
            mRecievedLatLang = new LatLng(Double.parseDouble(mPickLocation.getLatitude()), Double.parseDouble(mPickLocation.getLongitude()));
            markerOptions.position(new LatLng(Double.valueOf(mPickLocation.getLatitude()), Double.valueOf(mPickLocation.getLongitude())));
            cameraPosition = new CameraPosition.Builder()
                    .target(mRecievedLatLang)      // Sets the center of the map to the received location
                    .zoom(18)                   // Sets the zoom
                    .tilt(0)                   // Sets the tilt of the camera
                    .build();                   // Creates a CameraPosition from the builder
            mCameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            markerOptions.draggable(true);
            mMarker = mMap.addMarker(markerOptions);
        }

        mMap.moveCamera(mCameraUpdate);
        if (mMarker != null) {
            mMarker.showInfoWindow();
        }

        // Checking permission only after the map is ready lets a granted result enable the
        // location layer on an existing mMap.
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            getLastLocation();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // to check status of user when app is back from background
        mStatusManager.connect();

    }


    @Override
    public void onStart() {
        super.onStart();
        // Recreated on each start so it uses the current default locale.
        mGeocoder = new Geocoder(this, Locale.getDefault());


    }

    public void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);
            // The layout must contain a SupportMapFragment with id location_map; onMapReady then
            // sets mMap, and that stops this branch from running again.
            supportMapFragment.getMapAsync(this);
        }
    }




    @Override
    protected void onStop() {
        super.onStop();

        // turn off user status for online
        mStatusManager.away();

    }

    /**
     * Shows a short {@link Toast} using {@code text}.
     *
     * @param text The message text.
     */
    protected void showSnackbar(final String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    protected void startLocationPermissionRequest() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    protected void requestPermissions() {
        // Android returns true here when the user has denied the permission before without
        // choosing not to be asked again.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // When a rationale should be shown, a toast explains it before the permission is requested.
        if (shouldProvideRationale) {
            showSnackbar(getString(R.string.permission_rationale));
        } else {
            Log.i(TAG, "Requesting permission");
        }
        startLocationPermissionRequest();
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission was requested. On denial
        // nothing happens, so mCurrentLatLng stays null and the direction button stays inactive.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
            getLastLocation();
        }
    }

}
