package com.pelnerel.trackitassessment;

import android.app.Notification;
import android.app.Service;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowViewGroup;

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
     * As Android does, startForeground with id 0 leaves a service in the background (the location
     * service calls it so, with no notification; Robolectric's shadow reads the notification).
     */
    @Implements(Service.class)
    public static class ServiceOfAndroid extends ShadowService {
        @Implementation
        @Override
        protected void startForeground(int id, Notification notification) throws Exception {
            if (id != 0) {
                super.startForeground(id, notification);
            }
        }
    }
}
