package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images at a reduced size, so large photos do not fill the memory.
 */
public class BitmapUtils {

    /**
     * Decodes the image at uri, halving its size as long as it stays at least targetWidth wide
     * and targetHeight high; a target of 0 or less leaves that side unchecked. For example, a
     * 4000 x 3000 photo with 800 and 0 decodes at 1000 x 750. Returns null when the image cannot
     * be read or decoded.
     */
    public Bitmap getDownsampledBitmap(Context context, Uri uri, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream boundsStream = openStream(context, uri);
            try {
                BitmapFactory.decodeStream(boundsStream, null, bounds);
            } finally {
                boundsStream.close();
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }

            int sampleSize = 1;
            if (targetWidth > 0 || targetHeight > 0) {
                while ((targetWidth <= 0 || bounds.outWidth / (sampleSize * 2) >= targetWidth)
                        && (targetHeight <= 0 || bounds.outHeight / (sampleSize * 2) >= targetHeight)) {
                    sampleSize *= 2;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            InputStream stream = openStream(context, uri);
            try {
                return BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * A uri without a scheme is taken as a file path.
     */
    private static InputStream openStream(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("No stream for " + uri);
        }
        return stream;
    }
}
