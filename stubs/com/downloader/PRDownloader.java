// Stand-in for the PRDownloader library (not served by any registry here), written for this
// project from its callers: the app initializes it once at start; downloads keep the context.
// download(url, dirPath, fileName) gives a request that fetches the URL over HttpURLConnection on
// a background thread into dirPath/fileName and calls its listeners on the main thread.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {
    static Context context;

    public static void initialize(Context context) {
        PRDownloader.context = context.getApplicationContext();
    }

    /** A request for the file at url, to be saved as fileName in the folder dirPath. */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
