/*
 * Compound view that inflates the add_button layout on creation. Passing this as root puts the
 * inflated views directly inside this ConstraintLayout.
 */
package com.briledor.android.library.components.recycler_view.neww

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.briledor.android.library.R

class AddButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.add_button, this)
    }
}
