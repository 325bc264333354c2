/*
 * Links network changes to retries in SubmitExportService. The constructor registers a callback
 * for any network. When a network becomes available and ConnectionDetector reports internet, it
 * asks the service to retry. When a network is lost and no internet remains, it cancels the retry.
 * As a BroadcastReceiver it also retries from onReceive when connected. The owning service must
 * call unregisterNetworkCallback to release the registration.
 */
package com.pelnerel.trackitassessment.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelnerel.trackitassessment.utilities.ConnectionDetector;

public class NetworkChangeReceiver extends BroadcastReceiver {

    SubmitExportService exportService;
    ConnectivityManager connectivityManager;
    ConnectionDetector connectionDetector;
    ConnectivityManager.NetworkCallback networkCallback;

    public NetworkChangeReceiver(SubmitExportService exportService, ConnectionDetector connectionDetector) {
        this.exportService = exportService;
        this.connectionDetector = connectionDetector;
        // The connectivity manager comes from the export service, so this object relies on that
        // service's context.
        connectivityManager = (ConnectivityManager) exportService.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            // A builder with no filters matches any network.
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    // Availability of a network alone does not trigger a retry. ConnectionDetector
                    // must also report internet.
                    if (connectionDetector.isConnectingToInternet()){
                        retryExport();
                    }
                    Log.e("onAvailable", "onAvailable");
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    // These callbacks only log and do not affect retries.
                    Log.e("onCapabilitiesChanged",
                            "onCapabilitiesChanged"+network.toString()+" "+networkCapabilities.getLinkDownstreamBandwidthKbps()+" "+networkCapabilities.getLinkUpstreamBandwidthKbps()
                    );
                }

                @Override
                public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                    Log.e("onCapabilitiesChanged",
                            "onCapabilitiesChanged"+network.toString()+" "+linkProperties.getLinkAddresses()+" "+linkProperties.getDnsServers()
                    );
                }

                @Override
                public void onLosing(@NonNull Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    Log.e("onLosing", "onLosing"+network.toString()+" "+maxMsToLive);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    super.onLost(network);
                    // Runs on the loss of any single network, so retries are only cancelled
                    // when no other connection remains.
                    if (!connectionDetector.isConnectingToInternet()){
                        exportService.cancelRetry();
                    }
                    Log.e("onLost", "onLosing"+network.toString());
                }

                @Override public void onUnavailable() {
                    super.onUnavailable();
                    Log.e("onUnavailable", "onUnavailable");
                }
            });
        }
    }

    /**
     * Releases the network callback that the constructor registered; the service calls it when it
     * is destroyed.
     */
    public void unregisterNetworkCallback(){
        // On API levels below Lollipop the constructor registers nothing, so the field stays null
        // and this does nothing.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Passes the retry to the export service's retryIfConnected.
     */
    public void retryExport(){
        exportService.retryIfConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("internet>", intent.getAction());
        // Any received broadcast leads to a retry when internet is reachable, whatever its action.
        if (connectionDetector.isConnectingToInternet()){
            retryExport();
        }
    }
}
