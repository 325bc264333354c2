package app.assessment.confirmation;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.util.Calendar;

import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;

/**
 * Custom dialog for displaying about information
 */
public class AboutDialog extends Dialog implements View.OnClickListener {

    private final Button closeButton;

    public AboutDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.about_dialog);
        closeButton = findViewById(R.id.buttonClose);
        TextView copyrightView = findViewById(R.id.textViewCopyright);
        // The year is read from the device clock each time the dialog is built rather than being
        // kept in resources.
        final String copyrightText = "Copyright " +
                Calendar.getInstance().get(Calendar.YEAR) + " " +
                context.getResources().getString(R.string.copyright);
        copyrightView.setText(copyrightText);
        closeButton.setOnClickListener(this);

        try {
            final String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            final int id = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            TextView appVersionView = findViewById(R.id.textViewAppVersion);
            // Versionname 1.4 with versioncode 12, for example, is shown as "Version 1.4 (12)".
            appVersionView.setText("Version " + name + " (" + id + ")");
            // The database lines sit in the same try as the package lookup, so if that lookup
            // throws, neither text is set and the layout's own text stays.
            int dbVersion = DatabaseManager.getInstance().getHelper().getReadableDatabase().getVersion();
            String dbSize = CommanFunction.getFileSize(DatabaseManager.getInstance().getHelper().databaseFileSize());
            TextView dbVersionView = findViewById(R.id.textViewDbVersion);
            dbVersionView.setText("Database Version " + dbVersion + " (" + dbSize + ")");

        } catch (PackageManager.NameNotFoundException e) {
            FirebasePostException.postException(e);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == closeButton) {
            dismiss();
        }
    }
}
