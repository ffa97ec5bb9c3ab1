/*
 * Base ConstraintLayout for rows in BaseAdapter2: the adapter sets listener on creation and calls
 * update on binding. The default update only stores the model, so an override keeps model set only
 * by calling super.
 */
package com.briledor.android.library.components.recycler_view.neww

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.briledor.android.library.components.recycler_view.ItemModel

abstract class ItemView2<MODEL: ItemModel, LISTENER: ItemView2.Listener> @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {

    open var model: MODEL? = null

    interface Listener

    open var listener: LISTENER? = null

    open fun update(model: MODEL){
        this.model = model
    }

}
