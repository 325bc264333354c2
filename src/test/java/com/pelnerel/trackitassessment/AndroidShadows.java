package com.pelnerel.trackitassessment;

import android.media.MediaRecorder;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Shadows that make Robolectric's host do what Android does where its own shadows differ
 * (robolectric.properties names them for every test).
 */
public class AndroidShadows {

    /**
     * Android's own TabHost: Robolectric's shadow keeps the tabs in a list of its own and gives
     * the tab widget no indicator views, which the summary's tabs look up.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * The device's microphone: a recording stopped leaves its file, as a recorder on Android does
     * (Robolectric's writes none); here the header of an empty AMR clip.
     */
    @Implements(MediaRecorder.class)
    public static class RecorderOfAndroid extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
