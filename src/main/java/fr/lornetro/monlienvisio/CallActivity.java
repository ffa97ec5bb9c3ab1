/*
 * Full-screen incoming-call screen, opened by the call notification's full-screen intent. It wakes
 * and unlocks the display, plays the default ringtone, and shows the caller's name and photo that
 * MyFirebaseMessagingService saved in the "pref" preferences. Accept and refuse each clear
 * notification 99, stop the ringing and pass the choice to MainActivity as the intent action
 * "action_answer" or "action_hungup". A 30-second timer closes the screen if neither button is
 * pressed. The player and the timer are kept in fields so that onDestroy can release the player
 * and cancel the timer.
 */
package fr.lornetro.monlienvisio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class CallActivity extends AppCompatActivity {

    /**
     * Ringtone player. It stays null when no default ringtone can be played, so each use checks it
     * first.
     */
    private MediaPlayer mp;
    /**
     * Carries the 30-second timeout, which onDestroy clears.
     */
    private Handler h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        TextView textView = findViewById(R.id.callNameTextView);
        ImageView imageView = findViewById(R.id.callImageView);
        ImageButton imageButtonRefuse = findViewById(R.id.callRefuseButton);
        ImageButton imageButtonAccept = findViewById(R.id.callAcceptButton);

        // These flags let the screen show over the lock screen and turn the display on when the
        // notification fires on a sleeping device. They also keep the display on while it rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // null without a default ringtone (or with a silent one): the screen shows without ringing.
        mp = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

        if (mp != null) {
            mp.start();
        }

        SharedPreferences sharedPreferences = this.getSharedPreferences("pref", Context.MODE_PRIVATE);

        textView.setText(sharedPreferences.getString("callReceiverName", ""));
        String urlImage = sharedPreferences.getString("callReceiverImage", "");
        // An empty image URL is never loaded; the image view's background is cleared instead.
        if (urlImage != null && urlImage.length() > 0) {
            Glide.with(this)
                    .load(urlImage)
                    .circleCrop()
                    .into(imageView);
        } else {
            imageView.setBackground(null);
        }

        imageButtonRefuse.setOnClickListener(view -> refuseAction());
        imageButtonAccept.setOnClickListener(view -> acceptAction());

        // Stop ringing and close the screen if the call is not handled within 30 seconds
        h = new Handler();
        h.postDelayed(() -> {
            cancelNotification();
            if (mp != null) {
                mp.stop();
            }
            finish();
        }, 30000);

    }

    /**
     * The timeout no longer runs once the screen is gone, and the player is released.
     */
    @Override
    protected void onDestroy() {
        h.removeCallbacksAndMessages(null);
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 99 is the id MyFirebaseMessagingService posts the call notification under. The
        // broadcast collapses the notification shade.
        notificationManager.cancel(99);
        this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private void acceptAction() {
        cancelNotification();
        if (mp != null) {
            mp.stop();
        }
        // MainActivity.onNewIntent matches this exact action string and pairs it with the stored
        // call id to report an answer.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction("action_answer");
        startActivity(intent);
        finish();
    }

    private void refuseAction() {
        cancelNotification();
        if (mp != null) {
            mp.stop();
        }
        // With this action, onNewIntent reports the same stored call id with "accepted" set to
        // false.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction("action_hungup");
        startActivity(intent);
        finish();
    }
}
