/*
 * Callback contract for passing activity results on to attachment handlers.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging;

import android.content.Intent;

public interface OnActivityResultForAttachments {

    public void onActivityAttachment(int requestCode, int resultCode, Intent data);
}
