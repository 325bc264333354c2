/*
 * Holds shared string constants: relative folder paths for attachments, exports and forms under
 * one common folder, plus the update location and its package and version file names.
 */
package com.pelnerel.trackitassessment.utilities;

public class VigilPaths {
    public static final String ATTACHMENTS_PATH = "VigilAssessment/Attachments/";
    public static final String EXPORTS_PATH = "VigilAssessment/Exports/";
    public static final String ASSESSMENT_FORMS_PATH = "VigilAssessment/Forms/";

    public static final String UPDATE_SERVER_PATH = "http://update.vendor.example/";
    public static final String UPDATE_APK_FILENAME = "PelnerelAssessment.apk";
    public static final String UPDATE_VERSION_FILENAME = "Versioncheck.version";
}
