package fr.lornetro.monlienvisio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.lornetro.monlienvisio.CustomNativePlugin;

/**
 * Registered by MainActivity while it is resumed: tells the web layer whether the device is online
 * on each connectivity change.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        CustomNativePlugin.NotifyNetworkChanged(networkInfo != null && networkInfo.isConnected());
    }
}
