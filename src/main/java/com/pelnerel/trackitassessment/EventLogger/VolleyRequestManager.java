/*
 * Holds one Volley request queue for the whole process: getInstance creates the single manager on
 * the first call, and addToRequestQueue hands each request to that queue.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyRequestManager {
    public static VolleyRequestManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;

    private VolleyRequestManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so two threads cannot both create a manager; contexts passed after the first
     * call are ignored.
     */
    public synchronized static VolleyRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequestManager(context);
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built lazily from the application context rather than the one passed in, so the
            // queue does not hold on to an activity.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
