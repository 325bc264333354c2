/*
 * Holds one chat row's views, looked up by id once when the holder is created. It serves both
 * message layouts, and its message_status tag keeps the adapter's active status listener.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.R;

public class InboxListingViewholder extends RecyclerView.ViewHolder {
    TextView txtUser, txt_time, txtMessage;
    ImageView attachment_view;
    ImageView message_status;
    FrameLayout frameImage;

    InboxListingViewholder(View itemView) {
        super(itemView);
        txtUser = itemView.findViewById(R.id.txt_user);
        txtMessage = itemView.findViewById(R.id.txt_message);
        txt_time = itemView.findViewById(R.id.txt_time);
        attachment_view = itemView.findViewById(R.id.attachment_view);
        message_status = itemView.findViewById(R.id.message_status);
        frameImage = itemView.findViewById(R.id.frameImage);
    }
}
