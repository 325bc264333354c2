/*
 * Shows a full-screen translucent dialog that previews an image loaded from a URL with Glide, and
 * falls back to a placeholder icon if the load fails. Constructing the object builds and shows the
 * dialog at once. Each call to showImage creates a new dialog that replaces the stored one, so the
 * close button and dismissDialog act on the most recent dialog.
 */
package app.assessment.confirmation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.pelnerel.trackitassessment.R;

import java.util.Objects;

import com.bumptech.glide.request.target.Target;

public class ImagePreviewDialog2 {

    private Context context;
    private Dialog dialog;
    private ImageView previewImage;
    private String imageUrl;

    /**
     * The constructor shows the dialog immediately, so no separate call is needed.
     */
    public ImagePreviewDialog2(Context context , String imageUrl) {
        this.context=context;
        this.imageUrl=imageUrl;
        showImage(this.context , this.imageUrl);
    }

    public void showImage(Context context , String imageUrl) {
        this.context=context;
        this.imageUrl=imageUrl;
        // The context must be an Activity, because the FLAG_SECURE step below casts it to one.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Block screenshots of the host activity while the preview is shown
        ((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        dialog.setCancelable(true);dialog.setContentView(R.layout.logger_image_preview);

        ImageView btnClose = dialog.findViewById(R.id.btnIvClose);
        previewImage = dialog.findViewById(R.id.iv_preview_image);

        Glide.with(this.context)
                .load(this.imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        previewImage.setImageResource(R.drawable.ic_image_type);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into previewImage as
                        // usual.
                        return false;
                    }
                })
                .into(previewImage);


        // The method reference fits View.OnClickListener, because dismissDialog takes the clicked
        // View.
        btnClose.setOnClickListener(ImagePreviewDialog2.this::dismissDialog);
        dialog.show();
    }

    private void dismissDialog(View view){
        dialog.dismiss();
    }

}
