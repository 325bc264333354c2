/*
 * Blocking dialog that explains location access; its single button asks the owning activity to
 * request that access and then closes the dialog.
 */
package app.assessment.confirmation;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelnerel.trackitassessment.MainActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.SplashScreenActivity;

public class LocationAccessDialog extends Dialog {

    Button turnOnButton;

    public LocationAccessDialog(Activity ownerActivity){
        super(ownerActivity, android.R.style.Theme_Holo_Light_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor an outside touch closes it, so the button is the only way out.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.location_access_info);

        turnOnButton = (Button) this.findViewById(R.id.btn_TurnOn);
        turnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any owner other than SplashScreenActivity is cast to MainActivity. The dialog
                // must therefore be created by one of those two activities, or the click throws
                // ClassCastException.
                if (ownerActivity instanceof SplashScreenActivity){
                    ((SplashScreenActivity) ownerActivity).requestLocationAccess();
                } else {
                    ((MainActivity)ownerActivity).requestLocationAccess();
                }
                // Dismisses as soon as the request call returns.
                LocationAccessDialog.this.dismiss();
            }
        });
    }



}
