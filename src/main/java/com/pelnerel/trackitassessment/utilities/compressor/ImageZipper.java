/*
 * Holds image compression settings and hands them to Compressor. The defaults are 612 by 816
 * pixels, quality 80, JPEG format and orientation 0. The setters return this so calls can be
 * chained, and the settings are read only when a compress method runs. compressToBitmap uses only
 * the size and orientation, while compressToFile also uses quality and format and writes under a
 * fixed attachments folder.
 */
package com.pelnerel.trackitassessment.utilities.compressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.pelnerel.trackitassessment.utilities.CommonFunctions;

import java.io.File;

/**
 * Compressing the Image Class.
 * ImageZipper.java
 */
public class ImageZipper {
    private int maxWidth = 612;
    private int maxHeight = 816;
    private int quality = 80;
    private int orientation = 0;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private final String destinationDirectory = CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment/Attachments/";

    /**
     * Flag 0 is Base64.DEFAULT; returns null if the bytes do not decode to an image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public Bitmap compressToBitmap(File imageFile) {
        // Passes height before width, as Compressor expects here.
        return Compressor.decodeBitmapAndCompress(imageFile, this.maxHeight, this.maxWidth, this.orientation);
    }

    public File compressToFile(File imageFile) {
        // Keeps the source file's name, so two sources with the same name map to the same output
        // path.
        return this.compressToFile(imageFile, imageFile.getName(), this.orientation);
    }

    public ImageZipper setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public ImageZipper setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageZipper setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageZipper setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public ImageZipper setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * The output path is the attachments folder plus the given name.
     */
    private File compressToFile(File imageFile, String compressedFileName, int orientation) {
        return Compressor.compressImageFile(imageFile, this.maxHeight, this.maxWidth,
                this.destinationDirectory + compressedFileName, this.quality, this.compressFormat, orientation);
    }
}
