// Stand-in for PRDownloader's OnStartOrResumeListener (PRDownloader is not served by any registry
// here), written for this project from its callers: called on the main thread when the download
// starts.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
