/*
 * When the stored login flag is set, this screen fetches category and status lists from the event
 * log service, then fetches the logger tabs and builds one EventLoggerFragment page per tab.
 * Control runs from onCreate through the GetMasterData request to loadTabs and then setupTabs. An
 * auth failure instead calls loginAndRefreshToken, which stores a fresh bearer token and asks the
 * user to refresh; the Refresh item restarts the activity so the requests run again. Lookup lists,
 * matrix data and the pending attachment view sit in static fields, so they outlive any one
 * instance. Camera and file-chooser results come back through onActivityResult, which forwards
 * them to the fragment on the current page.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.EventLogger.model.Category;
import com.pelnerel.trackitassessment.EventLogger.model.GetTabsResponse;
import com.pelnerel.trackitassessment.EventLogger.model.LoggerTab;
import com.pelnerel.trackitassessment.EventLogger.model.Status;
import com.pelnerel.trackitassessment.EventLogger.model.TabField;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.tasklist.MatrixColumnData;
import com.pelnerel.trackitassessment.tasklist.MatrixRowData;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsLoggerActivity extends AppCompatActivity implements EventLoggerFragment.OnFragmentInteractionListener,AddEventFragment.EventAddedListener {
    /**
     * Set only by setupTabs and null until tabs load, which the Add Event branch checks; page
     * index i always matches element i.
     */
    static ArrayList<LoggerTab> loggerTabs;
    /**
     * Cleared and refilled on each successful master-data response; being static, they keep the
     * previous contents when a request fails.
     */
    static ArrayList<Category> categories = new ArrayList<>();
    static ArrayList<Status> statuses = new ArrayList<>();
    /**
     * The view passed to the latest showAttachmentDialog call; its TabField tag receives the
     * captured photo path.
     */
    public static TextView pendingTextView;
    public static List<String> userNames = new ArrayList<>();
    public static List<String> columnNames = new ArrayList<>();
    public static List<String> cellNames = new ArrayList<>();
    public static List<String> vehicleNames = new ArrayList<>();
    public static List<String> routeNames = new ArrayList<>();
    /**
     * Reloaded from the database at the end of every onCreate, whether or not the user is logged
     * in.
     */
    public static ArrayList<MatrixRowData> rowData = new ArrayList<>();
    public static ArrayList<MatrixColumnData> columnData = new ArrayList<>();
    public static HashMap<String, MatrixCellData> matrixCellMap = new HashMap<>();
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private GetTabsResponse tabsResponse;
    private TextView noDataView;
    private ProgressDialog pd;
    private SharedPreferences preferences;
    /**
     * Double-back-to-exit flag; onBackPressed sets it and a delayed task clears it after 3
     * seconds.
     */
    private boolean backPressedOnce = false;
    /**
     * Written when Take Photo is chosen, together with attachmentUri, the URI handed to the camera
     * for the same file.
     */
    File attachmentFile = null;
    private Uri attachmentUri;
    /**
     * Null until setupTabs runs, so onEventAdded depends on the tabs having loaded.
     */
    TabPagerAdapter pagerAdapter;

    /**
     * The name prefix is "JPEG_", then the current time as yyyyMMdd_HHmmss, then "_".
     * createTempFile appends a unique part and ".jpg", so two photos taken in the same second
     * still get distinct files.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The mkdirs result is not checked; if the folder can't be made, createTempFile throws
        // IOException, and the Take Photo handler turns that into a toast.
        File directory = new File(CommonFunctions.StoragePath.MAIN_PATH +"PelnerelAssessment/Attachments/");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File image = File.createTempFile(imageFileName, ".jpg", directory);
        String mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private static DatabaseHelper getDatabaseHelper(){
        return DatabaseManager.getInstance().getHelper();
    }

    private Intent createFileChooserIntent() {
        String[] mimetypes = {"image/*", "application/pdf", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/msword"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        return intent;
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * Fragments are added in server order, with each tab's name as the page title; onEventAdded
     * later finds a page by that title.
     */
    private void setupTabs(ViewPager viewPager, ArrayList<LoggerTab> tabs) {
        loggerTabs = tabs;
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < tabs.size(); i++) {
            pagerAdapter.addFragment(EventLoggerFragment.newInstance(tabs.get(i), ""), tabs.get(i).getName());
        }
        viewPager.setAdapter(pagerAdapter);
        int dividerSize = 2;
        // getChildAt returns null for indexes past the last child, and null fails the instanceof
        // check, so only existing LinearLayout children get dividers.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            if (tab instanceof LinearLayout) {
                LinearLayout root = (LinearLayout) tab;
                root.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(getResources().getColor(R.color.black50));
                // The divider is 2 pixels wide, in the theme's black50 colour, with 10 pixels of
                // padding at its ends, drawn only between tabs.
                drawable.setSize(dividerSize, 1);
                root.setDividerPadding(10);
                root.setDividerDrawable(drawable);
            }
        }
    }

    /**
     * The dialog is created lazily and reused, so a later show call only swaps the message. It
     * can't be cancelled by back or an outside touch, so it stays up until a response handler
     * dismisses it.
     */
    private void showProgress(boolean show, String message) {
        if (pd == null) {
            pd = new MaterialProgressDialog(this);
        }
        if (show) {
            pd.setMessage(message);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        } else {
            pd.dismiss();
        }
    }

    /**
     * Called from the master-data response handler, not directly from onCreate, so the category
     * and status lists are filled before the tab fragments are built.
     */
    void loadTabs() {
        showProgress(true, "Creating Logsheet...");
        // The showActiveOnly flag travels in the URL query string; the body is null.
        JsonObjectRequest tabsRequest = new JsonObjectRequest(Request.Method.GET, Utilities.EventLogDomain + "v1/EventLogger/GetAllTabsWithPermissions?showActiveOnly=true", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The pager is made visible before the response type is checked, so it
                            // shows even when no tabs are set up.
                            viewPager.setVisibility(View.VISIBLE);
                            int responseType= response.getInt("responseType");
                            // Only responseType 0 (SUCCESS) is parsed; any other value skips
                            // straight to the final dismiss and leaves the pager empty.
                            if(responseType==ResponseType.SUCCESS.getValue()){
                                Log.e("String Response : ", response.toString());
                                Gson gson = new Gson();
                                // Gson maps the whole response onto GetTabsResponse; its data list
                                // supplies the tabs.
                                tabsResponse = gson.fromJson(response.toString(), GetTabsResponse.class);
                                System.out.println(tabsResponse.toString());
                                // An empty tab list shows the noData string instead of creating
                                // pages.
                                if (!tabsResponse.getData().isEmpty()) {
                                    setupTabs(viewPager, tabsResponse.getData());
                                } else {
                                    noDataView.setText(getString(R.string.noData));
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                                showProgress(false, "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after every outcome, including a JSONException from a missing
                        // responseType key, so the dialog never stays up after a response.
                        showProgress(false, "");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text is only logged and shown; unlike the master-data request, no
                // token refresh is tried here.
                Log.e("Error Response : ", error.toString());
                Toast.makeText(EventsLoggerActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                showProgress(false, "");
                // The text isn't set here, so the view shows whatever text it already has.
                noDataView.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", preferences.getString("LoggerAuthToken", ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("showActiveOnly", "true");
                return params;
            }
        };
        // Volley's DefaultRetryPolicy grows the timeout by timeout × multiplier on each retry.
        // With 5000 ms, one retry and a multiplier of 1.0, the first attempt waits 5 s and the
        // retry 10 s.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        tabsRequest.setRetryPolicy(policy);
        VolleyRequestManager.getInstance(this).addToRequestQueue(tabsRequest);
    }

    /**
     * Returns the second-to-last "/" segment of the stored site URL, in upper case.
     */
    public String getSiteCode() {
        String siteCode = "";
        String website = preferences.getString("vigilManagerWebSiteURL", getString(R.string.vigilManagerWebSiteURL));
        // For "x/site/page" the segments are x, site and page, so the result is "SITE".
        // String.split drops trailing empty strings, so a trailing slash moves the pick one
        // segment left.
        String[] urlSeparated = website.split("/");
        // A URL with no "/" gives one segment, and index -1 then throws
        // ArrayIndexOutOfBoundsException.
        siteCode = urlSeparated[urlSeparated.length - 2].toUpperCase();
        return siteCode;
    }

    /**
     * Logs in again with the company, user ID and password stored in preferences, and saves the
     * returned token. It doesn't repeat the failed request itself; the user is asked to use
     * Refresh, which restarts the activity with the new token.
     */
    public void loginAndRefreshToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Company", preferences.getString("Company", "").trim());
            jsonObject.put("Pno", preferences.getString(getResources().getString(R.string.loggedInUserID), "").trim());
            jsonObject.put("Password", preferences.getString("userPass", "").trim());
            // The stored password is sent as is, with IsMD5Password false telling the server it is
            // not hashed.
            jsonObject.put("IsMD5Password", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST, Utilities.EventLogDomain + "v1/Account/Login",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The token is saved only when non-empty; getJSONObject and getString throw
                    // JSONException if "data" or "token" is missing, and that is caught below.
                    if (!response.getJSONObject("data").getString("token").isEmpty()) {
                        // The "bearer " prefix is stored with the token, so every getHeaders
                        // override can send the saved string unchanged.
                        preferences.edit().putString("LoggerAuthToken", "bearer " + response.getJSONObject("data").getString("token")).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismisses the "Fetching Authentication Token..." dialog shown by the master-data
                // error handler.
                showProgress(false, "");
                Toast.makeText(EventsLoggerActivity.this, "Please Refresh to get data...", Toast.LENGTH_LONG).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("String Response : ", error.toString());
                showProgress(false, "");
            }
        }) {
            @Override
            public Map getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                // This header still carries the old token, or an empty string, since the new one
                // only arrives in the response.
                params.put("Authorization", preferences.getString("LoggerAuthToken", ""));
                return params;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        loginRequest.setRetryPolicy(policy);
        VolleyRequestManager.getInstance(this).addToRequestQueue(loginRequest);
    }

    /**
     * Each option is matched by its label string, so renaming an item means updating its equals
     * check too. Results come back with request code 1452 for the camera and 1453 for the chooser.
     */
    public void showAttachmentDialog(final AppCompatActivity activity, final TextView textView) {
        final CharSequence[] items = {"Take Photo", "Select a file (Image, Doc, Pdf)", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Kept in a static field so the view is still reachable after the camera or chooser
        // returns.
        pendingTextView = textView;
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The file is created first; if that fails, a toast is shown and no camera intent
                // starts.
                if (items[item].equals("Take Photo")) {
                    try {
                        attachmentFile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(EventsLoggerActivity.this, "Unable to create image file", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        attachmentUri = FileProvider.getUriForFile(EventsLoggerActivity.this, "com.pelnerel.trackitassessment.provider", attachmentFile);
                    } else {
                        attachmentUri = Uri.fromFile(attachmentFile);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,attachmentUri);
                    startActivityForResult(intent, 1452);
                    // The last "/" segment of the URI, the generated file name, is shown in the
                    // text view.
                    String attName = attachmentUri.toString();
                    String fileNames[] = attName.split("/");
                    attName = fileNames[fileNames.length - 1];
                    textView.setText(attName);
                    // The view's tag must be a TabField, or this cast throws. The field's value is
                    // set to the local file path as soon as the camera launches, not when it
                    // returns.
                    TabField currentField = (TabField) textView.getTag();
                    currentField.setValue(attachmentFile.getPath());
                    textView.setTag(currentField);
                    pendingTextView.setTag(currentField);
                } else if (items[item].equals("Select a file (Image, Doc, Pdf)")) {
                    // For the chooser, the view and field aren't changed here; the picked file
                    // arrives only through onActivityResult.
                    Intent chooseFile = createFileChooserIntent();
                    Intent intent = Intent.createChooser(chooseFile, "ChooseFile");
                    startActivityForResult(intent, 1453);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Only a fragment whose tag ends in the current page position gets the result.
     * FragmentPagerAdapter tags its pages "android:switcher:<viewId>:<position>", so part 3 after
     * splitting on ":" is the position.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forward the result to the fragment of the currently shown page
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                if (getSupportFragmentManager().getFragments().get(i) instanceof EventLoggerFragment) {
                    // The first matching fragment in manager order gets the result, and the break
                    // stops any second delivery.
                    if (viewPager.getCurrentItem() == Integer.parseInt(getSupportFragmentManager().getFragments().get(i).getTag().split(":")[3])) {
                        getSupportFragmentManager().getFragments().get(i).onActivityResult(requestCode, resultCode, data);
                        break;
                    }
                } else if (getSupportFragmentManager().getFragments().get(i) instanceof AddEventFragment) {
                    if (viewPager.getCurrentItem() == Integer.parseInt(getSupportFragmentManager().getFragments().get(i).getTag().split(":")[3])) {
                        getSupportFragmentManager().getFragments().get(i).onActivityResult(requestCode, resultCode, data);
                        break;
                    }
                }
            }


        } catch (Exception e) {
            // Any exception is caught here, such as a tag with fewer than four parts, a null tag
            // or a bad number, and it ends forwarding for that result.
            e.printStackTrace();
        }
    }

    /**
     * A second press within 3 seconds of the first exits. The reset is posted to the main looper,
     * so it runs on the UI thread after the delay.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(this, "Click BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> resetBackPressed(), 3000);
    }

    /**
     * The requests and views are set up only when logged in; the not-logged-in layout creates no
     * pager or tab views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Any stored value other than "false", in any case, counts as logged in.
        // onPrepareOptionsMenu instead requires "true", so for example "yes" loads data but hides
        // Refresh.
        boolean isLoggedIn = !preferences.getString("vigilManagerLogin", "false").equalsIgnoreCase("false");
        if (!isLoggedIn) {
            setContentView(R.layout.history_not_login);
        } else {
            setContentView(R.layout.activity_events_logger);
            viewPager = (CustomViewPager) findViewById(R.id.viewpager);
            noDataView = (TextView) findViewById(R.id.tv_noDataMsg);
            tabLayout = (TabLayout) findViewById(R.id.tablayout);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setPagingEnabled(false);
            pd = new MaterialProgressDialog(this);
            // The dialog stays up through the chained master-data and tabs requests; loadTabs only
            // changes its message.
            showProgress(true, "Fetching data...");
            JsonObjectRequest masterDataRequest = new JsonObjectRequest(Request.Method.GET, Utilities.EventLogDomain + "v1/EventLogger/GetMasterData", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                int responseType= response.getInt("responseType");
                                // Any non-success response type leaves the lists as they were and
                                // still goes on to loadTabs.
                                if(responseType==ResponseType.SUCCESS.getValue()){
                                    Log.e("String Response : ", response.toString());
                                    JSONObject dataObject = response.getJSONObject("data");
                                    JSONArray categoryArray = dataObject.getJSONArray("category");
                                    JSONArray statusArray = dataObject.getJSONArray("status");
                                    // Both lists are cleared before parsing, so a repeated
                                    // response replaces entries instead of adding duplicates.
                                    categories.clear();
                                    statuses.clear();
                                    // Every entry needs id, name and active keys. A missing key
                                    // throws JSONException, which leaves the lists partly filled,
                                    // skips loadTabs and shows the error toast.
                                    for (int j = 0; j < categoryArray.length(); j++) {
                                        Category category = new Category();
                                        category.setId(categoryArray.getJSONObject(j).getString("id"));
                                        category.setName(categoryArray.getJSONObject(j).getString("name"));
                                        category.setActive(categoryArray.getJSONObject(j).getBoolean("active"));
                                        categories.add(category);
                                    }
                                    for (int j = 0; j < statusArray.length(); j++) {
                                        Status status = new Status();
                                        status.setId(statusArray.getJSONObject(j).getString("id"));
                                        status.setName(statusArray.getJSONObject(j).getString("name"));
                                        status.setActive(statusArray.getJSONObject(j).getBoolean("active"));
                                        statuses.add(status);
                                    }
                                }
                                loadTabs();
                            } catch (JSONException e) {
                                // The tab request is never sent on this path, so the dialog is
                                // dismissed here.
                                e.printStackTrace();
                                showProgress(false, "");
                                Toast.makeText(EventsLoggerActivity.this, "Some error occurred, please try again", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String mesg = error.toString();
                    Log.e("Error> GetMasterData): ", mesg);
                    // The failure type is found by its class name in the error text; Volley raises
                    // AuthFailureError for 401 and 403 replies. A token refresh is tried only in
                    // that case.
                    if (error.toString().contains("AuthFailureError")) {
                        showProgress(true, "Fetching Authentication Token...");
                        loginAndRefreshToken();
                    } else {
                        showProgress(false, "");
                        Toast.makeText(EventsLoggerActivity.this, "Some error occurred, please try again", Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                public Map getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json");
                    params.put("Authorization", preferences.getString("LoggerAuthToken", ""));
                    return params;
                }
            };
            int socketTimeout = 5000;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            masterDataRequest.setRetryPolicy(policy);
            VolleyRequestManager.getInstance(this).addToRequestQueue(masterDataRequest);
        }

        // These three reads run in both branches, on the main thread, and replace the static
        // matrix collections each time the activity is created.
        rowData = getDatabaseHelper().getRowDataFromDB();
        columnData = getDatabaseHelper().getColumnDataFromDB();
        matrixCellMap = getDatabaseHelper().getMatrixMappedData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.event_logger_menu, menu);
        return true;
    }

    /**
     * Items are matched by title text, not ID. Returning false lets normal menu processing
     * continue.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh starts a fresh instance and finishes this one, so onCreate runs the master-data
        // and tab requests again, now with any newly stored token.
        if (item.getTitle().equals("Refresh")) {
            if (preferences.getString("vigilManagerLogin", "false").equalsIgnoreCase("true")) {
                Intent myIntent = new Intent(EventsLoggerActivity.this, EventsLoggerActivity.class);
                EventsLoggerActivity.this.startActivity(myIntent);
                finish();
            }
        } else if (item.getTitle().equals("Add Event")) {
            // The current page index is used to index loggerTabs, which holds because setupTabs
            // adds pages in list order.
            if (loggerTabs != null && !loggerTabs.isEmpty()) {
                AddEventFragment.newInstance(loggerTabs.get(viewPager.getCurrentItem())).show(getSupportFragmentManager(), "");
            }
        }
        return false;
    }

    /**
     * Refresh is shown only when the login flag is exactly "true", ignoring case.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem refreshMenuIcon = menu.findItem(R.id.refresh_menu);
        refreshMenuIcon.setVisible(preferences.getString("vigilManagerLogin", "false").equalsIgnoreCase("true"));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * tabName must equal a page title; otherwise getFragmentByTitle returns null and the next
     * lines throw NullPointerException. The matching page is reset to page 1 and reloaded.
     */
    @Override
    public void onEventAdded(String tabName) {
        EventLoggerFragment fragment = (EventLoggerFragment)  pagerAdapter.getFragmentByTitle(tabName);
        fragment.currentPage = 1;
        fragment.loadEvents(1);
    }

    /**
     * An ArrayAdapter for string suggestions that matches case-insensitively anywhere inside each
     * item. For example, the constraint "bu" keeps "Bus 1" from the items "Bus 1" and "Van".
     */
    public static class FilterableArrayAdapter extends ArrayAdapter<String> {
        Context context;
        int layoutResourceId;
        List<String> items;
        List<String> allItems;

        public FilterableArrayAdapter(Context context, int layoutResourceId, List<String> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.items = items;
            // ArrayAdapter works on the list it is given, so clear and addAll in publishResults
            // change items as well. allItems is a separate copy, so the full set survives
            // filtering.
            allItems = new ArrayList<String>(items);
        }

        Filter filter = new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue.toString();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                if (constraint != null) {
                    List<String> filteredItems = new ArrayList<String>();
                    for (String item : allItems) {
                        // Both sides are lower-cased with the default locale before the substring
                        // check.
                        if (item.toLowerCase().contains(constraint.toString().toLowerCase()))
                            filteredItems.add(item);
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredItems;
                    filterResults.count = filteredItems.size();

                    return filterResults;
                } else {
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = new ArrayList<String>(allItems);
                    filterResults.count = allItems.size();
                    return filterResults;
                }
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // The results list always comes from performFiltering as an ArrayList, so this
                // cast holds.
                ArrayList<String> filteredValues = (ArrayList<String>) results.values;
                int count = results.count;
                clear();
                // With no matches the adapter is only cleared, leaving an empty list.
                if (count > 0) {
                    addAll(filteredValues);
                }
                notifyDataSetChanged();
            }
        };

        public Filter getFilter() {
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.logger_spinner_item, parent, false);
            }
            String item = items.get(position);
            if (item != null) {
                TextView textView = (TextView) row.findViewById(R.id.spin_priority);
                if (textView != null) {
                    textView.setText(item);
                }
            }
            return row;
        }
    }

    /**
     * A pager adapter built from fragments made up front, not on demand.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists, kept in step only by addFragment; index i in
         * one matches index i in the other.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Returns the fragment added with the given title, or null if there is none.
         */
        public Fragment getFragmentByTitle(String title){

            // A linear scan; with duplicate titles, the first added fragment is returned.
            for (int i= 0; i<titles.size();i++){

                if (titles.get(i).equals(title)){
                    return fragments.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Maps the server's integer responseType to names; only SUCCESS (0) is compared against in
     * this class.
     */
    public enum ResponseType {
        SUCCESS("success", 0),
        FAIL("fail", 1),
        ERROR("error", 2);
        final String key;
        final Integer value;

        ResponseType(String key, Integer value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Integer getValue() {
            return value;
        }
    }
}
