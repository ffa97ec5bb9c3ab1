// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin generated
// (kotlinx.android.synthetic), which can't be had: each called name is a findViewById of its id.
package kotlinx.android.synthetic.main.common_icon_button.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.briledor.android.library.R

val View.iconButtonIconImageView: ImageView get() = findViewById(R.id.iconButtonIconImageView)
val View.iconButtonTextTextView: TextView get() = findViewById(R.id.iconButtonTextTextView)
