/*
 * Identifies the device and reads hardware, telephony and configuration facts through stateless
 * companion members that query Build, system services and resources on every call. The four model
 * checks compare Build fields against Constants2 entries, and isBriledor, getBriledorModel and the
 * build-date check build on them. Telephony identifiers all come from getImeis, which the slot
 * accessors index into. Several readers catch exceptions and return null, false or an empty string
 * instead of throwing.
 */
package com.briledor.android.library.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.briledor.android.library.R
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

class DeviceUtils {
    companion object {

        /**
         * Matches only when model, manufacturer and brand all equal the Constants2 entry exactly;
         * the other device checks below follow the same three-field rule.
         */
        val isBriledorNumero1Mini: Boolean
            get() = Build.MODEL == Constants2.Devices.BriledorNumero1Mini.MODEL && Build.MANUFACTURER == Constants2.Devices.BriledorNumero1Mini.MANUFACTURER && Build.BRAND == Constants2.Devices.BriledorNumero1Mini.BRAND

        val isBriledorNumero1: Boolean
            get() = Build.MODEL == Constants2.Devices.BriledorNumero1.MODEL && Build.MANUFACTURER == Constants2.Devices.BriledorNumero1.MANUFACTURER && Build.BRAND == Constants2.Devices.BriledorNumero1.BRAND

        val isBriledorNumero2: Boolean
            get() = Build.MODEL == Constants2.Devices.BriledorNumero2.MODEL && Build.MANUFACTURER == Constants2.Devices.BriledorNumero2.MANUFACTURER && Build.BRAND == Constants2.Devices.BriledorNumero2.BRAND

        val isBriledorCelia: Boolean
            get() = Build.MANUFACTURER == Constants2.Devices.BriledorCelia.MANUFACTURER && Build.MODEL == Constants2.Devices.BriledorCelia.MODEL && Build.BRAND == Constants2.Devices.BriledorCelia.BRAND

        /**
         * Compares only the language code of the default locale, so any French region, such as
         * Canada, also counts.
         */
        val isFrench: Boolean
            get() = Locale.getDefault().language == Locale.FRENCH.language

        /**
         * A device matching none of the four checks gives false.
         */
        fun isBriledor() : Boolean {
            return isBriledorNumero1Mini ||
                    isBriledorNumero1 ||
                    isBriledorNumero2 ||
                    isBriledorCelia
        }

        /**
         * Numéro 1 dont la date de build (yyyyMMdd à la fin de Build.DISPLAY) est antérieure à juin 2019.
         */
        val isNumero1WithBuildInferiorMay2019: Boolean
            get() {
                // Only Numéro 1 devices are examined. For example, a DISPLAY ending in 20190415
                // gives year 2019 and month 4, so true. One ending in 20190612 gives month 6, so
                // false. One ending in 20181130 is true from the year alone.
                if (isBriledorNumero1)
                    // A DISPLAY shorter than eight characters, or one whose last eight are not
                    // digits, throws in substring or toInt, and the catch turns that into false.
                    try {
                        val display = Build.DISPLAY
                        val date = display.substring(display.length - 8, display.length)
                        val year = date.substring(0, 4)
                        val month = date.substring(4, 6)
                        val day = date.substring(6, 8)

                        if (year.toInt() <= 2018) {
                            return true
                        } else if (year.toInt() == 2019) {
                            if (month.toInt() < 6) {
                                return true
                            }
                        }
                    } catch (ignored: Exception) {
                    }

                return false
            }

        val hardwareManufacturer: String
            get() {
                return Build.MANUFACTURER
            }

        val hardwareModel: String
            get() {
                return Build.MODEL
            }

        /**
         * Returns an empty list unless READ_PHONE_STATE is granted and the SDK is below Q; entries
         * may still be null when a slot reports no identifier.
         */
        fun getImeis(context: Context): MutableList<String?> {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            val list : MutableList<String?> = mutableListOf()

            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // From O both slots come from getImei and from M from getDeviceId per slot; below
                // M there is a single legacy entry, so index 1 exists only from M.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                    list.add(telephonyManager.getImei(0))
                    list.add(telephonyManager.getImei(1))
                } else
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        list.add(telephonyManager.getDeviceId(0))
                        list.add(telephonyManager.getDeviceId(1))
                    } else {
                        list.add(telephonyManager.getDeviceId())
                    }
            }

            return list
        }

        fun getFirstImei(context: Context) : String? {
            return getImeis(context).getOrNull(0)
        }

        /**
         * Any exception from the lookup, such as calling it on the main thread, is logged and
         * turned into null.
         */
        fun getAdversitingId(context:Context) : String? {
            return try {
                val adInfo : AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                adInfo.id
            } catch (e: Exception) {
                GeLog.e("Gelog","DeviceUtils - getAdversitingId: ", e)
                null
            }
        }

        fun getImei1(context: Context): String? {
            return getImeis(context).getOrNull(0)
        }

        fun getImei2(context: Context): String? {
            // Null whenever the list has fewer than two entries: below M, on Q and above, or
            // without the permission.
            return getImeis(context).getOrNull(1)
        }

        @SuppressLint("HardwareIds")
        fun getAndroidId(context: Context) : String? {
            return try {
                android.provider.Settings.Secure.getString(
                    context.contentResolver,
                    android.provider.Settings.Secure.ANDROID_ID
                )
            } catch (e: Exception) {
                ""
            }
        }
        
        /**
         * Looks for an interface whose display name is exactly wlan0 and formats its hardware
         * address; returns null when none exists or any step throws.
         */
        fun getMacAddress(): String? {
            try {
                val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
                val wlanInterface = all.firstOrNull {
                    it.displayName == "wlan0"
                }
                if (wlanInterface != null) {
                    // A null address makes the loop throw, so the catch logs it and null is
                    // returned; an empty array yields an empty string.
                    val macBytes = wlanInterface.hardwareAddress
                    val sb = StringBuilder()
                    for (mac in macBytes) {
                        // Each byte becomes two uppercase hex digits, with negative bytes
                        // included. For example, 0x02 and 0x1A build 02:1A:, and the trailing
                        // colon is then removed.
                        sb.append(String.format("%02X:", mac))
                    }

                    if (sb.isNotEmpty()) {
                        sb.deleteCharAt(sb.length - 1)
                    }
                    return sb.toString()
                }
            } catch (e: Exception) {
                GeLog.e("Gelog","DeviceUtils - getMacAddress: ", e)
            }

            return null
        }

        fun isPhone(context: Context): Boolean {
            return !isTablet(context)
        }

        /**
         * The value comes from a boolean resource, so it follows whichever resource value applies
         * to the current configuration.
         */
        fun isTablet(context: Context): Boolean {
            return context.resources.getBoolean(R.bool.isTablet)
        }

        /**
         * The checks run in this order and the first match wins.
         */
        fun getBriledorModel() : String {
            return if(isBriledorNumero1Mini) {
                Constants2.Devices.BriledorNumero1Mini.BRILEDOR
            } else if(isBriledorNumero1) {
                Constants2.Devices.BriledorNumero1.BRILEDOR
            } else if(isBriledorNumero2) {
                Constants2.Devices.BriledorNumero2.BRILEDOR
            } else if(isBriledorCelia) {
                Constants2.Devices.BriledorCelia.BRILEDOR
            } else {
                Constants2.Devices.BRILEDOR_UNKNOWN
            }
        }

        fun isHardKeyboardConnected(context: Context): Boolean {
            // True only when the configuration reports a QWERTY keyboard type; other keyboard
            // kinds give false.
            return context.resources.configuration.keyboard == Configuration.KEYBOARD_QWERTY
        }

        fun isSupportSim(context: Context) : Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        }

        fun isSimPresent(context: Context) : Boolean {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // Every state other than absent counts as present, so unknown, locked or not-ready
            // states return true.
            return telephonyManager.simState != TelephonyManager.SIM_STATE_ABSENT

        }
    }

}
