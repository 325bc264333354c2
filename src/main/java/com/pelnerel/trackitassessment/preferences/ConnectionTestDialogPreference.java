package com.pelnerel.trackitassessment.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.NtlmSchemeFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultTargetAuthenticationHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Connection Test Dialog Preference
 *
 * A preference that uses a progress spinner, attempts a connection across the network to the configured web service URL
 * (or a default URL) then returns a successful or failed connection test message.  Proxy authentication credentials are loaded
 * from preferences.
 */
public class ConnectionTestDialogPreference extends DialogPreference {
	private TextView resultView;
    private TextView errorMessageView;
	private ProgressBar progressBar;
	/**
	 * Kept so the background task can read the default shared preferences.
	 */
	private final Context context;
	/**
	 * Constructor
	 *
	 * Takes in the context and attributes and passes them to the parent constructor.  Also sets the layout for the dialog
	 * along with the title and button text.
	 *
	 * @param context - Application context
	 * @param attrs - Dialog attributes
	 */
	public ConnectionTestDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Set dialog tilte and button text
		setDialogLayoutResource(R.layout.connection_test_dialog_preference);
		setDialogTitle("Testing Connection...");
        setNegativeButtonText("");
	}

	/**
	 * This constructor stores the context only; no dialog layout, title or button text is set
	 * here.
	 */
	public ConnectionTestDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * onBind overriden method
	 *
	 * Initialize this after the view is shown.
	 *
	 * @param view - Dialog view being displayed
	 */
	@Override
	protected void onBindDialogView(View view) {
		// Link to and initialize progress spinner
		super.onBindDialogView(view);
		// Views are bound before the task starts because onPostExecute writes to them.
		progressBar = (ProgressBar) view.findViewById(R.id.progressBarTesting);
		resultView = (TextView) view.findViewById(R.id.textViewResult);
        errorMessageView = (TextView) view.findViewById(R.id.textViewErrorMessage);

		// Start the background processing task to perform the connection test
		ConnectionTestTask connectionTest = new ConnectionTestTask();
		// An AsyncTask instance can run only once, so every bind of the dialog runs a fresh test.
		connectionTest.execute();
	}

	/**
	 * ConnectionTestTask class
	 *
	 * The background processing task the performs the connection test and updates the dialog when it is completed.
	 */
	private class ConnectionTestTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Preferences are read when the task is constructed, on the UI thread.
		 */
		private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        private Exception exception = null;
        /**
         * Stays -1 unless a response arrives; it is shown only on success.
         */
        private long latency = -1;

		@Override
		protected void onPreExecute() {
		}

		/**
		 * runConnectionTest
		 *
		 * Send a request using the proxy credentials from preferences and report success or failure.
		 *
		 * @param params - Connection test parameters, which are mostly null
		 * @return Boolean indication of success or failure of the connection test
		 */
        protected Boolean runConnectionTest(Void... params) {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {

                // Check if proxy configured and use authentication if required
                if (preferences.getBoolean("connectionProxyRequiresAuth", false) == true) {
                    // NTLM credentials apply to any proxy host and realm (AuthScope.ANY); a
                    // challenge from the target host is not answered with them. The
                    // workstation name is left empty.
                    httpClient.getAuthSchemes().register("NTLM", new NtlmSchemeFactory());
                    httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY,
                            new NTCredentials(preferences.getString("connectionProxyUsername", ""),
                                    preferences.getString("connectionProxyPassword", ""),
                                    "", preferences.getString("connectionProxyDomain", "")));
                    httpClient.setTargetAuthenticationHandler(new DefaultTargetAuthenticationHandler() {
                        @Override
                        public boolean isAuthenticationRequested(HttpResponse response, HttpContext context) {
                            return false;
                        }
                    });
                }
                httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
                    @Override
                    public void process(final HttpRequest request,
                                        final HttpContext context) {
                        String headers = "";
                        for (Header header: request.getAllHeaders()) {
                            headers += header.toString() + ", ";
                        }
                    }
                });
                httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
                    @Override
                    public void process(final HttpResponse response,
                                        final HttpContext context) {
                        String headers = "";
                        for (Header header: response.getAllHeaders()) {
                            headers += header.toString() + ", ";
                        }
                    }
                });

				HttpGet getRequest = new HttpGet();

                String managerUrl = preferences.getString("vigilManagerWebServiceURL", "");
                // With no URL configured, the test only checks general internet reachability.
                if (managerUrl.equals("")) {
                    managerUrl = "https://google.com";
                }
				// A malformed URL throws URISyntaxException, which is reported as a failed test.
				getRequest.setURI(new URI(managerUrl));

                // Timing covers execute() only, up to the response headers, not the body read. For
                // example, a start of 1000 ms and an end of 1250 ms gives 250ms.
                long connectionLatencyRequestStart = System.currentTimeMillis();

				HttpResponse response = httpClient.execute(getRequest);
                
                latency = System.currentTimeMillis() - connectionLatencyRequestStart;

				// Read the data from the response
				if (response.getEntity() != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
					@SuppressWarnings("unused")
					String output = "", output2 = "";
					while ((output = br.readLine()) != null) {
						output2 += output;
					}
					br.close();
				}

				// Only exactly 200 passes; any other code, including 204, fails.
				if (response.getStatusLine().getStatusCode() != 200) {
                    // The status line becomes the error text shown to the user.
                    throw new IOException(response.getStatusLine().toString());
				}
			} catch (URISyntaxException e) {
                e.printStackTrace();
                exception = e;
			    return false;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
                exception = e;
                return false;
			} catch (IOException e) {
				e.printStackTrace();
                exception = e;
                return false;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			return true;
		}

		/**
		 * showResult
		 *
		 * When the connection test completes successfully or otherwise hides the progress bar and instead shows the
		 * results of the connection test.
		 *
		 * @param testPassed - Boolean indication of success or failure of the connection test
		 */
		protected void showResult(Boolean testPassed) {
			// Runs on the UI thread. Colours are opaque ARGB green and red.
			progressBar.setVisibility(View.GONE);
			resultView.setVisibility(View.VISIBLE);
			if (testPassed) {
				resultView.setText("Connection Successful");
				resultView.setTextColor(0xFF00FF00);
                errorMessageView.setText(String.valueOf(latency) + "ms connection latency");
                errorMessageView.setVisibility(View.VISIBLE);
			} else {
				resultView.setText("Connection Failed");
				resultView.setTextColor(0xFFFF0000);
                // If no exception was recorded, only "Connection Failed" is shown.
                if (exception != null) {
                    String errorMessage;
                    errorMessage = "Please ensure the webservice and proxy (if used) settings are correct.\n" + exception.getMessage();
                    errorMessageView.setText(errorMessage);
                    errorMessageView.setVisibility(View.VISIBLE);
                }
			}
		}

		/**
		 * doInBackground
		 *
		 * Call the runConnectionTest method
		 *
		 * @param params - Non-existent parameters (always empty) to be passed to the runConnectionTest method
		 * @return The result of the connection test
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a worker thread; it must not touch the views.
			return this.runConnectionTest(params);
		}

		/**
		 * onPostExecute
		 *
		 * Call the show results method
		 *
		 * @param testPassed - The results of the connection test
		 */
		@Override
		protected void onPostExecute(Boolean testPassed) {
			// Runs on the UI thread once the worker returns.
			this.showResult(testPassed);
		}
	}
}
