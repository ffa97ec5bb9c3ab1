package com.briledor.android.library.utils

import android.content.Context
import android.net.Uri

import java.util.Locale

import kotlin.ReplaceWith

class WebUtils {

    companion object {

        @Deprecated(message = "Old method", replaceWith = ReplaceWith("generateUserAgent(context)"))
        fun briledorUserAgent(context: Context) = generateUserAgent(context)

        private fun cleanStr(str: String) = str.replace(" ", "_").replace("/", "_")

        fun isBriledorDomain(url: String): Boolean {

            // A URL without a host makes host!! throw, which is caught and returns false.
            val domain = try {
                val uri = Uri.parse(url)
                uri.host!!
            } catch (e: Exception) {
                return false
            }

            // The list holds names without their top-level domain, so a host matches when one of
            // its labels is a listed name ("www.briledor.fr"); a mere suffix such as
            // "xbriledor.fr" does not match. A trailing dot on the host and a leading dot in list
            // entries are ignored.
            val host = domain.lowercase(Locale.ROOT).trimEnd('.')
            return Constants2.Common.BRILEDOR_DOMAINS.any {
                val allowed = it.lowercase(Locale.ROOT).removePrefix(".")
                allowed.isNotEmpty() && host.split('.').contains(allowed)
            }
        }

        /**
         * Permet de générer le UserAgent pour une webView.
         */
        fun generateUserAgent(context: Context?): String {
            val deviceKey = when {
                DeviceUtils.isBriledorNumero1 -> Constants2.Devices.BriledorNumero1.BRILEDOR
                DeviceUtils.isBriledorNumero1Mini -> Constants2.Devices.BriledorNumero1Mini.BRILEDOR
                DeviceUtils.isBriledorNumero2 -> Constants2.Devices.BriledorNumero2.BRILEDOR
                DeviceUtils.isBriledorCelia -> Constants2.Devices.BriledorCelia.BRILEDOR
                else -> Constants2.Devices.BRILEDOR_UNKNOWN
            }
            // Example: language "fr" and country "FR" give "fr_fr"; an empty country gives "fr_".
            val appLocale = Locale.getDefault().run { "${language}_$country" }.lowercase(Locale.getDefault())
            val appName = context?.packageName ?: "webview"
            val appVersion = context?.let { ApplicationsUtils2.getPackageVersionCode(context, context.packageName) } ?: 0L
            // Format: "android-briledor/v1 <device>/<locale> <package>/<versionCode>"; a null
            // context gives "webview/0".
            return "android-briledor/v1 $deviceKey/$appLocale $appName/$appVersion"
        }

    }
}
