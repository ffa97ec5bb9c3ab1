/*
 * Full-screen dialog that hosts a VolumeControlsView and passes data and a listener through to it.
 * The view exists only after onCreate sets the content. Until then volumeView is null,
 * volumeViewListener reads null and drops writes, and update has no view to call. show adds the
 * window as unfocusable, applies immersive system UI flags, then makes the window focusable again.
 */
package com.briledor.android.module.docktablet.volume

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import com.briledor.android.module.docktablet.R
import com.briledor.android.module.docktablet.deviceinfo.DeviceInfoViewData

class VolumeDialog : Dialog {
    /**
     * Looked up on every access rather than cached.
     */
    val volumeView: VolumeControlsView?
        get() = findViewById(R.id.volumeDialogVolumeControlsView)

    /**
     * The listener is stored on the view itself, so a listener assigned before the content exists
     * is lost.
     */
    var volumeViewListener: VolumeControlsView.Listener?
        get() = volumeView?.listener
        set(listener) {volumeView?.listener = listener}

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setBackgroundDrawableResource(R.drawable.bg_card_primary)
        setContentView(R.layout.dock_tablet_dialog_volume)

        findViewById<Button>(R.id.volumeDialogReturnButton).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The view is looked up without a null check, so call this only after the dialog has been
     * created.
     */
    fun update(deviceInfoViewData: DeviceInfoViewData) {
        findViewById<VolumeControlsView>(R.id.volumeDialogVolumeControlsView).update(deviceInfoViewData)
    }

    override fun show() {
        // The window is added without focus while the immersive flags are set on its decor view.
        // The flag is cleared again once those flags are in place.
        this.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        this.window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Hide navigation bar
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    // Hide status bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        this.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
