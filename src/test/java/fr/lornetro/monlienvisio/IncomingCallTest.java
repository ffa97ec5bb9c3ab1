/*
 * Exercises the incoming-call flow: MyFirebaseMessagingService handling a call push,
 * NotificationActivity's reject intent, and CallActivity's ringing screen. receive builds a
 * RemoteMessage with a name, callId "call-3" and an optional image, and hands it straight to the
 * service. The service stores these in the "pref" file and, when the app is in the background,
 * posts notification 99. ring seeds the same file and notification before starting CallActivity,
 * so the screen tests can check what it shows and that it cancels 99. setUp registers the default
 * ringtone with ShadowMediaPlayer so that CallActivity's player can start.
 */
package fr.lornetro.monlienvisio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The incoming-call push, the ringing screen and the notification's reject button. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * Preferences and system services reached through this context are shared with the service and
     * activities under test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * ShadowMediaPlayer needs media info for each data source it plays. A 1000 ms duration with 0
     * ms preparation delay lets the ringtone start at once.
     */
    @Before
    public void setUp() {
        // The device's ringtone, as the host provides it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Glide keeps a static instance. Tearing it down keeps one test's loads and caches out of
        // the next.
        Glide.tearDown();
    }

    /**
     * JUnit makes a new test instance for each test, so every test gets a newly created service.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    private void receive(String name, String image) {
        // Every push carries callId "call-3". The image key is added only when one is given.
        RemoteMessage.Builder message = new RemoteMessage.Builder("server").addData("name", name).addData("callId", "call-3");
        if (image != null) {
            message.addData("image", image);
        }
        // Calls the handler directly, without Firebase's delivery path.
        service.onMessageReceived(message.build());
    }

    private SharedPreferences pref() {
        // This is the file the service writes and CallActivity reads.
        return context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    @Test
    public void pushInTheBackgroundPostsTheCallNotification() throws Exception {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the app count as in the background, which is the case that
        // posts a notification.
        shadowOf(activityManager).setProcesses(Collections.emptyList());

        File photo = new File(context.getCacheDir(), "bob.png");
        // An 8x8 PNG on disk gives the push a real file path to load as the photo.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        // Firebase delivers messages on a worker thread, where Glide can wait for the photo.
        Thread worker = new Thread(() -> receive("Bob", photo.getPath()));
        worker.start();
        // join waits for the whole handler to finish, so the assertions below see all of its
        // writes.
        worker.join();

        assertEquals("Bob", pref().getString("callReceiverName", null));
        assertEquals(photo.getPath(), pref().getString("callReceiverImage", null));
        assertEquals("call-3", pref().getString("callCallId", null));
        // 99 is the notification ID that the answer, refuse, reject and timeout paths all cancel.
        Notification notification = shadowOf(notificationManager).getNotification(99);
        assertEquals("NOTIFICATION_CHANNEL_ID", notification.getChannelId());
        assertEquals("Incoming call from Bob", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The full-screen intent opens the ringing screen, CallActivity.
        assertEquals(CallActivity.class.getName(), shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        // Inflates the notification's custom RemoteViews into a throwaway parent so the name and
        // photo views can be read.
        View content = notification.contentView.apply(context, new FrameLayout(context));
        assertEquals("Bob", ((TextView) content.findViewById(R.id.callNameTextView)).getText().toString());
        // A non-null drawable shows that the photo file was loaded into the view.
        assertNotNull(((ImageView) content.findViewById(R.id.callPhotoImageView)).getDrawable());
    }

    @Test
    public void pushInTheForegroundPostsNothing() {
        // By default the app counts as in the foreground: the call ID is still stored, but no
        // notification is posted.
        receive("Bob", null);

        assertEquals("call-3", pref().getString("callCallId", null));
        assertNull(shadowOf(notificationManager).getNotification(99));
    }

    @Test
    public void rejectButtonRemovesTheNotification() {
        notificationManager.notify(99, new Notification());
        // Starting NotificationActivity with this intent's saved Intent acts like tapping reject
        // on notification 99.
        PendingIntent dismiss = NotificationActivity.getDismissIntent(99, context);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, shadowOf(dismiss).getSavedIntent()).setup().get();

        assertNull(shadowOf(notificationManager).getNotification(99));
        assertTrue(activity.isFinishing());
    }

    private ActivityController<CallActivity> ring() {
        // An empty image string is why the ringing screen ends up with no background.
        pref().edit().putString("callReceiverName", "Bob").putString("callReceiverImage", "").apply();
        // Posted so that each screen test can check that the screen cancels it.
        notificationManager.notify(99, new Notification());
        // setup() runs the activity through resume, by which point ringing has started.
        return Robolectric.buildActivity(CallActivity.class).setup();
    }

    private static MediaPlayer player(CallActivity activity) throws Exception {
        // mp is private, so it is read by reflection. It stays null when the ringtone cannot be
        // set.
        Field field = CallActivity.class.getDeclaredField("mp");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    @Test
    public void ringingScreenShowsTheCallerAndAnswers() throws Exception {
        CallActivity activity = ring().get();

        assertEquals("Bob", ((TextView) activity.findViewById(R.id.callNameTextView)).getText().toString());
        assertNull(activity.findViewById(R.id.callImageView).getBackground());
        assertTrue(player(activity).isPlaying());

        activity.findViewById(R.id.callAcceptButton).performClick();

        // Accept forwards to MainActivity with action_answer, the action whose handling
        // AppJobsTest covers.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("action_answer", started.getAction());
        assertNull(shadowOf(notificationManager).getNotification(99));
        // The ringtone stops once the call is answered.
        assertFalse(player(activity).isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ringingScreenShowsAndAnswersWithoutADefaultRingtone() throws Exception {
        // Makes setting the default ringtone throw IOException, so the screen must open without a
        // player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new IOException("no ringtone"));
        CallActivity activity = ring().get();
        assertNull(player(activity));

        activity.findViewById(R.id.callAcceptButton).performClick();
        // Accept still closes the screen when there is no player to stop.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ringingScreenRefuses() {
        CallActivity activity = ring().get();

        activity.findViewById(R.id.callRefuseButton).performClick();

        // Refuse sends action_hungup instead of action_answer.
        assertEquals("action_hungup", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(notificationManager).getNotification(99));
    }

    @Test
    public void ringingScreenClosesByItselfAfterThirtySeconds() {
        CallActivity activity = ring().get();
        assertNotNull(activity.findViewById(R.id.callImageView));

        // Main-looper time is simulated. Not closed after 29 s but closed after 30 s means the
        // timeout falls after 29 s and no later than 30 s after setup.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(notificationManager).getNotification(99));
    }
}
