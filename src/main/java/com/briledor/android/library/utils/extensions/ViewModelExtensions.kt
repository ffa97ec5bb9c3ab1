/*
 * Gives BaseAndroidViewModel phone and tablet checks by delegating to its app property.
 */
package com.briledor.android.library.utils.extensions

import com.briledor.android.library.utils.BaseAndroidViewModel

internal val BaseAndroidViewModel.isPhone: Boolean
    get() = app.isPhone()

internal val BaseAndroidViewModel.isTablet: Boolean
    get() = app.isTablet()
