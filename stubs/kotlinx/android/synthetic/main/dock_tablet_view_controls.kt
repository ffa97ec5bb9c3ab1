// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin generated
// (kotlinx.android.synthetic), which can't be had: each called name is a findViewById of its id.
package kotlinx.android.synthetic.main.dock_tablet_view_controls.view

import android.view.View
import android.widget.ImageView
import android.widget.TextClock
import com.briledor.android.library.ui.views.BatteryView
import com.briledor.android.module.docktablet.R

val View.dockControlsTextClock: TextClock get() = findViewById(R.id.dockControlsTextClock)
val View.dockControlsHelpImageView: ImageView get() = findViewById(R.id.dockControlsHelpImageView)
val View.dockControlsWifiImageView: ImageView get() = findViewById(R.id.dockControlsWifiImageView)
val View.dockControlsVolumeImageView: ImageView get() = findViewById(R.id.dockControlsVolumeImageView)
val View.dockControlsBatteryView: BatteryView get() = findViewById(R.id.dockControlsBatteryView)
val View.dockControlsNotificationsImageView: ImageView get() = findViewById(R.id.dockControlsNotificationsImageView)
