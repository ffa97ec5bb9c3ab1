package com.briledor.android.library.ui;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.briledor.android.library.R;
import com.briledor.android.library.utils.demo_mode.DemoModeManager;

/**
 * This activity is a dedicated video player. It displays a video in full screen and full window,
 * and any touch event leads to exit this activity.
 * This activity is typically used for "unique/demo mode" when in front view mode, displaying a
 * presentation video.
 * This activity pauses the demoModeManager (when playing a video and at onResume) and resumes it
 * (at onPause).
 */
public class VideoViewActivity
        extends AppCompatActivity
        implements View.OnTouchListener {

    /**
     * Created in onCreate before any playVideo or onTouch call, which both rely on it being set.
     */
    private VideoView videoView = null;

    /**
     * Set the view.
     * The view is a simple VideoView displayed on a full window layout filling MATCH_PARENT.
     *
     * @param savedInstanceState the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // full screen !
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        // create view
        FrameLayout frameLayout = new FrameLayout(this);
        // The opaque black background fills the areas the centred video leaves uncovered.
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView = new VideoView(this);
        // center the video on that view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        videoView.setLayoutParams(params);
        videoView.setOnTouchListener(this);

        frameLayout.addView(videoView);
        setContentView(frameLayout);


        // get the video file path, and play the video
        String videoFilePath = getIntent().getStringExtra("videoPath");
        // Without a "videoPath" extra, playVideo is skipped, so demo mode is never paused; the
        // toast is shown and the activity closes.
        if (videoFilePath != null) {
            playVideo(videoFilePath);
        } else {
            Toast.makeText(this, getString(R.string.video_view_activity_cannot_play_video_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Called when a new intent is fired from singleTop mode.
     * Get the "videoPath" extra from the intent, and play the associated video.
     *
     * @param intent the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // get the video file path, and play the video
        String videoFilePath = intent.getStringExtra("videoPath");
        // A new intent replaces the current video with the new path on the same VideoView.
        if (videoFilePath != null) {
            playVideo(videoFilePath);
        } else {
            Toast.makeText(this, getString(R.string.video_view_activity_cannot_play_video_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Play the video.
     * @param videoFilePath the path to video file.
     */
    private void playVideo(@NonNull String videoFilePath) {
        // pause Demo Mode Manager.
        DemoModeManager.i(this).setVideoPlaying(true);

        // play the video on screen!
        videoView.setVideoPath(videoFilePath);
        // Looping and start are set only once the player is prepared, so the video plays as soon
        // as it can and repeats until a touch closes the activity.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
    }

    /**
     * Called when touch event has been detected. Never consume the event.
     * Finish this activity as this activity is only to display video.
     * @param v the touched view.
     * @param event the touch event.
     * @return always false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // exit from this player activity on any touch detection.
        videoView.stopPlayback();
        finish();
        // The activity finishes on the first event of the gesture, so returning false has no
        // effect on later events.
        return false;
    }

    /**
     * Back from a pause with the video still on screen, Demo Mode Manager is paused again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DemoModeManager.i(this).setVideoPlaying(true);
    }

    /**
     * On pause, resume Demo Mode Manager after a 5 minutes delay.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The playing flag is cleared before the restart is scheduled, undoing the pause set in
        // playVideo.
        DemoModeManager.i(VideoViewActivity.this).setVideoPlaying(false);
        // 300000 ms is 5 minutes. This runs on every pause, including after finish() from a touch
        // or a missing path, so demo mode is always rescheduled when the player leaves.
        DemoModeManager.i(VideoViewActivity.this).activateAndStart(null, 300000L);
    }
}
