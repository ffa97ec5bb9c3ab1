package com.briledor.android.library.utils.demo_mode

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.briledor.android.library.ui.VideoViewActivity

/**
 * Demo mode: after a delay, plays the presentation video full screen in [VideoViewActivity], never
 * while a video is already playing.
 */
class DemoModeManager private constructor(private val context: Context) {

    private val handler = Handler(Looper.getMainLooper())
    private var videoPath: String? = null
    private var isVideoPlaying = false

    private val startVideo = Runnable {
        val path = videoPath
        if (!isVideoPlaying && path != null) {
            context.startActivity(Intent(context, VideoViewActivity::class.java)
                .putExtra("videoPath", path)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    fun setVideoPlaying(isVideoPlaying: Boolean) {
        this.isVideoPlaying = isVideoPlaying
        if (isVideoPlaying) {
            handler.removeCallbacks(startVideo)
        }
    }

    /**
     * Schedules the video after [delayMs], replacing any earlier schedule; a null path keeps the
     * video given before.
     */
    fun activateAndStart(videoPath: String?, delayMs: Long) {
        videoPath?.let { this.videoPath = it }
        handler.removeCallbacks(startVideo)
        handler.postDelayed(startVideo, delayMs)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: DemoModeManager? = null

        @JvmStatic
        fun i(context: Context): DemoModeManager =
            instance ?: DemoModeManager(context.applicationContext).also { instance = it }
    }
}
