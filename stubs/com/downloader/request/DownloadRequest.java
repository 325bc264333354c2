// Stand-in for PRDownloader's DownloadRequest (PRDownloader is not served by any registry here),
// written for this project from its callers: the listeners are set, then start(...) downloads the
// URL with a GET over HttpURLConnection on a background thread, following up to five redirects
// (also from http to https), into "<fileName>.temp" in dirPath (made if missing), which is renamed
// to fileName when the body is complete. Every listener is called on the main thread: start, then
// progress after each chunk written, then either complete or error (an HTTP status other than 2xx,
// or an I/O failure; the partial file is deleted). Nothing here pauses or cancels a download (the
// callers never ask to), so the pause and cancel listeners are accepted but never called.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadRequest {
    private static final int TIMEOUT_MILLIS = 20000;
    private static final int MAX_REDIRECTS = 5;
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PRDownloader");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    /** Accepted for the caller's chain; nothing here pauses a download. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /** Accepted for the caller's chain; nothing here cancels a download. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Starts the download on a background thread; the listener hears how it ends. */
    public void start(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        WORKERS.execute(this::run);
    }

    private void run() {
        if (onStartOrResumeListener != null) {
            mainHandler.post(onStartOrResumeListener::onStartOrResume);
        }
        File directory = new File(dirPath);
        File file = new File(directory, fileName);
        File tempFile = new File(directory, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            URL location = new URL(url);
            int redirects = 0;
            while (true) {
                connection = (HttpURLConnection) location.openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setInstanceFollowRedirects(false);
                int status = connection.getResponseCode();
                String redirect = connection.getHeaderField("Location");
                if (status >= 300 && status < 400 && redirect != null && redirects < MAX_REDIRECTS) {
                    redirects++;
                    location = new URL(location, redirect);
                    connection.disconnect();
                    continue;
                }
                if (status < 200 || status >= 300) {
                    Error error = new Error("Server error " + status + " " + connection.getResponseMessage()
                            + " for " + location);
                    mainHandler.post(() -> onDownloadListener.onError(error));
                    return;
                }
                break;
            }

            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot make the folder " + directory);
            }
            long totalBytes = connection.getContentLength();
            long currentBytes = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    currentBytes += count;
                    if (onProgressListener != null) {
                        Progress progress = new Progress(currentBytes, totalBytes);
                        mainHandler.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (file.exists() && !file.delete()) {
                throw new IOException("Cannot replace " + file);
            }
            if (!tempFile.renameTo(file)) {
                throw new IOException("Cannot rename " + tempFile + " to " + file);
            }
            mainHandler.post(onDownloadListener::onDownloadComplete);
        } catch (IOException e) {
            tempFile.delete();
            Error error = new Error("Connection error: " + e);
            mainHandler.post(() -> onDownloadListener.onError(error));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
