// Stand-in for the PRDownloader library (not served by any registry here), written for this
// project from its callers: the app initializes it once at start; downloads keep the context.
package com.downloader;

import android.content.Context;

public class PRDownloader {
    static Context context;

    public static void initialize(Context context) {
        PRDownloader.context = context.getApplicationContext();
    }
}
