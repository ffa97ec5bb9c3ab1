/*
 * Resolves a string resource id, returning the given default instead when the id is zero or
 * negative.
 */
package com.briledor.android.library.utils

import android.content.Context
import androidx.annotation.StringRes

class ResourcesUtils {

    companion object {

        fun getSafeString(context: Context, @StringRes stringRes: Int, defaultValue: String = ""): String =
            if (stringRes > 0) context.getString(stringRes) else defaultValue

    }

}
