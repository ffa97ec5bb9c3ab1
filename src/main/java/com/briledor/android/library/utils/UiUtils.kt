/*
 * Gathers stateless UI helpers in a companion object: toasts that may be requested from any
 * thread, fragment add and remove transactions, immersive mode, visibility changes on several
 * views with fades, orientation checks and ConstraintLayout parameter updates. invertVisibility
 * goes through setVisibility, so both share the same fade behaviour. addFragment and
 * removeFragment pair by tag, and their failures are logged and sent to AnalyticsManager2 instead
 * of being thrown.
 */
package com.briledor.android.library.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.briledor.android.library.utils.analytics.AnalyticsManager2
import com.briledor.android.library.utils.extensions.layoutParams

class UiUtils {

    companion object {

        /**
         * Affiche un toast sur le thread principal à partir d'un message ou d'un résource id.
         */
        fun showToast(context: Context?, message: String? = null, messageId: Int? = null, duration: Int = Toast.LENGTH_SHORT) {

            // A null context is ignored silently, so no toast appears.
            if (context == null) return

            // Compares the context's main looper thread with the calling thread; any other thread
            // hands the work to launchMain instead of calling Toast directly.
            val isMainThread = context.mainLooper.thread == Thread.currentThread()
            if (isMainThread) {
                internalShowToast(context, message, messageId, duration)
            } else {
                launchMain {
                    internalShowToast(context, message, messageId, duration)
                }
            }
        }

        private fun internalShowToast(context: Context, message: String? = null, messageId: Int? = null, duration: Int = Toast.LENGTH_SHORT) {
            // A non-null message wins over messageId; if both are null nothing is shown or logged.
            if (message != null) {
                GeLog.d("UiUtils", "internalShowToast: $message")
                Toast.makeText(context, message, duration).show()
            } else if (messageId != null) {
                // getString throws Resources.NotFoundException for an unknown id, before any toast
                // is made.
                GeLog.d("UiUtils", "internalShowToast: ${context.getString(messageId)}")
                Toast.makeText(context, messageId, duration).show()
            }
        }


        @Deprecated(message = "Use addFragment()")
        fun addFragmentTo(fragmentManager: FragmentManager, fragment: Fragment, fragmentContainerId: Int) {

            val fragmentTransaction = fragmentManager.beginTransaction()
            // The fragment must already carry arguments: with null arguments the !! throws, and
            // nothing here catches it.
            val arguments = fragment.arguments!!
            arguments.putBoolean("shouldYouCreateAChildFragment", true)
            fragment.arguments = arguments
            fragmentTransaction.add(fragmentContainerId, fragment)
            // Plain commit() throws IllegalStateException if the activity state was already saved,
            // unlike addFragment.
            fragmentTransaction.commit()
        }


        /**
         * Every call that keeps the default tag adds under the same tag, and removeFragment with
         * that tag finds only one of those fragments.
         */
        fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int, tag: String = "fragmentTag") {
            // Any exception, a missing argument bundle included, is logged and reported, and the
            // fragment is then not added.
            try {
                val fragmentTransaction = fragmentManager.beginTransaction()
                val arguments = fragment.arguments!!
                arguments.putBoolean("shouldYouCreateAChildFragment", true)
                fragment.arguments = arguments
                fragmentTransaction.setReorderingAllowed(true)
                fragmentTransaction.add(containerId, fragment, tag)
                // commitAllowingStateLoss lets the add run after the state is saved, at the cost
                // of losing it if the activity is restored.
                fragmentTransaction.commitAllowingStateLoss()
            } catch (ex: Exception) {
                GeLog.e("Gelog", "UiUtils - removeFragment: ", ex)
                AnalyticsManager2.logException(ex)
            }
        }

        fun removeFragment(fragmentManager: FragmentManager, tag: String) {
            val f = fragmentManager.findFragmentByTag(tag)
            // No fragment with that tag means nothing happens.
            if (f != null) {
                try {
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.remove(f)
                    fragmentTransaction.commitAllowingStateLoss()
                } catch (ex: Exception) {
                    GeLog.e("Gelog", "UiUtils - removeFragment: ", ex)
                    AnalyticsManager2.logException(ex)
                }
            }
        }


        /**
         * Applique le mode Immersif pour activer le mode plein écran sur l'interface utilisateur.
         */
        fun setImmersiveMode(activity: Activity) {

            val decorView = activity.window.decorView
            // Hides the status and navigation bars and lays content out as if they were hidden, so
            // the layout does not shift when swiping briefly brings them back.
            val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            decorView.systemUiVisibility = uiOptions
        }

        /**
         * Permets de modifier la visibilité de plusieurs vues en même temps, avec ou sans animation.
         */
        fun setVisibility(visibility: Int, animate: Boolean, listener: ((View) -> Unit)?, vararg views: View) {
            val defaultDuration = 300L
            Log.d("UiUtils", "animate=$animate")
            // Each view is handled on its own, so an animated listener fires once per view.
            views.forEach {
                // Without animation the visibility is set at once and the listener is never
                // called.
                if (!animate) {
                    it.visibility = visibility
                } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    // Fades to alpha 0 over 300 ms; GONE or INVISIBLE is applied only when the
                    // fade ends, so the view keeps its space while fading.
                    it.animate().alphaBy(1f).alpha(0f).setDuration(defaultDuration).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // The view is left at alpha 0, which is why the show branch fades it
                            // back to 1.
                            it.visibility = visibility
                            if (listener != null) {
                                listener(it)
                            }
                        }
                    })
                } else {
                    // Any value other than GONE or INVISIBLE counts as showing; the view becomes
                    // VISIBLE first so the fade-in can be seen.
                    it.visibility = View.VISIBLE
                    it.animate().alphaBy(0f).alpha(1f).setDuration(defaultDuration).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            listener?.let { listen -> listen(it) }
                        }
                    })
                }
            }
        }

        fun invertVisibility(view: View, listener: ((View) -> Unit)?) {
            // VISIBLE turns GONE, while INVISIBLE or GONE turns VISIBLE, and the change is always
            // animated.
            val visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            setVisibility(visibility, true, listener, view)
        }

        /**
         * Permet de détecter si l'écran est en orientation paysage.
         * @return Boolean true si orientation paysage sinon false.
         */
        fun isOrientationLandscape(context: Context) = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        /**
         * Permet de détecter si l'écran est en orientation portrait.
         * @return Boolean true si orientation portrait sinon false.
         */
        fun isOrientationPortrait(context: Context) = !isOrientationLandscape(context)

        /**
         * Permet de appliquer les LayoutParams (Applicable à des éléments "CONSTRAINT").
         */
        fun updateLayoutParamsOf(view: View, width: Int? = null, height: Int? = null,
                                 startToStart: Int = ConstraintLayout.LayoutParams.UNSET,
                                 startToEnd: Int = ConstraintLayout.LayoutParams.UNSET,
                                 endToEnd: Int = ConstraintLayout.LayoutParams.UNSET,
                                 endToStart: Int = ConstraintLayout.LayoutParams.UNSET,
                                 topToTop: Int = ConstraintLayout.LayoutParams.UNSET,
                                 topToBottom: Int = ConstraintLayout.LayoutParams.UNSET,
                                 bottomToBottom: Int = ConstraintLayout.LayoutParams.UNSET,
                                 bottomToTop: Int = ConstraintLayout.LayoutParams.UNSET
        ) {
            // Throws ClassCastException if the view holds layout params of another type.
            val params = view.layoutParams() as ConstraintLayout.LayoutParams?
            if (params != null) {
                // A null width or height leaves the current size as it is.
                width?.let { params.width = it }
                height?.let { params.height = it }
                // Every constraint not passed is reset to UNSET, so callers must pass all
                // constraints they want to keep.
                params.startToStart = startToStart
                params.startToEnd = startToEnd
                params.endToEnd = endToEnd
                params.endToStart = endToStart
                params.topToTop = topToTop
                params.topToBottom = topToBottom
                params.bottomToBottom = bottomToBottom
                params.bottomToTop = bottomToTop
            }
            view.layoutParams = params
        }
    }

}
