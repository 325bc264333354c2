/*
 * Lets the user pick a point on a map and returns it to the caller as a JSON string in the result
 * intent. onCreate seeds latLng from a passed-in Location extra or a fixed fallback, then requests
 * the map asynchronously. onMapReady wires the camera listeners, moves the camera and, once coarse
 * permission is held, centres on the passed-in point or the device's last location. Whenever the
 * camera settles, its centre becomes latLng and an AsyncTask reverse-geocodes it into
 * currentAddress for the address label, which is hidden while the camera moves. The search menu
 * opens Places autocomplete, whose result recentres the camera, and the save button returns the
 * label text, the coordinates and the caller's index extras.
 */
package com.pelnerel.trackitassessment.EventLogger;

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
import android.view.Menu;
import android.view.MenuItem;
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
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.pelnerel.trackitassessment.FirebaseMessaging.userstatus.StatusManager;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLoggerMapActivity extends AppCompatActivity
    implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener {
  protected static final String logTag = "EventLoggerMapActivity";

  /**
   * Kept so the save handler can tell which index extra the caller sent and echo it back under the
   * same key.
   */
  protected Intent launchIntent;
  protected GoogleMap googleMap;
  /**
   * The currently picked point: set in onCreate, by the last-location callback, by autocomplete
   * and by each camera idle, and read when saving.
   */
  protected LatLng latLng;
  /**
   * Overwritten by every reverse geocode, with an empty string when no address is found, and by
   * autocomplete results.
   */
  protected String currentAddress = "1600 Pennsylvania Ave NW, Washington, DC, United States";
  /**
   * Created in onStart, so geocoding relies on onStart having run before the camera first settles.
   */
  protected Geocoder geocoder;
  protected FusedLocationProviderClient locationClient;
  protected ConnectionDetector connectionDetector;
  CameraPosition cameraPosition;
  CameraUpdate cameraUpdate;
  /**
   * True when the launch intent carried a Location extra; the camera then stays on that point
   * instead of jumping to the device's last location.
   */
  boolean hasLocationExtra;
  protected ImageView saveButton, cancelButton;
  /**
   * The address label, centre line and capView are hidden together when the camera starts moving
   * and shown again when an address lookup finishes.
   */
  TextView addressTextView;
  /**
   * Shared by the geocoding task and the save button; each replaces it with a new dialog.
   */
  MaterialProgressDialog progressDialog;
  View centerLineView;
  ImageView markerPinView, capView;
  StatusManager statusManager;

  /**
   * Initializes the Places SDK with the map API key string resource; the isInitialized check
   * avoids initializing again when the activity is recreated.
   */
  private void initPlaces() {
    if (!Places.isInitialized()) {
      Places.initialize(getApplicationContext(), getString(R.string.mapAPIKey));
    }
    Places.createClient(this);
  }

  /**
   * Jumps without animation to latLng at zoom 15 and no tilt; used when a passed-in location
   * should win over the device's last location.
   */
  private void moveCameraToLocation() {
    cameraPosition =
        new CameraPosition.Builder()
            .target(latLng)
            .zoom(15) // Sets the zoom
            .tilt(0.0f) // Sets the tilt of the camera to 0
            .build(); // Creates a CameraPosition from the builder
    cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
    googleMap.moveCamera(cameraUpdate);
  }

  public void launchAutocomplete() {
    // Only these four fields are requested; onActivityResult reads the address and LatLng from the
    // returned Place.
    List<Place.Field> fields =
        Arrays.asList(
            Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

    // Start the autocomplete intent.
    Intent intent =
        new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
            .setCountry("US")
            .build(this);
    // 171 is the request code onActivityResult matches on, so the two must change together.
    startActivityForResult(intent, 171);
  }

  /**
   * Only coarse location is checked; holding fine location alone does not count here.
   */
  protected boolean checkPermissions() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Only called once coarse location is granted: from onMapReady or the permission callback.
   */
  @SuppressWarnings("MissingPermission")
  protected void getLastLocation() {
    locationClient
        .getLastLocation()
        .addOnCompleteListener(
            this,
            new OnCompleteListener<Location>() {
              @Override
              public void onComplete(@NonNull Task<Location> task) {
                // A successful task can still yield a null Location, which is handled like a
                // failure: a warning log and a short toast.
                if (task.isSuccessful() && task.getResult() != null) {
                  // Only the camera is moved here; the idle listener that follows sets latLng
                  // again and refreshes the address label.
                  EventLoggerMapActivity.this.latLng =
                      new LatLng(
                          task.getResult().getLatitude(), task.getResult().getLongitude());
                  EventLoggerMapActivity.this.cameraPosition =
                      new CameraPosition.Builder()
                          .target(EventLoggerMapActivity.this.latLng)
                          .zoom(15)
                          .tilt(0.0f)
                          .build();
                  EventLoggerMapActivity.this.cameraUpdate =
                      CameraUpdateFactory.newCameraPosition(
                          EventLoggerMapActivity.this.cameraPosition);
                  EventLoggerMapActivity.this.googleMap.moveCamera(
                      EventLoggerMapActivity.this.cameraUpdate);
                } else {
                  Log.w(
                      EventLoggerMapActivity.logTag,
                      "getLastLocation:exception",
                      task.getException());
                  showSnackbar(getString(R.string.no_location_detected));
                }
              }
            });
  }

  /**
   * Reverse-geocodes synchronously, so it must run off the main thread; asks for at most one
   * result and takes its first address line. An IOException is reported and, like no match, yields
   * an empty string, which is also stored in currentAddress.
   */
  protected String getLocationAddress(LatLng latLng) {
    List<Address> addresses = null;
    try {
      addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
    } catch (IOException ioException) {
      FirebasePostException.postException(ioException);
    }

    if (addresses != null && addresses.size() > 0) {
      currentAddress = addresses.get(0).getAddressLine(0);
    } else {
      currentAddress = "";
    }
    return currentAddress;
  }

  @SuppressLint("StaticFieldLeak")
  public void gettingAddress(final LatLng latLng) {
    if (!connectionDetector.isConnectingToInternet()) {
      Toast.makeText(this, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
      return;
    }

    AsyncTask<Void, Void, Void> task =
        new AsyncTask<Void, Void, Void>() {
          @Override
          protected Void doInBackground(Void... params) {
            // Runs on a worker thread; the text reaches the UI only through currentAddress, which
            // onPostExecute reads.
            currentAddress = getLocationAddress(latLng);
            return null;
          }

          @Override
          protected void onPreExecute() {
            super.onPreExecute();
            // A dialog still open from an earlier lookup is closed first, so quick successive
            // idles do not stack dialogs.
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            progressDialog = new MaterialProgressDialog(EventLoggerMapActivity.this);
            progressDialog.setMessage("Please Wait!!");
            progressDialog.show();
          }

          @Override
          protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            // These views were hidden in onCameraMoveStarted and come back only once a lookup
            // completes.
            addressTextView.setVisibility(View.VISIBLE);
            centerLineView.setVisibility(View.VISIBLE);
            capView.setVisibility(View.VISIBLE);
            addressTextView.setText(currentAddress);
          }
        };

    task.execute();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Matches the request code used by launchAutocomplete.
    if (requestCode == 171) {
      // The chosen place replaces latLng and currentAddress and the camera moves to it; the idle
      // that follows geocodes the centre again, and the label shows that lookup's text.
      if (resultCode == RESULT_OK) {
        Place place = Autocomplete.getPlaceFromIntent(data);
        this.currentAddress = place.getAddress();
        this.latLng = place.getLatLng();
        cameraPosition =
            new CameraPosition.Builder()
                .target(place.getLatLng())
                .zoom(15) // Sets the zoom
                .tilt(0.0f) // Sets the tilt of the camera to 0
                .build(); // Creates a CameraPosition from the builder
        cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        googleMap.moveCamera(cameraUpdate);
      } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
        com.google.android.gms.common.api.Status status = Autocomplete.getStatusFromIntent(data);
        Toast.makeText(this, "Error: " + status.getStatusMessage(), Toast.LENGTH_LONG).show();
        Log.i(logTag, status.getStatusMessage());
      }
    }
  }

  @Override
  public void onCameraIdle() {
    // The map centre, not a marker, is the picked point: each time the camera settles, its target
    // becomes latLng and is looked up.
    this.latLng = this.googleMap.getCameraPosition().target;
    gettingAddress(this.googleMap.getCameraPosition().target);
  }

  @Override
  public void onCameraMove() {}

  @Override
  public void onCameraMoveCanceled() {}

  @Override
  public void onCameraMoveStarted(int reason) {
    // Hidden on every move start, whatever the reason code, so an old address never shows over a
    // new spot.
    addressTextView.setVisibility(View.GONE);
    centerLineView.setVisibility(View.GONE);
    capView.setVisibility(View.GONE);
  }

  /**
   * The caller's ViewPosition extra, echoed back on save when AdapterPosition was sent.
   */
  int viewPosition = 0;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.event_logger_map);
    connectionDetector = new ConnectionDetector(this);
    this.statusManager = new StatusManager(getApplicationContext());

    // -1 marks no index; it is what is returned as mapViewIndex when the caller sent neither key.
    int mapViewIndex = -1;

    launchIntent = getIntent();

    // Two caller conventions are accepted, AdapterPosition with ViewPosition or mapViewIndex
    // alone, and the save handler answers with the same one; for example AdapterPosition 3 and
    // ViewPosition 1 come back as AdapterPosition 3 and ViewPosition 1.
    if (launchIntent.hasExtra("AdapterPosition")) {
      mapViewIndex = launchIntent.getIntExtra("AdapterPosition", 0);
      viewPosition = launchIntent.getIntExtra("ViewPosition", 0);
    } else {
      mapViewIndex = launchIntent.getIntExtra("mapViewIndex", -1);
    }

    // The extra's lat and lng are strings parsed here, so a non-numeric value throws
    // NumberFormatException from onCreate.
    if (launchIntent.getSerializableExtra("Location") != null) {
      hasLocationExtra = true;
      com.pelnerel.trackitassessment.EventLogger.model.Location location =
          (com.pelnerel.trackitassessment.EventLogger.model.Location)
              launchIntent.getSerializableExtra("Location");
      this.latLng =
          new LatLng(Double.parseDouble(location.getLat()), Double.parseDouble(location.getLng()));
    } else {
      // Fixed fallback point used when no location was passed in.
      this.latLng = new LatLng(38.897676, -77.036482);
    }
    saveButton = (ImageView) findViewById(R.id.save);
    cancelButton = (ImageView) findViewById(R.id.cancel);
    addressTextView = (TextView) findViewById(R.id.addressTextView);
    centerLineView = findViewById(R.id.centerLineView);
    markerPinView = (ImageView) findViewById(R.id.markerPin);
    capView = (ImageView) findViewById(R.id.capView);

    this.locationClient = LocationServices.getFusedLocationProviderClient(this);

    cancelButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            finish();
          }
        });

    // Copied into a final local so the click listener can capture it.
    final int finalMapViewIndex = mapViewIndex;
    saveButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            progressDialog = new MaterialProgressDialog(EventLoggerMapActivity.this);
            progressDialog.setMessage("Fetching Your Location...");
            progressDialog.show();
            if (latLng != null) {
              try {
                progressDialog.dismiss();
                Intent intent = new Intent(EventLoggerMapActivity.this, EventsLoggerActivity.class);
                JSONObject loc = new JSONObject();
                try {
                  // The label's current text is sent, not currentAddress, so the caller gets
                  // exactly what the user sees.
                  loc.put("formatted_address", addressTextView.getText());
                  loc.put("lat", latLng.latitude);
                  loc.put("lng", latLng.longitude);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
                // Sent as a JSON string with keys formatted_address, lat and lng, for example
                // {"formatted_address":"…","lat":40.1,"lng":-74.2}.
                intent.putExtra("Location", loc.toString());
                if (launchIntent.hasExtra("AdapterPosition")) {
                  intent.putExtra("AdapterPosition", finalMapViewIndex);
                  intent.putExtra("ViewPosition", viewPosition);
                } else {
                  intent.putExtra("mapViewIndex", finalMapViewIndex);
                }
                // The caller receives this in its own onActivityResult; the cancel button just
                // finishes, which gives RESULT_CANCELED.
                setResult(RESULT_OK, intent);
                finish();

              } catch (Exception e) {
                progressDialog.dismiss();
                FirebasePostException.postException(e);
                Toast.makeText(EventLoggerMapActivity.this, e.getMessage(), Toast.LENGTH_LONG)
                    .show();
              }
            } else {
              Toast.makeText(
                      EventLoggerMapActivity.this,
                      "Marker does not set successfully",
                      Toast.LENGTH_LONG)
                  .show();
              progressDialog.dismiss();
            }
          }
        });

    // The map arrives later in onMapReady, and googleMap stays null until then.
    setUpMapIfNeeded();
    initPlaces();
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.logger_map_menu, menu);
    return true;
  }

  @Override
  public void onMapReady(GoogleMap map) {
    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    // The my-location layer is enabled only with either permission. googleMap and the camera
    // listeners are set either way, so the picked point and address follow the map.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
      map.setMyLocationEnabled(true);
    }
    // google map settings
    map.setBuildingsEnabled(true);
    map.getUiSettings().setMyLocationButtonEnabled(false);
    // Assigned before the listeners are set and the camera moves, because those callbacks read
    // this field.
    this.googleMap = map;
    googleMap.setOnCameraIdleListener(this);
    googleMap.setOnCameraMoveStartedListener(this);
    googleMap.setOnCameraMoveListener(this);
    googleMap.setOnCameraMoveCanceledListener(this);

    // A plain zoom to 18 is used only when latLng is null; otherwise the camera centres on latLng
    // at zoom 15.
    cameraUpdate = CameraUpdateFactory.zoomTo(18);
    if (latLng != null) {
      cameraPosition =
          new CameraPosition.Builder().target(latLng).zoom(15).tilt(0.0f).build();
      cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
    }

    // This first move shows the seeded point before any permission result, so the map is centred
    // even if permission is refused.
    googleMap.moveCamera(cameraUpdate);
    // checkPermissions tests only coarse.
    if (!checkPermissions()) {
      requestPermissions();
    } else {
      // With permission, a passed-in point is centred again, while otherwise the device's last
      // location replaces the fallback point.
      if (hasLocationExtra) {
        moveCameraToLocation();
      } else {
        getLastLocation();
      }
    }
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.search_menu) {
      launchAutocomplete();
    }
    return true;
  }

  protected void onResume() {
    super.onResume();
    statusManager.connect();
  }

  public void onStart() {
    super.onStart();
    geocoder = new Geocoder(this, Locale.getDefault());
  }

  @Override
  protected void onStop() {
    super.onStop();
    statusManager.away();
  }

  protected void requestPermissions() {
    // The rationale is only a toast; the system request follows at once in either case, without
    // waiting for the user to read it.
    boolean shouldProvideRationale =
        ActivityCompat.shouldShowRequestPermissionRationale(
            this, Manifest.permission.ACCESS_COARSE_LOCATION);

    // When a rationale is due, a message explains it before the request is made.
    if (shouldProvideRationale) {
      showSnackbar(getString(R.string.permission_rationale));

    } else {
      Log.i(logTag, "Requesting permission");
    }
    startLocationPermissionRequest();
  }

  public void setUpMapIfNeeded() {
    // Requests the map only while none is held; the fragment calls onMapReady asynchronously.
    if (googleMap == null) {
      SupportMapFragment mapFragment =
          (SupportMapFragment)
              getSupportFragmentManager().findFragmentById(R.id.fragment_view_map);
      mapFragment.getMapAsync(this);
    }
  }

  protected void showSnackbar(String msg) {
    // Uses the application context and a short duration.
    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
  }

  protected void startLocationPermissionRequest() {
    // 34 is the request code that onRequestPermissionsResult checks.
    ActivityCompat.requestPermissions(
        this,
        new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
        34);
  }

  @Override
  @SuppressWarnings("MissingPermission")
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Acts only when the first requested permission is granted; a denial leaves the map on its
    // seeded point without the my-location layer.
    if (requestCode == 34
        && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // The map may not be ready yet, so the layer is enabled only once it exists.
      if (googleMap != null) {
        googleMap.setMyLocationEnabled(true);
      }
      // A passed-in location is already shown; otherwise the device's last location is.
      if (!hasLocationExtra) {
        getLastLocation();
      }
    }
  }
}
