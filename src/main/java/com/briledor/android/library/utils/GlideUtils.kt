/*
 * Loads a drawable resource into an ImageView through a GlideApp request, with optional error and
 * placeholder drawables and an optional cross-fade. It picks a context, returns early when no
 * request can start, then chains the chosen options before handing the request to the view.
 */
package com.briledor.android.library.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

class GlideUtils {

    companion object {
        fun load(
            imageView: ImageView,
            @DrawableRes drawableRes: Int,
            @DrawableRes errorRes: Int? = null,
            @DrawableRes placeholderRes: Int? = null,
            crossFadeEnabled: Boolean = false
        ) {
            val context = imageView.context
                ?.applicationContext ?: imageView.context
            if (context is Activity && context.isDestroyed) {
                // Glide can't start a load for a destroyed activity
                return
            }

            // Without a context no request is built; only the placeholder, if any, is shown, and
            // the error drawable goes unused.
            if (context == null) {
                placeholderRes?.let {
                    imageView.setImageResource(it)
                }
                return
            }

            // Option calls return the builder to keep using, so request is reassigned each time;
            // all options must come before into(), which starts the load.
            var request = GlideApp.with(context).load(drawableRes)

            errorRes?.let {
                request = request.error(it)
            }

            placeholderRes?.let {
                request = request.placeholder(it)
            }

            if (crossFadeEnabled) {
                request = request.transition(
                    DrawableTransitionOptions.withCrossFade(
                        DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(crossFadeEnabled)
                            .build()
                    )
                )
            }

            request.into(imageView)

        }

    }

}
