// Stand-in for PRDownloader's OnPauseListener (PRDownloader is not served by any registry here),
// written for this project from its callers: the type setOnPauseListener takes. Nothing in the
// stand-in pauses a download, so it is never called.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
