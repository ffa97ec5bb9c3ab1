/*
 * Base row view for the draggable adapter: subclasses supply the drag handle view and a selected
 * state. isDraggable shows or hides the handle. Draggability is read back from the handle's
 * visibility, so a null handle always reads as not draggable and ignores writes.
 */
package com.briledor.android.library.components.recycler_view.draggable2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.briledor.android.library.components.recycler_view.ItemModel
import com.briledor.android.library.components.recycler_view.neww.ItemView2

abstract class DraggableItemView<
    MODEL : ItemModel,
    LISTENER : ItemView2.Listener> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ItemView2<MODEL, LISTENER>(context, attrs, defStyleAttr) {

    abstract val draggableTouchView: View?

    //----------------------------------------------
    // interface
    //----------------------------------------------

    open var isDraggable: Boolean
        get() = draggableTouchView?.visibility == View.VISIBLE
        set(value) {
            draggableTouchView?.visibility = if (value) View.VISIBLE else View.GONE
        }

    abstract var isDraggableSelected: Boolean


}
