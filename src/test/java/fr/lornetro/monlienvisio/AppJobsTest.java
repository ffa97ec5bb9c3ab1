/*
 * Drives MainActivity's CustomNativePlugin through the Capacitor androidBridge interface and reads
 * back the scripts that the bridge evaluates in the WebView. startApp registers listeners for
 * three events in a fixed order, so callback IDs 1 to 3 stand for incoming_call, network_changed
 * and set_push_token, and assertEvent depends on that mapping. call posts a message and runs the
 * CapacitorPlugins looper; evaluated then runs the main looper and collects the plugin replies.
 * Shared preferences such as APP_STARTED, CALL_ID, ACTION_ANSWER, push_token and the "pref" file's
 * callCallId carry the state that the tests set and check.
 */
package fr.lornetro.monlienvisio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import fr.lornetro.monlienvisio.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app's web jobs, driven through the androidBridge JavaScript interface as the page does. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Preferences written through this context are the ones the activity and plugin read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    /**
     * Pre-incremented on every post, so the first message in a test gets ID 1. Tests compare
     * replies against its current value.
     */
    private int callbackId;
    /**
     * Registration order matters: an event's listener callback ID is its index plus one. For
     * example, set_push_token gets ID 3.
     */
    private static final List<String> EVENTS = List.of("incoming_call", "network_changed", "set_push_token");

    @Before
    public void startApp() {
        // Set before the activity is built, so startResetsAppStarted can see that start-up sets it
        // back to false.
        Utils.setSharedPreferenceValue(context, "APP_STARTED", true);
        // Registers Firebase's init provider before the activity exists, so Firebase is set up as
        // it would be when the app launches.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "fr.lornetro.monlienvisio.firebaseinitprovider");
        // setup() brings the activity to resumed, so the bridge and its WebView exist before the
        // first call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // No Play services here: seed the token as the token callback would.
        Utils.setSharedPreferenceValue(context, "push_token", "token-1");
        // Events arrive later as further results of these addListener calls. With three events,
        // IDs 1 to 3 are used here, and a test's first own call gets ID 4.
        for (String eventName : EVENTS) {
            call("addListener", "{\"eventName\":\"" + eventName + "\"}");
        }
    }

    @After
    public void tearDown() throws Exception {
        // The plugin instance is held in a static field. Nulling it by reflection keeps one test's
        // instance from being used by the next.
        Field held = CustomNativePlugin.class.getDeclaredField("customNativePlugin");
        held.setAccessible(true);
        held.set(null, null);
        // Clears Firebase's stored apps so that the next startApp can initialize it again.
        FirebaseApp.clearInstancesForTest();
    }

    /** Posts a plugin call as the page does and returns each script that reached the WebView. */
    private List<String> call(String methodName, String options) {
        // The bridge is looked up on each call, so after controller.recreate() messages go to the
        // new WebView.
        WebView webView = controller.get().getBridge().getWebView();
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        // options is spliced in as raw JSON, so callers pass "{}" when there are none. For
        // example, a first appReady after startApp is sent with callbackId "4".
        handler.postMessage("{\"callbackId\":\"" + (++callbackId) + "\",\"pluginId\":\"CustomNativePlugin\",\"methodName\":\""
                + methodName + "\",\"options\":" + options + "}");
        // Plugin methods run on the CapacitorPlugins handler thread. Idling its looper runs the
        // queued call before the main looper is drained.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("CapacitorPlugins")) {
                shadowOf(looper).idle();
            }
        }
        return evaluated();
    }

    /** The plugin's replies that reached the WebView since the last look (lifecycle events left out). */
    private List<String> evaluated() {
        ShadowWebView webView = shadowOf(controller.get().getBridge().getWebView());
        List<String> scripts = new ArrayList<>();
        // Remembers the script already present, so only scripts evaluated from here on are
        // collected.
        String last = webView.getLastEvaluatedJavascript();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The shadow keeps only the last evaluated script. Running one task at a time and checking
        // after each catches every script, not just the final one.
        while (!main.isIdle()) {
            main.runOneTask();
            // This compares references, so any evaluation that stores a different String object
            // counts as new.
            if (webView.getLastEvaluatedJavascript() != last) {
                last = webView.getLastEvaluatedJavascript();
                // Matched as a literal fragment, which relies on the bridge writing the JSON
                // without spaces.
                if (last.contains("\"pluginId\":\"CustomNativePlugin\"")) {
                    scripts.add(last);
                }
            }
        }
        return scripts;
    }

    /** An event reaches the web layer as the result of the addListener call made for it. */
    private static void assertEvent(String script, String eventName, String data) {
        // Recomputes the listener's ID from EVENTS: incoming_call gives "1", network_changed "2"
        // and set_push_token "3". This holds only while the startApp registrations are current,
        // which is why the recreate test resets callbackId.
        assertTrue(script, script.contains("\"callbackId\":\"" + (EVENTS.indexOf(eventName) + 1) + "\""));
        assertTrue(script, script.contains("\"methodName\":\"addListener\""));
        // data is matched as an exact substring, so the key order and spacing in the expected
        // string must match the plugin's output.
        assertTrue(script, script.contains("\"data\":" + data));
    }

    private static void assertResolved(String script, int callbackId) {
        assertTrue(script, script.contains("\"callbackId\":\"" + callbackId + "\"") && script.contains("\"success\":true"));
    }

    @Test
    public void startResetsAppStarted() {
        // startApp stored true before building the activity, so false here shows that start-up
        // cleared it.
        assertFalse(Utils.getSharedPreferenceBooleanValue(context, "APP_STARTED"));
    }

    @Test
    public void logConsoleMessageResolves() {
        List<String> scripts = call("logConsoleMessage", "{\"message\":\"hello\"}");
        // The resolve of this call is the only reply, and no event is emitted.
        assertEquals(1, scripts.size());
        assertResolved(scripts.get(0), callbackId);
    }

    @Test
    public void appReadyReplaysAStoredCallOnceInTheForeground() {
        // This is the state an answer leaves when it starts the app, as the answerThatStartsTheApp
        // test shows.
        Utils.setSharedPreferenceValue(context, "CALL_ID", "call-7");
        Utils.setSharedPreferenceValue(context, "ACTION_ANSWER", true);

        List<String> scripts = call("appReady", "{}");

        // The event comes first, then the resolve of the appReady call itself.
        assertEquals(2, scripts.size());
        assertEvent(scripts.get(0), "incoming_call", "{\"call_id\":\"call-7\",\"accepted\":true}");
        assertResolved(scripts.get(1), callbackId);
        assertTrue(Utils.getSharedPreferenceBooleanValue(context, "APP_STARTED"));
        // Removing CALL_ID is why the second appReady below gets only its resolve.
        assertNull(Utils.getSharedPreferenceValue(context, "CALL_ID"));
        assertEquals(1, call("appReady", "{}").size());
    }

    @Test
    public void appReadyClearsAnEmptyStoredCallWithoutEmitting() {
        // An empty ID emits no event, yet both keys are still cleared.
        Utils.setSharedPreferenceValue(context, "CALL_ID", "");
        Utils.setSharedPreferenceValue(context, "ACTION_ANSWER", true);

        assertEquals(1, call("appReady", "{}").size());
        assertNull(Utils.getSharedPreferenceValue(context, "CALL_ID"));
        assertFalse(Utils.getSharedPreferenceBooleanValue(context, "ACTION_ANSWER"));
    }

    @Test
    public void appReadyInTheBackgroundKeepsTheStoredCall() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the app count as not in the foreground, so appReady leaves
        // the stored call in place.
        shadowOf(activityManager).setProcesses(Collections.emptyList());
        Utils.setSharedPreferenceValue(context, "CALL_ID", "call-7");

        assertEquals(1, call("appReady", "{}").size());
        assertEquals("call-7", Utils.getSharedPreferenceValue(context, "CALL_ID"));
    }

    @Test
    public void requestPushTokenEmitsTheStoredTokenWithTheUserName() {
        // The token is the push_token seeded in startApp, and the given userName is echoed into
        // the event.
        List<String> scripts = call("requestPushToken", "{\"userName\":\"alice\"}");

        assertEquals(2, scripts.size());
        assertEvent(scripts.get(0), "set_push_token", "{\"token\":\"token-1\",\"userName\":\"alice\"}");
        assertResolved(scripts.get(1), callbackId);

        Utils.removeSharedPreference(context, "push_token");
        // With no stored token, requestPushToken only resolves.
        assertEquals(1, call("requestPushToken", "{\"userName\":\"alice\"}").size());
    }

    @Test
    public void networkChangesReachTheWebLayerOnlyWhileResumed() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is reported as is_online false.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // sendBroadcast only queues delivery; evaluated() runs the main looper that delivers it.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<String> scripts = evaluated();
        assertEquals(1, scripts.size());
        assertEvent(scripts.get(0), "network_changed", "{\"is_online\":false}");

        // After pause, the same broadcast yields nothing, so delivery depends on the activity
        // being resumed.
        controller.pause();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(0, evaluated().size());
    }

    @Test
    public void answerReachesTheWebLayerWhenReadyAndCancelsTheNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(99, new Notification());
        // callCallId is where the push service stores the call ID, and the answer path reads it
        // from there.
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("callCallId", "call-9").apply();
        // appReady first, so the answer is emitted at once rather than stored.
        call("appReady", "{}");

        // Delivers the answer action to the running activity as a new intent.
        controller.newIntent(new Intent("action_answer"));

        List<String> scripts = evaluated();
        assertEquals(1, scripts.size());
        assertEvent(scripts.get(0), "incoming_call", "{\"call_id\":\"call-9\",\"accepted\":true}");
        assertNull(shadowOf(notificationManager).getNotification(99));
    }

    @Test
    public void answerThatStartsTheAppIsStoredForTheWebLayerAndCancelsTheNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(99, new Notification());
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("callCallId", "call-9").apply();

        // A new activity is started with the answer action and no appReady, so the answer is
        // stored in CALL_ID and ACTION_ANSWER for appReady to replay.
        Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).setAction("action_answer")).setup();

        assertEquals("call-9", Utils.getSharedPreferenceValue(context, "CALL_ID"));
        assertTrue(Utils.getSharedPreferenceBooleanValue(context, "ACTION_ANSWER"));
        assertNull(shadowOf(notificationManager).getNotification(99));
    }

    @Test
    public void eventsReachTheWebLayerOfARecreatedActivity() {
        // Rebuilds the activity with a new bridge and WebView, whose page must register its
        // listeners again.
        controller.recreate();
        // Restarting the count gives the new listeners IDs 1 to 3 again, which is what assertEvent
        // expects.
        callbackId = 0;
        for (String eventName : EVENTS) {
            call("addListener", "{\"eventName\":\"" + eventName + "\"}");
        }

        // The static entry point must reach the new WebView, not the destroyed one.
        CustomNativePlugin.NotifyIncomingCall("call-4", false);

        List<String> scripts = evaluated();
        assertEquals(1, scripts.size());
        assertEvent(scripts.get(0), "incoming_call", "{\"call_id\":\"call-4\",\"accepted\":false}");
    }

    @Test
    public void hangUpBeforeTheWebLayerIsReadyIsStoredAndReplayedOnResume() {
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("callCallId", "call-9").apply();

        // With no appReady since start-up, the hang-up is stored under CALL_ID instead of being
        // emitted.
        controller.newIntent(new Intent("action_hungup"));
        assertEquals(0, evaluated().size());
        assertEquals("call-9", Utils.getSharedPreferenceValue(context, "CALL_ID"));

        // Marks the app as started, so the next resume replays the stored hang-up.
        Utils.setSharedPreferenceValue(context, "APP_STARTED", true);
        // Resuming replays the stored call with accepted set to false.
        controller.pause().resume();
        List<String> scripts = evaluated();
        assertEquals(1, scripts.size());
        assertEvent(scripts.get(0), "incoming_call", "{\"call_id\":\"call-9\",\"accepted\":false}");

        // A second resume emits nothing, so the replay cleared the stored call.
        controller.pause().resume();
        assertEquals(0, evaluated().size());
    }
}
