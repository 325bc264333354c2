// Stand-in for PRDownloader's OnCancelListener (PRDownloader is not served by any registry here),
// written for this project from its callers: the type setOnCancelListener takes. Nothing in the
// stand-in cancels a download, so it is never called.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
