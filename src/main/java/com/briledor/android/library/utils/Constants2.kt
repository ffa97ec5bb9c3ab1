/*
 * Holds the fixed strings, numbers and arrays that the app modules share: domains and URLs,
 * intent-style keys, device identities, contact account types, third-party package names and
 * analytics names. All of it sits in nested classes with companion objects, so a value is read by
 * its full path, such as Constants2.Dialer.Actions.START_MAIN, and no instance is ever created.
 * Each app section has a PACKAGE_NAME in its companion and a nested Actions class whose values are
 * that package name plus a dot and a suffix. The only non-const values are the three arrayOf
 * values, which are built when their companion is first used.
 */
package com.briledor.android.library.utils

/**
 * Class containing utility constants for use in all Briledor Android apps.
 */
class Constants2 {

    /**
     * Common is a plain nested class rather than an inner one, so its companion and its Extras
     * class are reached without any Constants2 or Common instance.
     */
    class Common {

        /**
         * In BRILEDOR_DOMAINS, "ordissinaut" is a prefix of both "ordissinaute" and
         * "ordissinauta". A prefix or substring test against it already matches both longer
         * entries. arrayOf cannot be const, so this is one shared, mutable array created with the
         * companion.
         */
        companion object {

            /**
             * Briledor domains list
             */
            val BRILEDOR_DOMAINS = arrayOf("briledor", "ordissinaute", "ordissinaut", "ordissinauta")


            /**
             * URL keys
             */
            const val ORDISSINAUTE_URL = "https://www.ordissinaute.com"
            const val BRILEDOR_HELP_URL = "$ORDISSINAUTE_URL/link/ordissinaute/smartphone-tutorials"
            const val BRILEDOR_WEATHER_URL = "$ORDISSINAUTE_URL/meteo"
            const val ORDISSINAUTE_SEARCH_URL = "$ORDISSINAUTE_URL/search_smartphone"


            /**
             * Local HTML files
             */
            const val PRIVACY_POLICY_FR_HTML_LOCAL_FILE = "file:///android_asset/privacy_policy/privacy_policy_fr.html"
            const val PRIVACY_POLICY_EN_HTML_LOCAL_FILE = "file:///android_asset/privacy_policy/privacy_policy_en.html"


            /**
             * Transitions durations
             */
            const val LITTLE_CROSSFADE_TRANSITION_DURATION = 300
        }


        /**
         * Extras keys
         */
        class Extras {

            /**
             * These keys name values that are passed between screens. The same key string must be
             * used when a value is written and when it is read, or the read finds nothing.
             */
            companion object {
                const val TITLE = "title"
                const val ID = "id"
                const val LATITUDE = "latitude"
                const val LONGITUDE = "longitude"
                const val ACTION_TO_ANSWER = "actionToAnswer"
                const val AUTO_CLOSE = "autoClose"
                const val DISPLAY_PHONE_NUMBERS_ONLY = "displayPhoneNumbersOnly"
                const val DISPLAY_EDITION_CONTROLS = "displayEditionControls"
                /**
                 * The value is "contactId", not "androidContactId", so a search for the stored key
                 * must use the value rather than the constant's name.
                 */
                const val ANDROID_CONTACT_ID = "contactId"
                const val DISPLAYED_CONTACT_ACCOUNTS = "displayedContactAccounts"
                const val IMAGE_URI = "imageUri"
                const val IMAGE_BITMAP = "imageBitmap"
                const val PACKAGE_NAME = "packageName"
                const val AUTO_UPDATES = "autoUpdates"
            }
        }
    }


    /**
     * Device keys
     */
    class Devices {

        /**
         * The companion holds only the fallback code. Each device class below has its own
         * companion, so BRILEDOR resolves to a different value in each device class.
         */
        companion object {
            /**
             * This value differs from every per-device BRILEDOR code below, so it never collides
             * with a known device.
             */
            const val BRILEDOR_UNKNOWN = "??"
        }

        /**
         * BRAND is "Briledor" for every device, and BriledorNumero1Mini and BriledorNumero2
         * share the same MANUFACTURER. Telling devices apart therefore needs MODEL, or the
         * per-device BRILEDOR code.
         */
        class BriledorNumero1 {
            companion object {
                const val BRILEDOR = "sa1"
                const val BRAND = "Briledor"
                const val MANUFACTURER = "Substantiel"
                const val MODEL = "LeNumero1"

                /**
                 * This name and type are copied into Contacts.DEVICES_CONTACT_ACCOUNTS, so
                 * changing them here also changes that list.
                 */
                const val DEVICE_CONTACT_ACCOUNT_NAME = "Phone"
                const val DEVICE_CONTACT_ACCOUNT_TYPE = "Local Phone Account"
            }
        }

        /**
         * MODEL here contains "LeNumero1", which is the whole MODEL of BriledorNumero1. A contains
         * or startsWith test on "LeNumero1" therefore matches both devices, and only an equality
         * test tells them apart.
         */
        class BriledorNumero1Mini {
            companion object {
                const val BRILEDOR = "sb1"
                const val BRAND = "Briledor"
                const val MANUFACTURER = "Briledor"
                const val MODEL = "Briledor_LeNumero1_Mini"

                const val DEVICE_CONTACT_ACCOUNT_NAME = "Local"
                /**
                 * Among the device classes, only this one uses "com.android.localphone" as its
                 * account type.
                 */
                const val DEVICE_CONTACT_ACCOUNT_TYPE = "com.android.localphone"
            }
        }

        class BriledorNumero2 {
            companion object {
                const val BRILEDOR = "sc1"
                const val BRAND = "Briledor"
                const val MANUFACTURER = "Briledor"
                const val MODEL = "LeNumero2"

                const val DEVICE_CONTACT_ACCOUNT_NAME = "Local"
                const val DEVICE_CONTACT_ACCOUNT_TYPE = "Local Phone Account"
            }
        }

        class BriledorCelia {
            companion object {
                const val BRILEDOR = "ta1"
                const val BRAND = "Briledor"
                /**
                 * "incar" is lowercase, unlike the other manufacturers, so a case-sensitive
                 * comparison must use this exact spelling.
                 */
                const val MANUFACTURER = "incar"
                const val MODEL = "Celia"

                const val DEVICE_CONTACT_ACCOUNT_NAME = "Phone"
                /**
                 * This type appears only here and in DEVICES_CONTACT_ACCOUNTS, and matches neither
                 * TYPE_DEVICE_1 nor TYPE_DEVICE_2.
                 */
                const val DEVICE_CONTACT_ACCOUNT_TYPE = "sprd.com.android.account.phone"
            }
        }
    }


    /**
     * Telephony
     */
    class Telephony {

        class Indicators {
            companion object {
                /**
                 * The indicator is a bare digit string with no "+" or leading zeros. Any prefix
                 * must be added by the code that builds or compares numbers.
                 */
                const val FR = "33"
            }
        }

        companion object {
            /**
             * An operator is identified either by a display name or by a numeric operator code
             * string. The SFR code and name form one pair, while Free has only a name.
             */
            const val FREE_SIM_OPERATOR_NAME = "Free"

            const val SFR_SIM_OPERATOR = "20810"
            const val SFR_SIM_OPERATOR_NAME = ""
        }
    }


    /**
     * Launcher keys
     */
    class Launcher {

        companion object {
            /**
             * Launcher.Actions builds every one of its values from this package name.
             */
            const val PACKAGE_NAME = "com.briledor.android.launcher"
        }

        class Actions {

            companion object {
                /**
                 * Inside a nested Actions class, PACKAGE_NAME resolves to the enclosing class's
                 * companion. For example, START_MAIN here is
                 * "com.briledor.android.launcher.START_MAIN", while Dialer.Actions.START_MAIN
                 * gets the dialer prefix instead.
                 */
                const val START_MAIN = "$PACKAGE_NAME.START_MAIN"
                const val START_PREFERENCES = "$PACKAGE_NAME.START_PREFERENCES"
                const val START_USER_MANUAL = "$PACKAGE_NAME.START_USER_MANUAL"
                const val START_DIALER = "$PACKAGE_NAME.START_DIALER"
                const val START_CONTACTS = "$PACKAGE_NAME.START_CONTACTS"
                const val START_CONTACT_DETAILS = "$PACKAGE_NAME.START_CONTACT_DETAILS"
                const val START_WEB_SEARCH = "$PACKAGE_NAME.START_WEB_SEARCH"
                const val START_WEATHER = "$PACKAGE_NAME.START_WEATHER"

                /**
                 * Unlike its name, the value has no "_ACTION" suffix; it resolves to
                 * "com.briledor.android.launcher.ASK_CONTACT_PREFERENCES".
                 */
                const val ASK_CONTACT_PREFERENCES_ACTION = "$PACKAGE_NAME.ASK_CONTACT_PREFERENCES"
            }
        }
    }


    /**
     * Launcher tablet keys
     */
    class LauncherTab {

        companion object {
            /**
             * This package differs from Launcher.PACKAGE_NAME, so LauncherTab.Actions.START_MAIN
             * resolves to "com.briledor.android.tablet.launcher.START_MAIN", which is distinct
             * from the phone launcher's value.
             */
            const val PACKAGE_NAME = "com.briledor.android.tablet.launcher"
        }

        class Actions {

            companion object {
                const val START_MAIN = "$PACKAGE_NAME.START_MAIN"
                const val START_PREFERENCES = "$PACKAGE_NAME.START_PREFERENCES"

                /**
                 * This is the only value in this Actions class whose suffix starts with "ACTION_".
                 */
                const val ON_BRILEDOR_UPDATES = "$PACKAGE_NAME.ACTION_ON_BRILEDOR_UPDATES"
            }
        }
    }


    /**
     * Dialer keys
     */
    class Dialer {

        companion object {
            /**
             * Dialer.Actions reuses the suffixes START_MAIN, START_CONTACTS and
             * START_CONTACT_DETAILS from Launcher.Actions. Only this package prefix keeps the
             * resulting strings distinct.
             */
            const val PACKAGE_NAME = "com.briledor.android.dialer"
        }

        class Actions {

            companion object {
                const val START_MAIN = "$PACKAGE_NAME.START_MAIN"
                const val START_CONTACTS = "$PACKAGE_NAME.START_CONTACTS"
                const val START_CONTACT_DETAILS = "$PACKAGE_NAME.START_CONTACT_DETAILS"
            }
        }
    }


    /**
     * Contacts keys
     */
    class Contacts {

        companion object {

            /**
             * Contacts.Actions builds its values from this package name. They use the suffix
             * "MAIN" rather than "START_MAIN".
             */
            const val PACKAGE_NAME = "com.briledor.android.contacts"

            // Contact accounts types
            const val TYPE_DEVICE_1 = "com.android.contacts"
            /**
             * The same string is the account type of BriledorNumero1 and BriledorNumero2, so a
             * type match alone cannot say which device produced an account.
             */
            const val TYPE_DEVICE_2 = "Local Phone Account"
            /**
             * This type identifies the platform's Google accounts, as opposed to the on-device
             * account types above.
             */
            const val TYPE_GOOGLE = "com.google"

            // Default device contact account name and type
            const val DEFAULT_DEVICE_CONTACT_ACCOUNT_NAME = "DEVICE"
            /**
             * Each pair in DEVICES_CONTACT_ACCOUNTS below holds the account type first and the
             * name second. Types repeat: BriledorNumero1 and BriledorNumero2 both use "Local
             * Phone Account", which also equals TYPE_DEVICE_2. Only type and name together single
             * out one entry. This default type equals TYPE_DEVICE_1. The Devices values are const
             * and are inlined, so building the array does not depend on Devices being initialised
             * first.
             */
            const val DEFAULT_DEVICE_CONTACT_ACCOUNT_TYPE = "com.android.contacts"

            // Contact accounts names displayed in Contacts
            val DEVICES_CONTACT_ACCOUNTS = arrayOf(
                    Pair(Devices.BriledorNumero1.DEVICE_CONTACT_ACCOUNT_TYPE, Devices.BriledorNumero1.DEVICE_CONTACT_ACCOUNT_NAME),
                    Pair(Devices.BriledorNumero1Mini.DEVICE_CONTACT_ACCOUNT_TYPE, Devices.BriledorNumero1Mini.DEVICE_CONTACT_ACCOUNT_NAME),
                    Pair(Devices.BriledorNumero2.DEVICE_CONTACT_ACCOUNT_TYPE, Devices.BriledorNumero2.DEVICE_CONTACT_ACCOUNT_NAME),
                    Pair(Devices.BriledorCelia.DEVICE_CONTACT_ACCOUNT_TYPE, Devices.BriledorCelia.DEVICE_CONTACT_ACCOUNT_NAME),
                    Pair(DEFAULT_DEVICE_CONTACT_ACCOUNT_TYPE, DEFAULT_DEVICE_CONTACT_ACCOUNT_NAME))
        }

        class Actions {

            companion object {
                /**
                 * START_MAIN and START_CONTACTS both resolve to
                 * "com.briledor.android.contacts.MAIN". A receiver therefore cannot tell which of
                 * the two was sent.
                 */
                const val START_MAIN = "$PACKAGE_NAME.MAIN"
                const val START_CONTACTS = "$PACKAGE_NAME.MAIN"
                const val START_CONTACT_NEW = "$PACKAGE_NAME.START_CONTACT_NEW"
                const val START_CONTACT_EDITOR = "$PACKAGE_NAME.START_CONTACT_EDITOR"
                const val START_CONTACT_DETAILS = "$PACKAGE_NAME.START_CONTACT_DETAILS"
            }
        }

        /**
         * Each nested class gives NAME, TYPE, three MIMETYPE strings and DISPLAY_NAME for one
         * messaging account. Each non-empty MIMETYPE uses the Android "vnd.android.cursor.item/"
         * form for a single-row content type, as contact data rows do.
         */
        class Accounts {

            class WhatsApp {

                companion object {
                    const val NAME = "WhatsApp"
                    const val TYPE = "com.whatsapp"

                    const val MIMETYPE_MESSAGING = "vnd.android.cursor.item/vnd.com.whatsapp.profile"
                    const val MIMETYPE_AUDIO = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call"
                    const val MIMETYPE_VIDEO = "vnd.android.cursor.item/vnd.com.whatsapp.video.call"
                    /**
                     * DISPLAY_NAME reuses NAME here and in the next class. The last two classes
                     * give a separate display string instead.
                     */
                    const val DISPLAY_NAME = NAME
                }
            }

            class Skype {

                companion object {
                    const val NAME = "Skype"
                    const val TYPE = "com.skype.raider"

                    const val MIMETYPE_MESSAGING = "vnd.android.cursor.item/com.skype.android.chat.action"
                    const val MIMETYPE_AUDIO = "vnd.android.cursor.item/com.skype.android.skypecall.action"
                    const val MIMETYPE_VIDEO = "vnd.android.cursor.item/com.skype.android.videocall.action"
                    const val DISPLAY_NAME = NAME
                }
            }

            class Duo {

                companion object {
                    const val NAME = "Duo"
                    const val TYPE = "com.google.android.apps.tachyon"

                    const val MIMETYPE_MESSAGING = ""
                    const val MIMETYPE_AUDIO = "vnd.android.cursor.item/com.google.android.apps.tachyon.phone.audio"
                    const val MIMETYPE_VIDEO = "vnd.android.cursor.item/com.google.android.apps.tachyon.phone"
                    const val DISPLAY_NAME = "Google Duo"
                }
            }

            class FaceBook {

                companion object {
                    const val NAME = "fb"
                    const val TYPE = "com.fb"

                    const val MIMETYPE_MESSAGING = "vnd.android.cursor.item/com.facebook.messenger.chat"
                    const val MIMETYPE_AUDIO = "vnd.android.cursor.item/com.facebook.messenger.audiocall"
                    const val MIMETYPE_VIDEO = "vnd.android.cursor.item/com.facebook.messenger.videocall"
                    const val DISPLAY_NAME = "Facebook"
                }
            }
        }
    }


    /**
     * Email keys
     */
    class Email {

        companion object {
            /**
             * Email.Actions builds its values from this package name.
             */
            const val PACKAGE_NAME = "com.briledor.android.email"
        }

        class Actions {

            companion object {
                const val START_MAIN = "$PACKAGE_NAME.START_MAIN"
                const val SEND_EMAIL = "$PACKAGE_NAME.SEND_EMAIL"
            }
        }

        class Extras {

            companion object {
                /**
                 * NOTIFICATION_TYPE is the key. The five NOTIFICATION_TYPE_* values are the values
                 * meant to be stored under it, and they carry no package prefix.
                 */
                const val NOTIFICATION_TYPE = "EXTRA_TYPE"
                const val NOTIFICATION_TYPE_NEW_MAIL = "TYPE_NEW_MAIL"
                const val NOTIFICATION_TYPE_FETCHING_MAIL = "TYPE_FETCHING_MAIL"
                const val NOTIFICATION_TYPE_SENDING_MAIL = "TYPE_SENDING_MAIL"
                const val NOTIFICATION_TYPE_SENDING_FAILED = "TYPE_SENDING_FAILED"
                const val NOTIFICATION_TYPE_AUTHENTICATION_FAILED = "TYPE_AUTHENTICATION_FAILED"
            }
        }
    }


    /**
     * Android keys
     */
    class Android {

        /**
         * These are package and class names of apps outside this code's own packages. They are
         * compared against installed apps or used to reach them, so each must match the installed
         * app's id exactly.
         */
        companion object {

            const val SERVER_TELECOM_PACKAGE_NAME = "com.android.server.telecom"

            const val ANYDESK_PACKAGE_NAME = "com.anydesk.anydeskandroid"

            const val GOOGLE_SEARCH_WIDGET_PACKAGE_NAME = "com.google.android.googlequicksearchbox"
            /**
             * The class name is the package plus ".SearchWidgetProvider", which gives a fully
             * qualified component class. ANDROID_WIDGET_CLASS_NAME below is built the same way
             * from its own package.
             */
            const val GOOGLE_SEARCH_WIDGET_CLASS_NAME = "$GOOGLE_SEARCH_WIDGET_PACKAGE_NAME.SearchWidgetProvider"

            const val ANDROID_WIDGET_PACKAGE_NAME = "com.android.quicksearchbox"
            const val ANDROID_WIDGET_CLASS_NAME = "$ANDROID_WIDGET_PACKAGE_NAME.SearchWidgetProvider"

            const val QUICK_SUPPORT_PACKAGE_NAME = "com.teamviewer.quicksupport.market"

            /**
             * Each camera package is tied to one device class, so the caller must pick the one
             * that matches the running device.
             */
            const val CAMERA_BRILEDOR_N1_PACKAGE_NAME = "com.mediatek.camera"
            const val CAMERA_BRILEDOR_N1_MINI_PACKAGE_NAME = "org.codeaurora.snapcam"

            const val DEFAULT_DIALER_PACKAGE_NAME = "com.android.dialer"

            /**
             * This is a full activity class name, not a package name, so it must be paired with a
             * package when a component is built.
             */
            const val DIALER_CALL_LOGS_ACTIVITY_NUMERO_1_CLASS = "com.mediatek.dialer.activities.CallLogSearchResultActivity"

            const val EMAIL_AOSP_PACKAGE_NAME = "com.android.email"

            const val GMAIL_PACKAGE_NAME = "com.google.android.gm"
            const val GMAPS_PACKAGE_NAME = "com.google.android.apps.maps"
            const val YOUTUBE_PACKAGE_NAME = "com.google.android.youtube"
            const val PLAY_STORE_PACKAGE_NAME = "com.android.vending"

            /**
             * The first four entries reuse the constants above, so renaming one of those also
             * updates this list. Like BRILEDOR_DOMAINS, this is a single mutable array rather
             * than a const.
             */
            val GOOGLE_APPS_PACKAGES_FOLDER = arrayOf(
                    GOOGLE_SEARCH_WIDGET_PACKAGE_NAME, GMAIL_PACKAGE_NAME, GMAPS_PACKAGE_NAME, YOUTUBE_PACKAGE_NAME,
                    "com.google.android.apps.docs",             // Google Drive
                    "com.google.android.apps.youtube.music",    // Youtube music
                    "com.google.android.videos",                // Play films & séries
                    "com.google.android.apps.photos",           // Google Photos
                    "com.android.chrome")                       // Chrome

            const val SETTINGS_PACKAGE_NAME = "com.android.settings"
            const val FOTA_TABLET_PACKAGE_NAME = "com.adups.fota"
            /**
             * The activity resolves to "com.adups.fota.GoogleOtaClient", which is the package
             * followed by the class's simple name.
             */
            const val FOTA_TABLET_ACTIVITY_NAME = "$FOTA_TABLET_PACKAGE_NAME.GoogleOtaClient"

            const val VISIO_ORANGE_PACKAGE_NAME = "fr.lornetro.monlienvisio"

            /**
             * The two calculator packages are alternatives; which one is present depends on the
             * device.
             */
            const val CALCULATOR_AOSP_PACKAGE_NAME = "com.android.calculator2"
            const val CALCULATOR_GOOGLE_PACKAGE_NAME = "com.google.android.calculator"
        }


        class Actions {
            companion object {
                /**
                 * This action string does not start with any PACKAGE_NAME defined in this file.
                 */
                const val START_DIALER_ON_RECENT_CALL = "com.android.phone.action.RECENT_CALLS"
            }
        }
    }


    /**
     * Browser app keys
     */
    class Browser {

        companion object {
            /**
             * Browser.Actions appends its four suffixes to this package name.
             */
            const val PACKAGE_NAME = "com.briledor.android.browser"
        }

        class Actions {
            companion object {
                const val START_MAIN = "$PACKAGE_NAME.START_MAIN"
                const val START_ORDISSINAUTE = "$PACKAGE_NAME.START_ORDISSINAUTE"
                const val START_SEARCH = "$PACKAGE_NAME.START_SEARCH"
                const val START_BOOKMARKS = "$PACKAGE_NAME.START_BOOKMARKS"
            }
        }
    }


    /**
     * Gallery app keys
     */
    class Gallery {

        companion object {
            /**
             * Gallery has only START_MAIN, which resolves to
             * "com.briledor.android.gallery.START_MAIN".
             */
            const val PACKAGE_NAME = "com.briledor.android.gallery"
        }

        class Actions {
            companion object {
                const val START_MAIN = "$PACKAGE_NAME.START_MAIN"
            }
        }
    }


    /**
     * Camera app keys
     */
    class Camera {

        companion object {
            /**
             * Camera's action suffixes drop the "START_" prefix. START_PHOTO resolves to
             * "com.briledor.android.camera.PHOTO".
             */
            const val PACKAGE_NAME = "com.briledor.android.camera"
        }

        class Actions {
            companion object {
                const val START_PHOTO = "$PACKAGE_NAME.PHOTO"
                const val START_VIDEO = "$PACKAGE_NAME.VIDEO"
            }
        }
    }


    /**
     * App Store keys
     */
    class Store {

        companion object {
             /**
              * Store.Actions.CHECK_UPDATES resolves to "com.briledor.android.store.CHECK_UPDATES".
              */
             const val PACKAGE_NAME = "com.briledor.android.store"
        }

        class Actions {
            companion object {
                const val CHECK_UPDATES = "$PACKAGE_NAME.CHECK_UPDATES"
            }
        }
    }


    /**
     * Correspond aux noms des événements et propriétés que nous enregistrons.
     */
    class Analytics {

        /**
         * Event names are lowercase with underscores, unlike the dotted action strings elsewhere.
         */
        class Events {

            companion object {
                const val START_APP = "start_app"
            }
        }


        class Properties {

            companion object {
                /**
                 * Here PACKAGE_NAME is the property key "package_name", not an app id. Code inside
                 * Analytics.Properties that refers to PACKAGE_NAME gets this key, not any app
                 * package.
                 */
                const val PACKAGE_NAME = "package_name"
                const val ACTION = "action"

                const val TYPE = "type"
                const val DATA = "data"

                /**
                 * The two counts are separate property keys, so the total and the favourite count
                 * are recorded side by side.
                 */
                const val NUM_ALL_APPS = "num_all_apps"
                const val NUM_FAV_APPS = "num_fav_apps"

                const val EXCEPTION = "exception"
            }
        }
    }
}
