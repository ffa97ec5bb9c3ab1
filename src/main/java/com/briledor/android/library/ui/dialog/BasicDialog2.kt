package com.briledor.android.library.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.briledor.android.library.R
import com.briledor.android.library.components.toolbar.BriledorToolbarView
import com.briledor.android.library.utils.AppearanceUtils
import com.briledor.android.library.utils.DeviceUtils
import com.briledor.android.library.utils.ScreenUtils
import com.briledor.android.library.utils.extensions.dimen
import com.briledor.android.library.utils.extensions.hide
import com.briledor.android.library.utils.extensions.isTablet
import com.briledor.android.library.utils.extensions.setPadding
import com.briledor.android.library.utils.extensions.show

/**
 * Modélise un dialog de base bloquant avec en soi une toolbar et créé avec la classe Dialog
 */
class BasicDialog2 : Dialog, View.OnClickListener {

    constructor(context: Context) : super(context)

    /**
     * Modélise un dialog de base bloquant avec en soi une toolbar et créé avec la classe Dialog
     * @property context le context requis pour instancier la classe Dialog
     * @property themeResId le style à appliquer au dialog
     * @property cancelable défini si le dialog est annulable
     * @property cancelListener listener d'annulation
     */
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //On override les paramètres par défaut, sinon le dialog ne peut occuper la totalité de l'écran
        window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Met à jour un champ texte
     * @property textView le TextView à mettre à jour
     * @property text la donnée sous forme de String ou on privilégie l'utilisation de cette donnée plutôt que la resource
     * @property textId si la donnée String n'est pas définie, on l'a récupère depuis l'id de la resource StringId
     */
    private fun updateField(textView: TextView, text: String?, @StringRes textId: Int?) {
        // A non-blank string wins over the resource. A blank string such as "  " falls back to the
        // resource. If neither is usable, the view keeps whatever text it already had.
        when {
            !text.isNullOrBlank() -> textView.text = text
            // Ids of 0 or below are treated as absent.
            textId != null && textId > 0 -> textView.setText(textId)
        }
        // Visibility follows the final text, so a button or message left without text is GONE.
        // This also makes it unclickable.
        textView.visibility = if (textView.text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Met à jour les données de ce dialog
     * @property title le titre de la toolbar
     * @property titleIdRes si la donnée String n'est pas définie pour le titre, on l'a récupère depuis l'id de la resource StringId
     * @property message data à afficher
     * @property messageIdRes si la donnée String n'est pas définie pour le message, on l'a récupère depuis l'id de la resource StringId
     * @property yes texte du bouton yes ou réponse positive
     * @property yesIdRes si la donnée String n'est pas définie pour la réponse positive, on l'a récupère depuis l'id de la resource StringId
     * @property no texte du bouton no ou réponse négative
     * @property noIdRes si la donnée String n'est pas définie pour la réponse négative, on l'a récupère depuis l'id de la resource StringId
     * @property other texte du bouton other ou autre reponse
     * @property otherIdRes si la donnée String n'est pas définie pour la autre réponse, on l'a récupère depuis l'id de la resource StringId
     * @property messageGravity position du message dans son layout
     */
    private fun updateData(
        title: String? = null,
        @StringRes titleIdRes: Int? = null,
        message: String? = null,
        @StringRes messageIdRes: Int? = null,
        yes: String? = null,
        @StringRes yesIdRes: Int? = null,
        @DrawableRes yesDrawable: Int? = null,
        no: String? = null,
        @StringRes noIdRes: Int? = null,
        @DrawableRes noDrawable: Int? = null,
        other: String? = null,
        @StringRes otherIdRes: Int? = null,
        @DrawableRes otherDrawable: Int? = null,
        messageGravity: Int = Gravity.CENTER,
        progress: Boolean = false
    ) {
        val toolbar = findViewById<BriledorToolbarView>(R.id.dialog2BriledorToolbarView)
        val messageTextView = findViewById<TextView>(R.id.contentDialog2TextView)
        val yesButton = findViewById<Button>(R.id.yesDialog2Button)
        val otherButton = findViewById<Button>(R.id.otherDialog2Button)
        val noButton = findViewById<Button>(R.id.noDialog2Button)
        val progressBar = findViewById<ProgressBar>(R.id.progressDialog2ProgressBar)

        toolbar.setToolbarBackgroundColor(color = android.graphics.Color.TRANSPARENT)
        when {
            // For the title, the resource id takes priority over the string, which is the reverse
            // of updateField. An empty title string still shows the toolbar. Only when both are
            // null is the toolbar hidden.
            titleIdRes != null -> toolbar.setTitle(titleIdRes)
            title != null -> toolbar.setTitle(title)
            else -> toolbar.hide()
        }

        updateField(messageTextView, message, messageIdRes)
        updateField(yesButton, yes, yesIdRes)
        updateField(otherButton, other, otherIdRes)
        updateField(noButton, no, noIdRes)


        messageTextView.gravity = messageGravity


        if (yesDrawable != null) {
            // The drawable goes on the left. Passing 0 for the other three sides removes any top,
            // right or bottom drawable the button had. A null drawable leaves the button as the
            // layout defines it.
            yesButton.setCompoundDrawablesWithIntrinsicBounds(yesDrawable, 0, 0, 0)
        }

        if (otherDrawable != null) {
            otherButton.setCompoundDrawablesWithIntrinsicBounds(otherDrawable, 0, 0, 0)
        }

        if (noDrawable != null) {
            noButton.setCompoundDrawablesWithIntrinsicBounds(noDrawable, 0, 0, 0)
        }

        // All three buttons route to this dialog's onClick, which tells them apart by view id.
        yesButton.setOnClickListener(this)
        otherButton.setOnClickListener(this)
        noButton.setOnClickListener(this)

        //si la toolbar est masquée, son padding du haut prend la valeur de son padding du bas
        if (toolbar.visibility != View.VISIBLE) {
            toolbar.setPadding(top = toolbar.paddingBottom)
        }
        // The progress bar is only ever shown here, never hidden. When progress is false, the
        // layout's own visibility stays in effect.
        if (progress) {
            progressBar.show()
        }
    }

    /**
     * Listener appelé lors du click sur un des boutons, avec l'index du bouton
     */
    var onClickListener: DialogInterface.OnClickListener? = null

    /**
     * Callback provenant du listener d'un click d'un bouton.
     * @property v l'UI view cliquée
     */
    override fun onClick(v: View?) {
        // With no listener set, button clicks do nothing, and the dialog is never dismissed
        // automatically. The listener must call dismiss itself if that is wanted.
        onClickListener?.let {
            if (v != null) {
                when {
                    // Yes maps to BUTTON_POSITIVE, other to BUTTON_NEUTRAL, and no to
                    // BUTTON_NEGATIVE.
                    v.id == R.id.yesDialog2Button -> it.onClick(this, DialogInterface.BUTTON_POSITIVE)
                }
                when {
                    v.id == R.id.otherDialog2Button -> it.onClick(this, DialogInterface.BUTTON_NEUTRAL)
                }
                when {
                    v.id == R.id.noDialog2Button -> it.onClick(this, DialogInterface.BUTTON_NEGATIVE)
                }
            }
        }
    }

    /**
     * Affiche ce dialog
     * surcharge de la méthode de la classe mère avec pour but de définir certains paramètres gui
     */
    override fun show() {
        //si le device est un smartphone, le fullscreen est ignoré
        if (DeviceUtils.isPhone(context)) {
            // On phones the dialog is shown without the non-focusable step or the immersive flags.
            super.show()
            return
        }

        //le dialog est rendu non focusable le temps de son affichage
        window?.setFlags(
            LayoutParams.FLAG_NOT_FOCUSABLE,
            LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        //définit les drapeaux gui systemUI à ce dialog
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            // Hide navigation bar if possible
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            // Hide status bar
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            // Lay out the content beneath the navigation bar
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            // Tells the system to layout the activity beneath the status bar as it expands if and
            // when the status bar appears
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        //une fois affiché, le dialog redevient focusable
        window?.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Met à jour le message dans ce dialog
     * @property message contenu à afficher en String, résolution sur l'objet String directement
     * @property messageIdRes contenu à afficher en StringRes, si le String est null ou vide, on résout avec le StringRes
     */
    fun updateMessage(message: String? = null, @StringRes messageIdRes: Int? = null) {
        val messageTextView = findViewById<TextView>(R.id.contentDialog2TextView)
        updateField(messageTextView, message, messageIdRes)
    }

    /**
     * Showcase companion du  BasicDialog
     * @property context contexte
     * @property title titre de la toolbar
     * @property titleIdRes titre de la toolbar sous forme d'un StringId
     * @property message message à afficher
     * @property messageIdRes message à afficher sous forme d'un StringId
     * @property yes texte positive
     * @property yesIdRes texte positive sous forme d'un StringId
     * @property no texte négative
     * @property noIdRes texte négative sous forme d'un StringId
     * @property other texte autre
     * @property otherIdRes texte autre sous forme d'un StringId
     * @property messageGravity position du message dans son layout
     * @property onClickListener listener des messages des boutons
     * @property onCancelListener listener pour l'annulation du dialog
     */
    companion object {
        fun show(
            context: Context,
            title: String? = null,
            @StringRes titleIdRes: Int? = null,
            message: String? = null,
            @StringRes messageIdRes: Int? = null,
            yes: String? = null,
            @StringRes yesIdRes: Int? = null,
            no: String? = null,
            @StringRes noIdRes: Int? = null,
            other: String? = null,
            @StringRes otherIdRes: Int? = null,
            messageGravity: Int = Gravity.CENTER,
            onClickListener: DialogInterface.OnClickListener,
            onCancelListener: DialogInterface.OnCancelListener? = null
        ): BasicDialog2 {
            val dialog = BasicDialog2(context, R.style.BasicDialogTheme)
            // The content view must be set before any findViewById call, including those inside
            // updateData. Without it the lookups return null and the later accesses throw.
            dialog.setContentView(R.layout.common_basic_dialog2)

            val layout = dialog.findViewById<ConstraintLayout>(R.id.rootDialog2ConstraintLayout)
            layout.also {
                // The root's params are replaced with FrameLayout params so that the casts on the
                // next lines are valid. The root is full width with the margins from resources,
                // and wraps its content in height.
                it.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                (it.layoutParams as FrameLayout.LayoutParams).marginStart = context.dimen(R.dimen.basicDialogMarginStart)
                (it.layoutParams as FrameLayout.LayoutParams).marginEnd = context.dimen(R.dimen.basicDialogMarginEnd)
                (it.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                val padding = if (it.isTablet) AppearanceUtils.convertDpToPxInt(context, 20)
                else AppearanceUtils.convertDpToPxInt(context, 10)

                it.setPadding(padding, right = padding, bottom = padding)
            }

            val screenSize = ScreenUtils.getScreenSize(context)
            val scrollView = dialog.findViewById<ScrollViewMaxHeight>(R.id.contentDialog2ScrollView)
            scrollView.apply {
                // The content scrolls once it reaches half the screen height. Integer division
                // applies, so a height of 1081 gives 540.
                setMaxHeight(screenSize.y / 2)
            }

            // No drawables are passed and progress stays false. messageGravity is passed as the
            // last positional argument.
            dialog.updateData(
                title,
                titleIdRes,
                message,
                messageIdRes,
                yes,
                yesIdRes,
                null,
                no,
                noIdRes,
                null,
                other,
                otherIdRes,
                null,
                messageGravity)
            // Set after updateData but before show, so no click can reach onClick before a
            // listener is present.
            dialog.onClickListener = onClickListener
            // A null cancel listener leaves the dialog's current cancel listener unchanged.
            if (onCancelListener != null) {
                dialog.setOnCancelListener(onCancelListener)
            }

            // This calls the overridden show, so the phone check and the immersive handling apply.
            // The shown dialog is returned so the caller can update or dismiss it.
            dialog.show()

            return dialog
        }

        /**
         * Showcase un simple dialog sans bouton de type progress
         * @param context contexte
         * @param title titre de la toolbar
         * @property titleIdRes titre de la toolbar sous forme d'un StringId
         * @property message message à afficher
         * @property messageIdRes message à afficher sous forme d'un StringId
         */
        fun showProgress(
            context: Context,
            title: String? = null,
            @StringRes titleIdRes: Int? = null,
            message: String? = null,
            @StringRes messageIdRes: Int? = null
        ): BasicDialog2 {
            // No click listener is set here, so any button that ends up visible does nothing. The
            // caller is responsible for dismissing the returned dialog.
            val dialog = BasicDialog2(context, R.style.BasicDialogTheme)
            dialog.setContentView(R.layout.common_basic_dialog2)

            val layout = dialog.findViewById<ConstraintLayout>(R.id.rootDialog2ConstraintLayout)
            layout.also {
                it.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                (it.layoutParams as FrameLayout.LayoutParams).marginStart = context.dimen(R.dimen.basicDialogMarginStart)
                (it.layoutParams as FrameLayout.LayoutParams).marginEnd = context.dimen(R.dimen.basicDialogMarginEnd)
                (it.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                val padding = if (it.isTablet) AppearanceUtils.convertDpToPxInt(context, 20)
                else AppearanceUtils.convertDpToPxInt(context, 10)

                it.setPadding(padding, right = padding, bottom = padding)
            }

            val screenSize = ScreenUtils.getScreenSize(context)
            val scrollView = dialog.findViewById<ScrollViewMaxHeight>(R.id.contentDialog2ScrollView)
            scrollView.apply {
                setMaxHeight(screenSize.y / 2)
            }

            // Button texts are not passed, so the buttons stay hidden unless the layout gives them
            // text.
            dialog.updateData(
                title,
                titleIdRes,
                message,
                messageIdRes,
                progress = true)
            dialog.show()

            return dialog
        }


        /**
         * This overload takes no gravity or listeners. The message is centred, and any button
         * click simply dismisses the dialog.
         */
        fun show(
            context: Context,
            title: String? = null,
            @StringRes titleIdRes: Int? = null,
            message: String? = null,
            @StringRes messageIdRes: Int? = null,
            yes: String? = null,
            @StringRes yesIdRes: Int? = null,
            @DrawableRes yesDrawable: Int? = null,
            no: String? = null,
            @StringRes noIdRes: Int? = null,
            @DrawableRes noDrawable: Int? = null,
            other: String? = null,
            @StringRes otherIdRes: Int? = null,
            @DrawableRes otherDrawable: Int? = null
        ): BasicDialog2 {
            val dialog = BasicDialog2(context, R.style.BasicDialogTheme)
            dialog.setContentView(R.layout.common_basic_dialog2)

            val layout = dialog.findViewById<ConstraintLayout>(R.id.rootDialog2ConstraintLayout)
            layout.also {
                it.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                (it.layoutParams as FrameLayout.LayoutParams).marginStart = context.dimen(R.dimen.basicDialogMarginStart)
                (it.layoutParams as FrameLayout.LayoutParams).marginEnd = context.dimen(R.dimen.basicDialogMarginEnd)
                (it.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                val padding = if (it.isTablet) AppearanceUtils.convertDpToPxInt(context, 20)
                else AppearanceUtils.convertDpToPxInt(context, 10)

                it.setPadding(padding, right = padding, bottom = padding)
            }

            val screenSize = ScreenUtils.getScreenSize(context)
            val scrollView = dialog.findViewById<ScrollViewMaxHeight>(R.id.contentDialog2ScrollView)
            scrollView.apply {
                setMaxHeight(screenSize.y / 2)
            }

            dialog.updateData(
                title,
                titleIdRes,
                message,
                messageIdRes,
                yes,
                yesIdRes,
                yesDrawable,
                no,
                noIdRes,
                noDrawable,
                other,
                otherIdRes,
                otherDrawable)
            // The button index is ignored, so every button has the same effect.
            dialog.onClickListener = DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            dialog.show()

            return dialog
        }
    }
}
