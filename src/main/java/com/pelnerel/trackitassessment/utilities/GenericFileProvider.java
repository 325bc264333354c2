package com.pelnerel.trackitassessment.utilities;

import androidx.core.content.FileProvider;

/**
 * Its authority must match the "<package>.provider" string that FileUtilities.openPdf passes to
 * getUriForFile.
 */
public class GenericFileProvider extends FileProvider {
    /*
     * Extends FileProvider so that file URIs use an authority built from the app's package name.
     * */
}
