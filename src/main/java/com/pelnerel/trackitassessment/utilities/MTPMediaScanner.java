/*
 * Runs the Android media scanner on one file and makes the caller wait until the scan ends.
 * blockingScanFile builds a fresh instance per file. scanFile opens the connection and blocks on a
 * one-slot queue, onMediaScannerConnected starts the scan, and onScanCompleted disconnects and
 * puts TRUE on the queue to release the waiting thread.
 */
package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MTPMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	static final String TAG = "MTPMediaScanner";
	private final File mFile;
	private final Context mContext;
	private MediaScannerConnection mMediaScanner;
	private BlockingQueue<Boolean> mWaitQueue = null;

	private MTPMediaScanner(Context context, File file) {
		this.mFile = file;
		this.mContext = context;

		// Limit the blocking queue size to 1 to ensure we block until
		// onScanCompleted invoked.
		mWaitQueue = new ArrayBlockingQueue<Boolean>(1);
	}

	/**
	 * Blockingly scans the file.
	 */
	static boolean blockingScanFile(Context context, File file) {
		return new MTPMediaScanner(context, file).scanFile();
	}

	private boolean scanFile() {
		Log.d(TAG, "scanFile() scanFile() started.");
		mMediaScanner = new MediaScannerConnection(mContext, this);
		mMediaScanner.connect();
		try {
           
			// take() has no timeout; if the wait is interrupted, the catch disconnects any open
			// connection and returns false.
			Boolean operationSuccessful = mWaitQueue.take();
			Log.d(TAG, "scanFile() scanFile() operation done.");
			return operationSuccessful;
		} catch (Exception e) {
            
			Log.d(TAG, "scanFile() Blocking scan file operation interrupted. Media item may not have been scanned.");
			FirebasePostException.postException(e);

			// Media scanner was interrupted. Return failure.
			if (mMediaScanner.isConnected()) {
				mMediaScanner.disconnect();
			}
			return false;
		}
	}

	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file extension.
		mMediaScanner.scanFile(mFile.getAbsolutePath(), null /* mime type */);
	}

	public void onScanCompleted(String path, Uri uri){
		Log.d(TAG, "onScanCompleted() Scan completed for file: " + mFile.getAbsolutePath());
		mMediaScanner.disconnect();
		mWaitQueue.offer(Boolean.TRUE);
		
		
	}

}
