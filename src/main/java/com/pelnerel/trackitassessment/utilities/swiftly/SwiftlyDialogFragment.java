/*
 * Shows a title-less confirmation dialog whose positive button starts a SwiftlyExecutor fetch for
 * one vehicle and whose negative button only closes it. Instances come from getInstance, which
 * hands over the activity, preferences, vehicle ID and listener through plain fields rather than
 * fragment arguments. onCreate then builds the connection detector from that activity. On confirm,
 * the dialog is dismissed first, and the fetch runs only if the detector reports a connection;
 * otherwise a short toast is shown.
 */
package com.pelnerel.trackitassessment.utilities.swiftly;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;

/**
 * <li> Dialog Fragment, which will be used to check weather to proceed with getting vehicle information  or not
 */

public class SwiftlyDialogFragment extends DialogFragment implements View.OnClickListener
{
    public static final String LOG_TAG = SwiftlyDialogFragment.class.getSimpleName();
    /**
     * The literal is only a placeholder default; getInstance overwrites it with the caller's
     * vehicle ID.
     */
    private String Vehicle_ID = "Vehicle_ID";
    AppCompatActivity mActivity;
    private ConnectionDetector mConnectionDetector;
    private SharedPreferences mPreferences;
    SwiftlyExecutor.SwiftlyListener mSwiftlyListener;

    /**
     * Values are stored straight on the new instance, and onCreate and onClick read them later.
     */
    public static SwiftlyDialogFragment getInstance(AppCompatActivity activity, SharedPreferences preferences,
                                                    String getVehicleID, SwiftlyExecutor.SwiftlyListener swiftlyListener)
    {
        SwiftlyDialogFragment swiftlyDialogFragment = new SwiftlyDialogFragment();
        swiftlyDialogFragment.mPreferences = preferences;
        swiftlyDialogFragment.mActivity = activity;
        swiftlyDialogFragment.Vehicle_ID = getVehicleID;
        swiftlyDialogFragment.mSwiftlyListener = swiftlyListener;
        return swiftlyDialogFragment;
    }

    @Override
    public void onClick(View v)
    {
        // Both branches dismiss first, so the dialog is gone whether the fetch starts, the toast
        // appears or the user declines.
        if (v.getId() == R.id.posButton)
        {
            dismiss();
            if (mConnectionDetector.isConnectingToInternet())
            {
                // A new executor is built on every confirm, because an AsyncTask instance can be
                // executed only once.
                SwiftlyExecutor swiftlyExecutor = new SwiftlyExecutor(mActivity, Vehicle_ID, mPreferences, mSwiftlyListener);
                swiftlyExecutor.execute();
            } else
            {
                Toast.makeText(mActivity, R.string.checkInternetMsg, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.negButton)
        {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restored by the system without what getInstance set, the dialog closes.
        if (mActivity == null) dismiss();
        mConnectionDetector = new ConnectionDetector(mActivity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Drops the title bar and ignores outside taps, so the dialog closes through a button; the
        // back key can still cancel it because setCancelable is not called.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        View view = inflater.inflate(R.layout.fragment_swiftly_dialog, container, false);
        Button posBtn = (Button) view.findViewById(R.id.posButton);
        Button negBtn = (Button) view.findViewById(R.id.negButton);
        posBtn.setOnClickListener(this);
        negBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.v(LOG_TAG, "onResume");
    }
}
