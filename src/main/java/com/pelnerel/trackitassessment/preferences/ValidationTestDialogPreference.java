/*
 * Runs a login test against the configured web service when this preference's dialog is shown,
 * then reports the outcome in the dialog and saves login state. Binding the dialog view starts
 * LoginTask, which reads the service URL and credentials from the default SharedPreferences, calls
 * the web-service helper off the UI thread and, after a comma-separated reply, also checks a
 * remote version file for a newer build. On a "true" reply its UI-thread step stores the logged-in
 * user and time, then starts UserSyncTask, which on success starts VehicleSyncTask. Each sync task
 * replaces one local database table with rows fetched from the service. The outer fields
 * resultMessage, loggedInUser and loginTime carry values from the background step to the UI step.
 */
package com.pelnerel.trackitassessment.preferences;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.pelnerel.trackitassessment.MainActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.PersonDetails;
import com.pelnerel.trackitassessment.utilities.PreferenceConnector;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * With the two-argument constructor the dialog has no negative button and cannot be cancelled, so
 * it is closed through its positive button.
 */
public class ValidationTestDialogPreference extends DialogPreference {

	/**
	 * Used to read preferences and string resources, to reach the package manager and to show
	 * toasts from the task callbacks.
	 */
	private final Context context;
	private ProgressBar progressBar;
	private TextView resultView, errorView;
	/**
	 * resultMessage and loggedInUser are written in LoginTask.doInBackground and read in its
	 * onPostExecute. AsyncTask makes background writes visible to the UI-thread callback.
	 */
	private String resultMessage = null, loggedInUser = null, loginTime = "";
	/**
	 * Only set by the two-argument constructor; the sync tasks use it to rebuild the UserDetails
	 * and VehicleDetails tables.
	 */
	private DatabaseHelper databaseHelper;

	public ValidationTestDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public ValidationTestDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setDialogLayoutResource(R.layout.connection_test_dialog_preference);
		this.setDialogTitle("Please wait...");
		// An empty label leaves the AlertDialog without a negative button.
		setNegativeButtonText("");
		databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext());
	}

	/**
	 * Returns true only when the remote version number is strictly greater than the installed
	 * versionCode. Every failure returns false, so a failed check never stops the login.
	 */
	@SuppressLint("DefaultLocale") private boolean isAppUpdateAvailable() {
		Log.e("Login APP Version Check", "CHECK APP VERSION");
		AndroidHttpClient httpClient  = AndroidHttpClient.newInstance("pelnerelAssessmentAndroid");
		try {
			String path = PreferenceManager.getDefaultSharedPreferences(context).getString("vigilManagerWebSiteURL","");
			// Extract the company segment between the host and "website"
			if(path.trim().length() != 0){
				String lowerPath = path.toLowerCase(Locale.ENGLISH);
				// Takes the segment between the slash before "website" and the slash just ahead of
				// it, e.g. ".../acme/website" gives "acme". If "website" is missing, substring
				// gets a negative end and throws, which the catch below turns into false.
				path = lowerPath.substring(lowerPath.lastIndexOf('/', lowerPath.indexOf("website") - 2) + 1, lowerPath.indexOf("website") - 1);
			}
			// With an empty site URL the segment stays empty, so the request path begins with two
			// slashes.
			HttpGet versionCheckRequest = new HttpGet("https://update.appvendor.example/"+path+"/Versioncheck.version");
			HttpResponse response = FirebasePerfHttpClient.execute(httpClient,versionCheckRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity applicationEntity = response.getEntity();
				if (applicationEntity != null) {
					String applicationDetails = EntityUtils.toString(applicationEntity);
					// Expects the body to start with a "name:number" field before the first
					// semicolon, e.g. "version:42;..." yields 42. A body without ":" throws and
					// ends in the catch.
					String appVersion = applicationDetails.split(";")[0];
					int savedVersion = Integer.valueOf(appVersion.split(":")[1]);
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
					int currentVersion = pInfo.versionCode;
					if(savedVersion > currentVersion){
						return true;
					}
				}
			}
		} catch (Exception e) {
			FirebasePostException.postException(e);
		} finally {
			// Runs on every path, including the early return true, so the client is always
			// released.
			httpClient.close();
		}
		return false;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		progressBar = (ProgressBar) (view.findViewById(R.id.progressBarTesting));
		resultView = (TextView) (view.findViewById(R.id.textViewResult));
		errorView = (TextView) (view.findViewById(R.id.textViewErrorMessage));
		// A fresh task starts each time the dialog view is bound, because an AsyncTask instance
		// can only execute once.
		new LoginTask().execute();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Keeps back presses and outside touches from closing the dialog while the test runs.
		builder.setCancelable(false);
		super.onPrepareDialogBuilder(builder);
	}

	private class LoginTask extends AsyncTask<Void, Void, String> {

		/**
		 * Set only after a comma-separated reply; stays false for plain "false" or message
		 * replies.
		 */
		private boolean updateAvailable = false;
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		private Exception exception = null;
		String errorMessage;

		@Override
		protected void onPreExecute() {
			Log.d("ValidTestDialogPref",
					"### Beginning Connection Test ###");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Cleared so that a reply from an earlier test cannot leak into this one when an
			// exception skips the assignments below.
			resultMessage = null;
			try {

				String vigilManagerWebServiceURL = prefs.getString(
						"vigilManagerWebServiceURL", context
								.getString(R.string.vigilManagerWebServiceURL));

				// The network call happens only when the URL, proxy username and proxy password
				// are all non-blank after trimming. Each falls back to a string resource when the
				// preference is unset.
				if (vigilManagerWebServiceURL.trim().length() != 0
						&& prefs.getString("ProxyUsername",
						context.getString(R.string.username)).trim().length() != 0
						&& prefs.getString("ProxyPassword",
						context.getString(R.string.password)).trim().length() != 0) {

					// Put together HTTP call based on SharedPreferences
					String result = VigilManagerWebServicesHelper.getResultFromConnection(prefs.getString("vigilManagerWebServiceURL", context
							.getString(R.string.vigilManagerWebServiceURL)), prefs.getString(
							"vigilManagerWebServiceUsername",
							context.getString(R.string.vigilManagerWebServiceUsername)), prefs.getString("vigilManagerWebServicePassword",
							context.getString(R.string.vigilManagerWebServicePassword)), prefs.getString("ProxyUsername",
									context.getString(R.string.username)), prefs.getString("ProxyPassword",
									context.getString(R.string.password)));

					// A reply of the form "status,user", e.g. "true,user42", splits at the first
					// comma into resultMessage "true" and loggedInUser "user42". A reply without a
					// comma becomes the whole result.
					if(result.contains(",")) {

						resultMessage = result.substring(0,result.indexOf(","));
						loggedInUser = result.substring(result.indexOf(",") + 1);
						Log.e("value of result is<><>",resultMessage + "<><><?><>" +loggedInUser);
						updateAvailable = isAppUpdateAvailable();

					} else {
						resultMessage = result;
					}

				} else {

					// Chooses the prompt by what is blank. A blank URL always gives the QR-code
					// message, because the first two branches need a URL. Both credentials blank
					// with a URL present gives the generic credentials message.
					if (prefs.getString("ProxyUsername",
							context.getString(R.string.username)).trim().length() == 0
							&& prefs.getString("ProxyPassword",
							context.getString(R.string.password)).trim().length() != 0
							&& vigilManagerWebServiceURL.trim().length() != 0) {
						resultMessage = "Please fill your username!";

					} else if ((prefs.getString("ProxyPassword",
							context.getString(R.string.password)).trim()
							.length() == 0 && prefs.getString("ProxyUsername",
							context.getString(R.string.username)).trim().length() != 0)
							&& vigilManagerWebServiceURL.trim().length() != 0) {

						resultMessage = "Please fill your password!";
					} else if (vigilManagerWebServiceURL.trim().length() == 0) {

						resultMessage = "Please scan QR code containing Pelnerel Assessment configuration!";
					} else {
						resultMessage = "Please enter your credentials!";
					}

				}
			} catch (UnknownHostException e) {
				errorMessage = "Unable to connect Pelnerel Manager. Please check your internet connection!!";
				exception = e;
			} catch (SocketTimeoutException e) {
				errorMessage = "Unable to connect Pelnerel Manager. Please check your internet connection!!";
				exception = e;
			} catch (IOException e) {
				errorMessage = "Unable to connect Pelnerel Manager. Please try again later!!";
				FirebasePostException.postException(e);
				exception = e;
			} catch (XmlPullParserException e) {
				errorMessage = "Parsing Exception. Please try again later!!";
				FirebasePostException.postException(e);
				exception = e;
			} catch (NullResponseException e) {
				errorMessage = "Null Response from Server. Please try again later!!";
				FirebasePostException.postException(e);
				exception = e;
			}
			// On an exception, resultMessage may still be null,
			// and onPostExecute then shows errorMessage instead of the result text.
			return resultMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println(">>>>>>>><<<<<<<<<<< "+prefs.getString("ProxyUsername","No userName"));
			progressBar.setVisibility(View.GONE);
			resultView.setVisibility(View.VISIBLE);
			Editor editor = prefs.edit();

			// Matching is case-insensitive. A null result, left by an exception, matches neither
			// literal and falls through to the last branch.
			if ("true".equalsIgnoreCase(result)) {
				System.out.println("APP AVAILABLE >>>>>>>>> "+updateAvailable);
				// When an update is found, the success text is not set. The static flag on
				// MainActivity is left for that activity to act on.
				if (updateAvailable) {
					MainActivity.updateAvailable = true;
				} else {
					resultView.setText("You are logged in successfully!");
					resultView.setTextColor(Color.GREEN);
				}
				PreferenceConnector.writeString(context, "logged_in",
						loggedInUser);
				// Uses a 12-hour clock with an AM/PM marker in the default locale, e.g.
				// "2020-01-05 03:07:09 PM".
				DateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss a");
				loginTime = dateFormat.format(new Date());
				PreferenceConnector.writeString(context, "login_time",
						loginTime);
				Log.e("login start time",
						PreferenceConnector.readString(context, "login_time",
								""));
				// These keys mirror the PreferenceConnector writes above under different names.
				// apply() saves them asynchronously.
				editor.putString("vigilManagerLogin", result);
				editor.putString("user_logged_in", loggedInUser);
				editor.putString("user_logged_in_id",prefs.getString("ProxyUsername",""));
				editor.putString("Login_Time", loginTime);
				editor.apply();

				// Starts the sync chain only after a successful login. VehicleSyncTask runs only
				// if this user sync finishes without an exception.
				new UserSyncTask().execute();

			}

			else if ("false".equalsIgnoreCase(result)) {
				editor.putString("vigilManagerLogin", result);
				editor.apply();

				resultView.setText("Credentials are not valid. Please try again!");
				resultView.setTextColor(Color.RED);
			} else {
				// An empty login value marks the test as neither passed nor rejected, e.g. after a
				// missing-credential prompt.
				editor.putString("vigilManagerLogin", "");
				editor.apply();

				resultView.setText(result);
				resultView.setTextColor(Color.RED);
			}

			// An exception takes priority: the result text is hidden and the connection error is
			// shown in its place.
			if (exception != null) {
				exception.getMessage();
				resultView.setVisibility(View.GONE);
				errorView.setText(errorMessage);
				errorView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Always returns "true"; the outcome is decided in onPostExecute by whether exception was set.
	 */
	private class UserSyncTask extends AsyncTask<Void, Void, String> {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Exception exception = null;
		String errorMessage;

		@Override
		protected String doInBackground(Void... voids) {

			try {
				ArrayList<PersonDetails> details;
				details = VigilManagerWebServicesHelper.getLimitedUserDetails(prefs.getString(
						"vigilManagerWebServiceURL", context
						.getString(R.string.vigilManagerWebServiceURL)), prefs.getString(
								"vigilManagerWebServiceUsername",context
										.getString(R.string.vigilManagerWebServiceUsername)), prefs.getString("vigilManagerWebServicePassword",
						context.getString(R.string.vigilManagerWebServicePassword)), prefs.getString("ProxyUsername","")
						, context, databaseHelper);
				// The table is dropped after the fetch, so a failed fetch keeps the previous rows.
				databaseHelper.deleteTable("UserDetails");
				databaseHelper.createTable("UserDetails");
				// Each person is wrapped in a single-element list, so addUserDetail is called once
				// per row.
				for (int i = 0; i < details.size(); i++) {
					ArrayList<PersonDetails> arrayList = new ArrayList<PersonDetails>();
					arrayList.add(details.get(i));
					databaseHelper.addUserDetail(arrayList);
				}
				// Reached only after the fetch and table rebuild succeed, so the stored site URL
				// records the last successful user sync.
				PreferenceConnector.writeString(context,"old_companyName",prefs.getString("vigilManagerWebSiteURL",
						context.getString(R.string.vigilManagerWebSiteURL)));
			} catch (UnknownHostException e) {
				errorMessage = "Unable to connect Pelnerel Manager. Please check your internet connection!!";
				exception = e;
			} catch (SocketTimeoutException e) {
				errorMessage = "Unable to connect Pelnerel Manager. Please check your internet connection!!";
				exception = e;
			} catch (IOException e) {
				errorMessage = "Unable to connect Pelnerel Manager. Please try again later!!";
				FirebasePostException.postException(e);
				exception = e;
			} catch (XmlPullParserException e) {
				errorMessage = "Parsing Exception. Please try again later!!";
				FirebasePostException.postException(e);
				exception = e;
			} catch (NullResponseException e) {
				errorMessage = "Null Response from Server. Please try again later!!";
				FirebasePostException.postException(e);
				exception = e;
			}
			return "true";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (exception == null) {
				// The vehicle sync depends on the user sync having finished first. On failure the
				// chain stops and only a toast is shown.
				new VehicleSyncTask().execute();
			} else {
				Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
			}

		}
	}

	private class VehicleSyncTask extends AsyncTask<Void, Void, String> {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Exception exception = null;
		String errorMessage;

		@Override
		protected String doInBackground(Void... voids) {

			try {

				ArrayList<PersonDetails> details = VigilManagerWebServicesHelper.getVehicleDetails(prefs.getString(
						"vigilManagerWebServiceURL", context
						.getString(R.string.vigilManagerWebServiceURL)), prefs.getString(
								"vigilManagerWebServiceUsername",context
										.getString(R.string.vigilManagerWebServiceUsername)), prefs.getString("vigilManagerWebServicePassword",
						context.getString(R.string.vigilManagerWebServicePassword)));
				// As with the user table, the drop happens after the fetch returns, so a fetch
				// failure leaves the old vehicle rows in place.
				databaseHelper.deleteTable(
						"VehicleDetails");
				databaseHelper.createTable(
						"VehicleDetails");
				for (int i = 0; i < details.size(); i++) {
					ArrayList<PersonDetails> arrayList = new ArrayList<PersonDetails>();
					arrayList.add(details.get(i));

					databaseHelper.addVehicleDetail(arrayList);
					// Written once per vehicle row, so an empty vehicle list leaves
					// old_companyName as the user sync set it.
					PreferenceConnector.writeString(context,"old_companyName",prefs.getString("vigilManagerWebSiteURL",
							context.getString(R.string.vigilManagerWebSiteURL)));
				}

			} catch (UnknownHostException e) {
				errorMessage = "Unable to connect Pelnerel Manager. Please check your internet connection!!";
				exception = e;
			} catch (SocketTimeoutException e) {
				errorMessage = "Unable to connect Pelnerel Manager. Please check your internet connection!!";
				exception = e;
			} catch (IOException e) {
				errorMessage = "Unable to connect Pelnerel Manager. Please try again later!!";
				FirebasePostException.postException(e);
				exception = e;
			} catch (XmlPullParserException e) {
				errorMessage = "Parsing Exception. Please try again later!!";
				FirebasePostException.postException(e);
				exception = e;
			} catch (NullResponseException e) {
				errorMessage = "Null Response from Server. Please try again later!!";
				FirebasePostException.postException(e);
				exception = e;
			}
			return "true";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The last step of the chain. Success shows nothing; only a failure shows a toast.
			if (exception != null) {
				Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
			}

		}
	}
}
