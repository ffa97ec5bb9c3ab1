/*
 * Shows a two-button confirmation dialog whose title, message and click listener come from a
 * Config that must be stored through setup before the dialog is first shown, because onCreate
 * reads it once to fill the inflated layout. The companion show does this in the right order with
 * the light theme. Title and message each prefer the resource id over the plain string and are
 * hidden when neither is given. Both buttons dismiss the dialog and then forward to the one
 * listener with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.briledor.android.library.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.briledor.android.library.R

import kotlinx.android.synthetic.main.common_briledor_dialog.*

class BriledorDialog(context: Context, themeResId: Int = R.style.DialogTheme_Dark): AlertDialog(context, themeResId)
{
    //<editor-fold desc=" Inner Classes ">

    data class Config(
            @StringRes val titleRes: Int? = null,
            val title: String? = null,
            @StringRes val messageRes: Int? = null,
            val message: String? = null,
            val onClickListener: DialogInterface.OnClickListener? = null)
    //</editor-fold>

    //<editor-fold desc=" Static properties & methods ">

    companion object
    {
        // Differs from the constructor's default only in using the light theme instead of the dark
        // one.
        fun createLightDialog(context: Context) : BriledorDialog
        {
            return BriledorDialog(context, R.style.DialogTheme_Light)
        }

        fun show( context: Context,
                  @StringRes titleRes: Int? = null,
                  title: String? = null,
                  @StringRes messageRes: Int? = null,
                  message: String? = null,
                  onClickListener: DialogInterface.OnClickListener? = null): BriledorDialog
        {
            // Setup runs inside apply before show, so onCreate already sees the config.
            val dialog = createLightDialog( context ).apply {
                setup( Config(titleRes, title, messageRes, message, onClickListener) )
            }

            dialog.show()
            return dialog
        }
    }
    //</editor-fold>

    //<editor-fold desc=" Properties & constructors ">

    private var config: Config? = null
    //</editor-fold>

    //<editor-fold desc=" Public methods ">

    fun setup(config: Config)
    {
        // The views are filled from config only in onCreate, so calling this after the dialog is
        // created does not change the text already shown.
        this.config = config
    }
    //</editor-fold>

    //<editor-fold desc=" Overrided methods ">

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView( (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.common_briledor_dialog, null) )

        when {

            // A resource id wins over a string: with titleRes set and title "Hi", the resource
            // text is shown and "Hi" is ignored.
            config?.titleRes != null -> {
                briledorDialogTitleTextView.setText(config?.titleRes!!)
            }

            config?.title != null -> {
                briledorDialogTitleTextView.setText(config?.title)
            }

            else -> {
                // This is reached when both title fields are null or setup was never called.
                briledorDialogTitleTextView.visibility = View.GONE
            }
        }

        when {

            config?.messageRes != null -> {
                briledorDialogMessageTextView.setText(config?.messageRes!!)
            }

            config?.message != null -> {
                briledorDialogMessageTextView.setText(config?.message)
            }

            else -> {
                briledorDialogMessageTextView.visibility = View.GONE
            }
        }

        briledorDialogYesButton.setOnClickListener {

            // The dialog is dismissed first, so the listener runs after dismissal has started, and
            // with a null listener the click only dismisses.
            dismiss()
            Log.d("Gelog", "briledorDialogYesButton ${config?.onClickListener}")

            config?.onClickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
        }

        briledorDialogNoButton.setOnClickListener {

            dismiss()
            Log.d("Gelog", "briledorDialogNoButton ${config?.onClickListener}")

            // The negative button passes the same listener the BUTTON_NEGATIVE constant, so one
            // listener tells the two buttons apart by this value.
            config?.onClickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        }
    }
    //</editor-fold>
}
