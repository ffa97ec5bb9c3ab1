/*
 * Turns an FCM data message into an incoming-call alert. The caller's name, image URL and call id
 * are first saved to the "pref" file, where CallActivity and MainActivity read them. Then, only
 * when the app is not in the foreground, it posts a ringing, ongoing notification with id 99. Its
 * custom view carries answer and reject buttons, and its full-screen intent opens CallActivity.
 * ForegroundCheckTask runs the foreground test, and its result is awaited before anything is
 * shown.
 */
package fr.lornetro.monlienvisio;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences sharedPreferences = this.getBaseContext().getSharedPreferences("pref", Context.MODE_PRIVATE);

        // The keys read are "name", "image" and "callId"; a missing key gives null.
        Map<String, String> message = remoteMessage.getData();
        Context context = getApplicationContext();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("callReceiverName", message.get("name"));
        editor.putString("callReceiverImage", message.get("image"));
        editor.putString("callCallId", message.get("callId"));
        editor.apply();

        try {
            // execute(...).get() blocks this thread until the background check returns. Any
            // exception from it goes to the outer catch, and then no notification is shown.
            boolean isForeground = new ForegroundCheckTask().execute(context).get();
            // Show the incoming call notification only when the app is not in the foreground
            if (!isForeground) {
                RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.call);

                Intent notifyIntent = new Intent(this, MainActivity.class);
                Intent callIntent = new Intent(this, CallActivity.class);

                Intent answerIntent = new Intent(this, MainActivity.class);
                answerIntent.setAction("action_answer");

                // These PendingIntents share request code 0 but stay distinct, because their
                // intents differ in target class or action.
                PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                final PendingIntent dismissPendingIntent = NotificationActivity.getDismissIntent(99, this);
                PendingIntent answerPendingIntent = PendingIntent.getActivity(this, 0, answerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // Reject uses NotificationActivity's dismiss intent for id 99. Answer reaches
                // MainActivity with "action_answer", which onNewIntent handles.
                collapsedView.setOnClickPendingIntent(R.id.callRejectButton, dismissPendingIntent);
                collapsedView.setOnClickPendingIntent(R.id.callAnswerButton, answerPendingIntent);

                collapsedView.setTextViewText(R.id.callNameTextView, message.get("name"));
                try {
                    // Loads the photo synchronously as a 512 by 512 bitmap. Any failure is caught,
                    // and the notification goes out without a photo.
                    Bitmap bitmap = Glide.with(context)
                            .asBitmap()
                            .load(message.get("image"))
                            .submit(512, 512)
                            .get();

                    collapsedView.setImageViewBitmap(R.id.callPhotoImageView, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists leaves its settings unchanged, so
                    // the ringtone sound and maximum importance come from the first creation.
                    NotificationChannel channel = new NotificationChannel("NOTIFICATION_CHANNEL_ID", "Incoming Calls", NotificationManager.IMPORTANCE_MAX);
                    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());

                    NotificationManager notificationManager = getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);
                }

                // Below Android O, the channel id is ignored, and priority and category shape the
                // alert instead.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID");
                builder.setOngoing(true);
                builder.setSmallIcon(R.drawable.ic_location_on);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setCategory(NotificationCompat.CATEGORY_CALL);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                builder.setFullScreenIntent(fullScreenPendingIntent, true);
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                builder.setCustomContentView(collapsedView);
                builder.setCustomBigContentView(collapsedView);
                builder.setTicker(getString(R.string.app_name));
                builder.setContentText(getString(R.string.incoming_call_from)+" "+message.get("name"));
                builder.setContentIntent(notifyPendingIntent);
                // Ongoing stops users from swiping it away. Auto-cancel removes it when its body
                // is tapped. The timeout removes it after 50 seconds, longer than CallActivity's
                // 30-second ring.
                builder.setAutoCancel(true);
                builder.setTimeoutAfter(50000);
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.notify(99, builder.build());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            // The system service comes from the enclosing service; the passed context only
            // supplies the package name.
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Foreground means this app's process has foreground importance. A null process
                // list counts as not in the foreground.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

    }

}
