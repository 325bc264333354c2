package common;

/**
 * Local broadcasts that AutoUpdateService sends when an automatic update starts and finishes.
 */
public class UpdateBroadcasts {
    public static final String AUTO_UPDATE_STARTED = "com.pelnerel.trackitassessment.AUTO_UPDATE_STARTED";
    public static final String AUTO_UPDATE_FINISHED = "com.pelnerel.trackitassessment.AUTO_UPDATE_FINISHED";
}
