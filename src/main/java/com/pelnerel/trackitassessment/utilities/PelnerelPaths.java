package com.pelnerel.trackitassessment.utilities;

/**
 * The type Pelnerel paths.
 */
public class PelnerelPaths {

	/**
	 * The constant ATTACHMENTS_PATH.
	 */
	public static final String ATTACHMENTS_PATH = "PelnerelAssessment/Attachments/";
	/**
	 * The constant ZIP_PATH.
	 */
	public static final String ZIP_PATH = "PelnerelAssessment/ZIP/";
	/**
	 * The constant EXPORTS_PATH.
	 */
	public static final String EXPORTS_PATH = "PelnerelAssessment/Exports/";
	/**
	 * The constant UPDATE_SERVER_PATH.
	 */
	public static final String UPDATE_SERVER_PATH = "http://update.vendor.example/";
	/**
	 * The constant ASSESSMENT_FORMS_PATH.
	 */
	public static final String ASSESSMENT_FORMS_PATH = "PelnerelAssessment/Forms/";
	/**
	 * The constant MEDIA_PATH.
	 */
	public static final String MEDIA_PATH = "PelnerelAssessment/MEDIA/";
	/**
	 * The constant UPDATE_VERSION_FILENAME.
	 */
	public static final String UPDATE_VERSION_FILENAME = "Versioncheck.version";
}
