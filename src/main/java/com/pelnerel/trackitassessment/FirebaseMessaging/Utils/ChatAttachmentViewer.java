package com.pelnerel.trackitassessment.FirebaseMessaging.Utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.pelnerel.trackitassessment.R;

import java.io.File;

/**
 * Shows a chat attachment: an image in place, any other file by its name with a button that opens
 * it in an app for its type. Extras: URL, ATTACHMENT_TYPE (IMAGE, FILE, ...), FILE_NAME.
 */
public class ChatAttachmentViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_attachment_viewer);
        Uri url = Uri.parse(getIntent().getStringExtra("URL"));
        ImageView image = findViewById(R.id.attachmentImage);
        TextView name = findViewById(R.id.attachmentName);
        name.setText(getIntent().getStringExtra("FILE_NAME"));
        if ("IMAGE".equalsIgnoreCase(getIntent().getStringExtra("ATTACHMENT_TYPE"))) {
            Glide.with(this).load(url).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
        findViewById(R.id.openAttachment).setOnClickListener(view -> {
            Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(url, getMimeType(this, url))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(open);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.noAppForAttachment, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The type the content resolver gives a content URI, else the type of the name's extension;
     * "" when neither is known.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        return mimeType != null ? mimeType : "";
    }

    /**
     * A content URI of the app's file provider for a file of the app.
     */
    public static Uri getFileUriFromFile(Context context, String path) {
        return FileProvider.getUriForFile(context, "com.pelnerel.trackitassessment.provider", new File(path));
    }
}
