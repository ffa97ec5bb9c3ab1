/*
 * Marks this AppGlideModule subclass for Glide's annotation processor to find.
 */
package com.briledor.android.library.utils

import com.bumptech.glide.annotation.GlideModule

@GlideModule class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
