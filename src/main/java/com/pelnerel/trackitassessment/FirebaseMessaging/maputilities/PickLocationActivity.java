/*
 * Lets the user pick a place by panning a map under a fixed centre pin, then sends that place on
 * to CaptionActivity as a location attachment. onCreate wires the views and asks for the map.
 * onMapReady sets the camera listeners, places the camera at a default point, and then either
 * requests coarse location permission or moves to the device's last known location. Each time the
 * camera stops, its centre becomes mDragLatLong and is reverse-geocoded in a background task so
 * the address appears under the pin. Save turns mDragLatLong into a static-map URL and coordinate
 * strings, and resume and stop report the user's status as connected or away.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.maputilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelnerel.trackitassessment.FirebaseMessaging.CaptionActivity;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.GroupDetailModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.userstatus.StatusManager;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Of the four camera listener interfaces, only idle and move-started do any work; the move and
 * cancel callbacks are empty.
 */
public class PickLocationActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener {

    protected static final String TAG = PickLocationActivity.class.getSimpleName();

    /**
     * Provides the entry point to the Fused Location Provider API.
     */
    protected FusedLocationProviderClient mFusedLocationClient;
    /**
     * Stays null until onMapReady stores the map, which is why setUpMapIfNeeded and
     * onRequestPermissionsResult check it first.
     */
    protected GoogleMap mMap = null;

    CameraUpdate mCameraUpdate;
    CameraPosition cameraPosition;
    /**
     * The picked point, shared by every path: onCreate gives it a default, getLastLocation and
     * onCameraIdle overwrite it, and the save click and onMapReady read it.
     */
    protected LatLng mDragLatLong;
    protected ImageView mSave, mCancel;

    TextView addressTextView;
    View centerLineView;
    ImageView markerPin, capView;

    StatusManager mStatusManager;

    protected ConnectionDetector mConnectionDetector;
    protected Geocoder mGeocoder;
    /**
     * Placeholder text until the first geocode finishes; after that it holds the last result of
     * getLocationAddress, which may be an empty string.
     */
    protected String locationAddress = "1600 Pennsylvania Ave NW, Washington, DC, United States";
    protected Intent mIntent;

    /**
     * A single dialog reference is shared by the save click and the geocoding task, so each one
     * dismisses a dialog that is still showing before replacing it.
     */
    MaterialProgressDialog mProgressDialog;
    GroupDetailModel groupDetailModel;
    /**
     * Key under which the starting intent carries the GroupDetailModel.
     */
    public static final String KEY_GROUP_DETAIL = "KEY_GROUP_DETAIL";
    /**
     * Code used in requesting runtime permissions.
     */
    protected static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dragable_map);

        mConnectionDetector = new ConnectionDetector(this);

        mStatusManager = new StatusManager(getApplicationContext());
        mIntent = getIntent();
        // May be null if the caller passed no extra; it is forwarded to CaptionActivity unchanged.
        groupDetailModel = mIntent.getParcelableExtra(KEY_GROUP_DETAIL);

        // Initially dragMarker is set to White house location
        mDragLatLong = new LatLng(38.897676, -77.036482);
        mSave = (ImageView) findViewById(R.id.save);
        mCancel = (ImageView) findViewById(R.id.cancel);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        centerLineView = findViewById(R.id.centerLineView);
        markerPin = (ImageView) findViewById(R.id.markerPin);
        capView = (ImageView) findViewById(R.id.capView);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                mProgressDialog = new MaterialProgressDialog(PickLocationActivity.this);
                mProgressDialog.setMessage("Fetching Your Location..." + "");
                mProgressDialog.show();

                if (mDragLatLong != null) {
                    String url;
                    try {
                        mProgressDialog.dismiss();

                        // The host comes from default shared preferences under "mapsApiDomain",
                        // with a fallback. Locale.US keeps a dot as the decimal separator, and
                        // %4.5f gives five decimals, so 6.5244 becomes "6.52440". The same point
                        // is used for the map centre and for red marker A.
                        url = String.format(Locale.US, android.preference.PreferenceManager.getDefaultSharedPreferences(PickLocationActivity.this).getString("mapsApiDomain", "http://maps.googleapis.com/") + "maps/api/staticmap?center=%4.5f,%4.5f&zoom=14&markers=color:red|label:A|%4.5f,%4.5f&size=300x350&sensor=false", mDragLatLong.latitude, mDragLatLong.longitude, mDragLatLong.latitude, mDragLatLong.longitude);
                        // Appending "" to a double gives its full Double.toString form, unlike the
                        // five-decimal URL above.
                        PickLocation mMarker = new PickLocation(url, mDragLatLong.latitude + "", mDragLatLong.longitude + "");
                        Intent i = new Intent(PickLocationActivity.this, CaptionActivity.class);
                        // These extra keys and the CaptionActivity.FILE_TYPE value must
                        // match what the receiving activity reads.
                        i.putExtra(CaptionActivity.KEY_GROUP_DETAIL, groupDetailModel);
                        i.putExtra(CaptionActivity.KEY_PICK_LOCATION, mMarker);
                        i.putExtra(CaptionActivity.KEY_SELECTED_FILE_TYPE, CaptionActivity.FILE_TYPE.LOCATION);
                        i.putExtra(CaptionActivity.KEY_ATTACHMENT_TYPE, "LOCATION");
                        startActivity(i);
                        // Closing here means going back from the caption screen does not return to
                        // the picker.
                        finish();
                    } catch (Exception e) {
                        mProgressDialog.dismiss();
                        FirebasePostException.postException(e);
                        Toast.makeText(PickLocationActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PickLocationActivity.this, "Marker does not set sucessfully", Toast.LENGTH_LONG).show();
                    mProgressDialog.dismiss();
                }
            }
        });

        // Called last, after the views and the location client exist, because onMapReady uses
        // both.
        setUpMapIfNeeded();

    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The my-location layer is enabled only with fine or coarse permission. The camera
        // listeners are set either way, so the picked point and address follow the map.
        googleMap.setBuildingsEnabled(true);
        // Either permission is enough to show the blue dot, while checkPermissions below accepts
        // only coarse.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            googleMap.setMyLocationEnabled(true);
        }
        // The built-in recentre button is hidden even when the location layer is on.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        mMap = googleMap;

        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnCameraMoveCanceledListener(this);

        // zoomTo(18) is only the fallback for a null mDragLatLong; onCreate always sets it, so in
        // practice it is replaced by a zoom-15, untilted position on that point.
        mCameraUpdate = CameraUpdateFactory.zoomTo(18);
        if (mDragLatLong != null) {
            cameraPosition = new CameraPosition.Builder().target(mDragLatLong).zoom(15f).tilt(0).build();
            mCameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        }
        mMap.moveCamera(mCameraUpdate);

        // Without coarse permission, the request is made here and the flow continues in
        // onRequestPermissionsResult; otherwise the camera jumps to the last known location.
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            getLastLocation();
        }

    }

    /**
     * Provides a simple way of getting a device's location and is well suited for
     * applications that do not require a fine-grained location and that do not need location
     * updates. Gets the best and most recent location currently available, which may be null
     * in rare cases when a location is not available.
     * <p>
     * Note: this method should be called after location permission has been granted.
     */
    protected void getLastLocation() {
        // Asynchronous; the listener is bound to this activity, so the callback runs on the main
        // thread, where moving the camera is allowed.
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // The task can succeed with a null result when the device has no cached
                        // fix. That case also takes the else branch and shows the no-location
                        // toast, and task.getException() is then null.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mDragLatLong = new LatLng(task.getResult().getLatitude(), task.getResult().getLongitude());

                            if (mDragLatLong != null) {
                                cameraPosition = new CameraPosition.Builder().target(mDragLatLong).zoom(15f).tilt(0).build();
                                mCameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                                mMap.moveCamera(mCameraUpdate);
                            }

                        } else {
                            Log.w(TAG, "getLastLocation:exception", task.getException());
                            showSnackbar(getString(R.string.no_location_detected));
                        }
                    }
                });
    }

    /**
     * Shows a {@link Toast} on the UI.
     *
     * @param text The message text.
     */
    protected void showSnackbar(final String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Return the current state of the permissions needed.
     */
    protected boolean checkPermissions() {
        // Fine location alone does not count here, so a user who granted only fine permission is
        // still asked for coarse.
        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    protected void startLocationPermissionRequest() {
        ActivityCompat.requestPermissions(PickLocationActivity.this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because a single permission is requested. A denial or an
        // empty result does nothing, so the camera stays on the default point.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
            getLastLocation();
        }
    }

    /**
     * Requests the {@link Manifest.permission#ACCESS_COARSE_LOCATION} permission.
     * If a rationale should be shown, a toast explaining why the permission is needed is shown
     * first. Either way, the permission is then requested.
     */
    protected void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(PickLocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the request
        // previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            // The toast explains the request that follows.
            showSnackbar(getString(R.string.permission_rationale));
        } else {
            Log.i(TAG, "Requesting permission");
        }
        startLocationPermissionRequest();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Recreated each time the activity becomes visible; getLocationAddress depends on it being
        // set before any lookup runs.
        mGeocoder = new Geocoder(this, Locale.getDefault());

    }


    @Override
    public void onCameraIdle() {

        //get latlng at the center by calling
        mDragLatLong = mMap.getCameraPosition().target;
        // The address is looked up from the camera target passed in directly, which is the same
        // point just stored as the pick.
        gettingAddress(mMap.getCameraPosition().target);

    }

    @Override
    public void onCameraMoveStarted(int i) {
        // The address and overlay views hide while the map moves, and gettingAddress shows them
        // again when a lookup finishes. markerPin is not hidden.
        addressTextView.setVisibility(View.GONE);
        centerLineView.setVisibility(View.GONE);
        capView.setVisibility(View.GONE);
    }


    @Override
    public void onCameraMove() {

    }

    @Override
    public void onCameraMoveCanceled() {

    }

    /**
     * Requests the map asynchronously from the map fragment if it is not loaded yet.
     */
    public void setUpMapIfNeeded() {
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_view_map);

            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            } else
                Toast.makeText(this, "SupportMapFragment null", Toast.LENGTH_SHORT).show();
        }
    }


    @SuppressLint("StaticFieldLeak")
    public void gettingAddress(final LatLng mLatLng) {

        // When offline, only a toast appears and the overlays hidden at move start stay hidden
        // until a later idle with connectivity.
        if (mConnectionDetector.isConnectingToInternet()) {

            // Geocoder lookups can block on the network, so the lookup runs in doInBackground,
            // while dialogs and views are touched only in the pre and post steps on the main
            // thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // A new camera stop can arrive while an earlier dialog is still up; it is
                    // dismissed here so the field never loses track of a showing dialog.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = new MaterialProgressDialog(PickLocationActivity.this);
                    mProgressDialog.setMessage("Please Wait!!");
                    mProgressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... arg0) {
                    // Writes the shared field on the background thread; onPostExecute then reads
                    // it on the main thread and shows it.
                    locationAddress = getLocationAddress(mLatLng);

                    return null;
                }


                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    addressTextView.setVisibility(View.VISIBLE);
                    centerLineView.setVisibility(View.VISIBLE);
                    capView.setVisibility(View.VISIBLE);

                    // An empty result from a failed lookup leaves the text view blank rather than
                    // keeping the previous address.
                    addressTextView.setText(locationAddress);

                }
            }.execute();

        } else {
            Toast.makeText(this, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one display line from the first geocoder match as address line, two spaces, locality,
     * space, admin area, space, country, and also stores it in locationAddress.
     */
    protected String getLocationAddress(LatLng mLatLng) {
        List<Address> listAddresses = null;
        try {
            // At most one match is requested, so index 0 is the only candidate.
            listAddresses = mGeocoder.getFromLocation(mLatLng.latitude, mLatLng.longitude, 1);
        } catch (IOException e) {
            // A network or service failure is posted and leaves listAddresses null, so the
            // empty-string branch follows.
            FirebasePostException.postException(e);
        }
        if (null != listAddresses && listAddresses.size() > 0) {

            // A null part is left out.
            locationAddress = Objects.toString(listAddresses.get(0).getAddressLine(0), "") + "  " + Objects.toString(listAddresses.get(0).getLocality(), "") + " " + Objects.toString(listAddresses.get(0).getAdminArea(), "") + " " + Objects.toString(listAddresses.get(0).getCountryName(), "");
        } else {
            // No match and a failed lookup both give "", never the placeholder.
            locationAddress = "";

        }

        return locationAddress;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Marks the user away whenever the activity stops, and onResume reconnects, so status
        // follows visibility.
        mStatusManager.away();


    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusManager.connect();
    }

}
