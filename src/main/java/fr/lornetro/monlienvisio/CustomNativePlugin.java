/*
 * Capacitor plugin that carries native call and push events to the web layer. The web side calls
 * appReady, requestPushToken and logConsoleMessage. The static senders let native code such as
 * MainActivity emit "incoming_call", "set_push_token" and "network_changed" events through the
 * instance kept by load(). appReady also sets the APP_STARTED flag that MainActivity checks, and
 * it delivers a call that was parked in CALL_ID and ACTION_ANSWER before the web layer was ready.
 */
package fr.lornetro.monlienvisio;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import fr.lornetro.monlienvisio.utils.Utils;

import java.util.List;

@CapacitorPlugin(name = "CustomNativePlugin")
public class CustomNativePlugin extends Plugin {

    /**
     * Holds the latest instance whose load() ran, the one of the current bridge. Until then, every
     * static sender returns without emitting anything.
     */
    private static CustomNativePlugin customNativePlugin;

    public CustomNativePlugin(){
        super();
    }

    @Override
    public void load() {
        // A recreated activity brings a new bridge and plugin, which replace the one held.
        customNativePlugin = this;
    }

    @PluginMethod
    public void logConsoleMessage(PluginCall call) {
        Log.d("AAAA", "logConsoleMessage : " + call.getString("message"));
        call.resolve();
    }

    @PluginMethod
    public void appReady(PluginCall call) {
        Log.d("AAAA", "appReady");
        // A parked call is delivered here only if this app's process has foreground importance.
        // Otherwise it waits for MainActivity.onResume, which now sees APP_STARTED set.
        boolean inForeground = false;
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        String packageName = getContext().getPackageName();

        if(runningAppProcesses!=null) {
            for(ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                    inForeground = true;
                }
            }
        }

        // This is set before the delivery below, so from now on MainActivity.onNewIntent sends
        // calls straight to the web layer instead of parking them.
        Utils.setSharedPreferenceValue(getContext(), "APP_STARTED", true);
        if(inForeground) {
            String callId = Utils.getSharedPreferenceValue(getContext(), "CALL_ID");
            boolean action_answer = Utils.getSharedPreferenceBooleanValue(getContext(), "ACTION_ANSWER");

            if(callId != null && callId.length() > 0) {
                NotifyIncomingCall(callId, action_answer);
            }
            // Both keys are cleared whether or not a call id was found, so the same parked call is
            // not delivered twice.
            Utils.removeSharedPreference(getContext(), "CALL_ID");
            Utils.removeSharedPreference(getContext(), "ACTION_ANSWER");
        }

        call.resolve();
    }

    @PluginMethod
    public void requestPushToken(PluginCall call) {
        String userName = call.getString("userName");
        Log.d("AAAA", "requestPushToken userName : " + userName);

        // Only a token already saved by MainActivity's FCM success listener is sent. If none is
        // stored yet, no event is emitted, but the call still resolves.
        String token = Utils.getSharedPreferenceValue(getContext(), "push_token");

        if(token != null && token.length() > 0) {
            SendPushNotificationsToken(token, userName);
        }

        call.resolve();
    }

    public static void SendPushNotificationsToken(String p_token, String p_userName) {
        if(customNativePlugin == null) {
            return;
        }

        JSObject data = new JSObject();
        data.put("token", p_token);
        data.put("userName", p_userName);

        customNativePlugin.notifyListeners("set_push_token", data);
    }

    public static void NotifyNetworkChanged(boolean isOnline) {
        if(customNativePlugin == null) {
            return;
        }
        JSObject data = new JSObject();
        data.put("is_online", isOnline);
        customNativePlugin.notifyListeners("network_changed", data);
    }

    /**
     * Emits "incoming_call" with the call id and whether the user answered. In these files it is
     * called from MainActivity.onNewIntent, MainActivity.onResume and appReady.
     */
    public static void NotifyIncomingCall(String callId, boolean action_answer) {
        if(customNativePlugin == null) {
            return;
        }
        JSObject data = new JSObject();
        data.put("call_id", callId);
        // "accepted" is true for an answer and false for a hang-up.
        data.put("accepted", action_answer);

        customNativePlugin.notifyListeners("incoming_call", data);
    }

}
