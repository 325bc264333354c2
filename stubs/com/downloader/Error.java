// Stand-in for PRDownloader's Error (PRDownloader is not served by any registry here), written for
// this project from its callers: why a download failed, which toString() gives.
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
