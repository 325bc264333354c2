// Stand-in for PRDownloader's OnProgressListener (PRDownloader is not served by any registry
// here), written for this project from its callers: called on the main thread after each chunk
// of the download is written.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
