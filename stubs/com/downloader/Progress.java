// Stand-in for PRDownloader's Progress (PRDownloader is not served by any registry here), written
// for this project from its callers: the bytes written so far and the size the server gave
// (-1 when it gave none).
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
