// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin generated
// (kotlinx.android.synthetic), which can't be had: each called name is a findViewById of its id.
package kotlinx.android.synthetic.main.common_briledor_dialog

import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import com.briledor.android.library.R

val Dialog.briledorDialogTitleTextView: TextView get() = findViewById(R.id.briledorDialogTitleTextView)
val Dialog.briledorDialogMessageTextView: TextView get() = findViewById(R.id.briledorDialogMessageTextView)
val Dialog.briledorDialogYesButton: Button get() = findViewById(R.id.briledorDialogYesButton)
val Dialog.briledorDialogNoButton: Button get() = findViewById(R.id.briledorDialogNoButton)
