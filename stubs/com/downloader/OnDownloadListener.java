// Stand-in for PRDownloader's OnDownloadListener (PRDownloader is not served by any registry
// here), written for this project from its callers: how a download ended, on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
