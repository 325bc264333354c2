package com.pelnerel.trackitassessment.utilities;

/**
 * App-wide constants.
 */
public class Const {

    /**
     * Company codes hosted on the second portal; the login dialogs send their login check there
     * instead of the first portal. Compared ignoring case. The codes are not in this tree, so the
     * list is empty and every company uses the first portal until they are filled in.
     */
    public static final String[] pelnerelManager2_sites = {};
}
