/*
 * Sends analytics events, user properties and caught exceptions to Firebase Analytics and
 * Crashlytics through static companion functions, all gated by the FIREBASE constant. initialize
 * reads the Crashlytics collection flag from the app's manifest metadata and only writes a debug
 * line when that flag is off or cannot be read. logEvent builds a Bundle from up to three
 * name/value pairs. logEventWithFrom and setUserProperties feed into logEvent and setUserProperty.
 * Event and property calls do nothing when the context is null, while logException needs no
 * context.
 */
package com.briledor.android.library.utils.analytics

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.briledor.android.library.utils.GeLog

class AnalyticsManager2 {

  companion object {
    // Analytics and crash reports currently go through Firebase
    private const val FIREBASE = true

    /**
     * Call this function in the onCreate of the [Application]
     */
    fun initialize(application: Application) {
      val resCrashlytics = runCatching {
        application.packageManager
          .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
          .metaData
          .run {
            // A missing key is turned into a failure so it reports "na" rather than reading as
            // false, because getBoolean returns false for an absent key; a null metadata bundle
            // also fails here and runCatching catches it.
            if (!this.containsKey("firebase_crashlytics_collection_enabled")) {
              throw Exception("key not found")
            }
            this.getBoolean("firebase_crashlytics_collection_enabled")
          }
      }

      // Becomes "Crashlytics=off " when the flag is false, "Crashlytics=na " when reading failed,
      // and stays empty, so nothing is logged, when the flag is true.
      var result = ""
      if (resCrashlytics.isSuccess && !resCrashlytics.getOrThrow()) {
        result += "Crashlytics=off "
      }
      if (resCrashlytics.exceptionOrNull() != null) {
        result += "Crashlytics=na "
      }
      if (result.isNotEmpty()) {
        Log.d("Briledor Analytics", result)
      }
    }

    fun logEvent(
        context: Context?,
        event: String,
        property1Name: String? = null,
        property1Value: String? = null,
        property2Name: String? = null,
        property2Value: String? = null,
        property3Name: String? = null,
        property3Value: String? = null
    ) {
      // A pair is skipped if either its name or its value is null; an empty bundle is sent as null
      // parameters.
      val bundle = Bundle()
      if (property1Name != null && property1Value != null) {
        bundle.putString(property1Name, property1Value)
      }
      if (property2Name != null && property2Value != null) {
        bundle.putString(property2Name, property2Value)
      }
      if (property3Name != null && property3Value != null) {
        bundle.putString(property3Name, property3Value)
      }

      if (context != null) {
        if (FIREBASE) {
          GeLog.d("AnalyticsManager2", "logEvent: event=$event bundle=${GeLog.extractBundle(bundle)}")
          FirebaseAnalytics.getInstance(context).logEvent(event, if (bundle.isEmpty) null else bundle)
        }
      }
    }

    fun setUserProperty(
        context: Context?,
        property: String,
        value: String?) {
      if (context != null) {
        if (FIREBASE) {
          GeLog.d("AnalyticsManager2", "setUserProperty: property=$property value=$value")
          FirebaseAnalytics.getInstance(context).setUserProperty(property, value)
        }
      }
    }

    fun setUserProperties(
        context: Context?,
        properties: Map<String /* property */, String? /* value */>) {
      if (context != null) {
        properties.forEach {
          setUserProperty(context, it.key, it.value)
        }
      }
    }

    fun logException(throwable: Throwable) {
      if (FIREBASE) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
      }
    }

    fun logEventWithFrom(
        context: Context?,
        event: String,
        eventAppend: String? = null,
        from: String?
    ) {
      // With event "open", eventAppend "menu" and from "home", "open_menu" is logged with
      // From=home; when from is null, the plain event is logged and eventAppend is not used.
      val eventName = eventAppend?.let { event + "_" + it } ?: event
      from?.let {
        AnalyticsManager2.logEvent(context, eventName, "From", it)
      } ?: kotlin.run {
        AnalyticsManager2.logEvent(context, event)
      }
    }

  }
}
