package com.briledor.android.library.utils.extensions

import android.content.pm.PackageInfo
import android.os.Build

// versionCode is deprecated from P/28/9.0, longVersionCode replaces it
val PackageInfo.versionCodeCompat: Long
  get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    longVersionCode
  } else {
    @Suppress("DEPRECATION")
    versionCode.toLong()
  }
