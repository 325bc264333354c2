// Stand-in for the Google Places SDK (not served by any registry here), written for this project
// from its one caller, EventLoggerMapActivity: the autocomplete screen. Its search field asks the
// Places text search (Google's address, or the app's setting mapsApiDomain, as the bus stop search
// has it) for the places matching what is typed and lists them; the one tapped is returned with
// RESULT_OK, a failed search with RESULT_ERROR and its status, back with RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutocompleteActivity extends Activity {
    /** Result code for a failed search; distinct from RESULT_OK and RESULT_CANCELED. */
    public static final int RESULT_ERROR = RESULT_FIRST_USER;

    private final ExecutorService search = Executors.newSingleThreadExecutor();
    private final List<JSONObject> places = new ArrayList<>();
    private ArrayAdapter<String> names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(this);
        query.setHint("Search");
        ListView list = new ListView(this);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(names);
        list.setOnItemClickListener((parent, view, position, id) -> pick(places.get(position)));
        layout.addView(query);
        layout.addView(list);
        setContentView(layout);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                if (text.toString().trim().length() > 0) {
                    find(text.toString().trim());
                }
            }
        });
    }

    /** Asks the text search on a background thread and lists its places on the main thread. */
    private void find(String text) {
        String domain = PreferenceManager.getDefaultSharedPreferences(this).getString("mapsApiDomain", "https://maps.googleapis.com/");
        Handler main = new Handler(Looper.getMainLooper());
        search.execute(() -> {
            try (InputStream in = new URL(domain + "maps/api/place/textsearch/json?query="
                    + URLEncoder.encode(text, "UTF-8")).openStream()) {
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                JSONArray results = answer.optJSONArray("results");
                main.post(() -> {
                    places.clear();
                    names.clear();
                    for (int i = 0; results != null && i < results.length(); i++) {
                        places.add(results.optJSONObject(i));
                        names.add(results.optJSONObject(i).optString("formatted_address"));
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.NETWORK_ERROR, e.toString())));
                    finish();
                });
            }
        });
    }

    private void pick(JSONObject place) {
        JSONObject location = place.optJSONObject("geometry").optJSONObject("location");
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_ADDRESS, place.optString("formatted_address"))
                .putExtra(Autocomplete.EXTRA_LAT, location.optDouble("lat")).putExtra(Autocomplete.EXTRA_LNG, location.optDouble("lng")));
        finish();
    }

    @Override
    protected void onDestroy() {
        search.shutdown();
        super.onDestroy();
    }
}
