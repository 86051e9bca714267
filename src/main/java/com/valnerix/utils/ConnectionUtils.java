/*
 * A static check of the device's active network through ConnectivityManager; a missing context,
 * manager or network answers false.
 */
package com.valnerix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {

    /**
     * True when there is an active, connected network. Needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean hasConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The active network info is null when there is no default network. isConnected is false
        // while a connection is still being set up.
        return info != null && info.isConnected();
    }
}
