/*
 * Capacitor host activity. It registers CustomNativePlugin, saves the FCM token for later
 * requestPushToken calls, and listens for connectivity changes while resumed. It receives the
 * answer or hang-up choice from CallActivity or from the notification button and forwards it, with
 * the call id, to the web layer. While APP_STARTED is false (reset here on create, set by
 * appReady), the choice is parked in CALL_ID and ACTION_ANSWER, and onResume or appReady later
 * delivers and clears it.
 */
package fr.lornetro.monlienvisio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.getcapacitor.BridgeActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import fr.lornetro.monlienvisio.receivers.NetworkConnectivityReceiver;
import fr.lornetro.monlienvisio.utils.Utils;

public class MainActivity extends BridgeActivity {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Registered in onResume and unregistered in onPause. The two calls must stay paired, because
     * unregistering a receiver that is not registered throws.
     */
    private final NetworkConnectivityReceiver networkConnectivityReceiver = new NetworkConnectivityReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.registerPlugin(CustomNativePlugin.class);

        // Reset on every create, so calls are parked until the new web layer calls appReady.
        Utils.setSharedPreferenceValue(this, "APP_STARTED", false);

        new MyFirebaseMessagingService();

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener( this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.d("AAAA", "AAAA: fcm token : " + newToken);
                        // Saved for requestPushToken, which sends it to the web layer only when
                        // asked.
                        Utils.setSharedPreferenceValue(MainActivity.this, "push_token", newToken);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkConnectivityReceiver, filter);

        // Delivers a call parked while the web layer was still loading, once appReady has reported
        // it ready.
        if(Utils.getSharedPreferenceBooleanValue(this, "APP_STARTED")) {
            String callId = Utils.getSharedPreferenceValue(this, "CALL_ID");
            boolean action_answer = Utils.getSharedPreferenceBooleanValue(this, "ACTION_ANSWER");

            if(callId != null && callId.length() > 0) {
                CustomNativePlugin.NotifyIncomingCall(callId, action_answer);
            }
            Utils.removeSharedPreference(this, "CALL_ID");
            Utils.removeSharedPreference(this, "ACTION_ANSWER");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(networkConnectivityReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.contentEquals("action_answer") || action.contentEquals("action_hungup")) {
                SharedPreferences sharedPreferences = this.getBaseContext().getSharedPreferences("pref", Context.MODE_PRIVATE);

                // The id comes from the "pref" file written by MyFirebaseMessagingService. An
                // empty id drops the choice, but the notification is still cleared below.
                String callId = sharedPreferences.getString("callCallId", "");
                if(callId.length() > 0) {
                    if(Utils.getSharedPreferenceBooleanValue(this, "APP_STARTED")) {
                        CustomNativePlugin.NotifyIncomingCall(callId, action.contentEquals("action_answer"));
                    } else {
                        Utils.setSharedPreferenceValue(this, "CALL_ID", callId);
                        Utils.setSharedPreferenceValue(this, "ACTION_ANSWER", action.contentEquals("action_answer"));
                    }
                }

                NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification 99 is cleared here as well, because the notification's answer
                // button reaches this method without going through CallActivity.
                nMgr.cancel(99);
                this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        }

    }
}
