/*
 * Keeps a list of the installed version codes in private shared preferences and detects an update
 * at launch. update() reads the list, compares the current package version code with the last
 * entry, and appends the current one when it is higher, setting the two public properties. These
 * live in the companion object, so they hold for the whole process and only mean something once
 * update() has run.
 */
package com.briledor.android.library.utils

import android.content.Context

/**
 * Cette classe gère l'historique des versions de l'application à chaque mise à jour.
 */
class VersionsHistoryPreference {

    companion object {

        /**
         * The whole history is stored as one string under VERSIONS_KEY in this file.
         */
        private const val PREFERENCE_FILE_NAME = "versionsHistoryPreference"
        private const val VERSIONS_KEY = "versions"

        /**
         * @return true si l'application a été mise à jour au lancement.
         */
        var updatedAtLaunch = false
            /**
             * Only update() writes it, and only ever to true.
             */
            private set

        /**
         * @return la version soucre si [updatedAtLaunch] est vrai sinon -1.
         */
        var updatedAtLaunchFrom = -1L
            private set

        fun update(context: Context) {

            val packageVersionCode = ApplicationsUtils2.getPackageVersionCode(context, context.packageName)
            val versions = getVersions(context).toMutableList()

            val previousVersion = versions.lastOrNull()

            // Stored "3;5;" with current 7 appends 7 and gives updatedAtLaunchFrom = 5; an empty
            // history records the version, counts as updated and leaves updatedAtLaunchFrom at -1;
            // an equal or lower version changes nothing.
            if (previousVersion == null || previousVersion < packageVersionCode) {

                versions.add(packageVersionCode)
                // The write goes through launchIo, while both properties are set on the calling
                // thread right away.
                updateVersions(context, versions)
                updatedAtLaunch = true
                if (previousVersion != null) {
                    updatedAtLaunchFrom = previousVersion
                }
            }
        }

        private fun getVersions(context: Context): List<Long> {
            // A read failure yields an empty list, which update() then treats as a first launch.
            return try {
                context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
                        .getString(VERSIONS_KEY, "")
                        ?.split(";")
                        ?.mapNotNull { if (it.isNotEmpty()) it.toLongOrNull() else null }
                        ?: listOf()
            } catch (e: Exception) {
                listOf()
            }
        }

        private fun updateVersions(context: Context, versions: List<Long>) = launchIo {
            val editor = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit()
            var str = ""
            // For [3, 5] this builds "3;5;", which getVersions splits back into 3 and 5.
            versions.forEachIndexed { index, version ->
                str += if (index < versions.size) "$version;" else version
            }
            editor.putString(VERSIONS_KEY, str)
            editor.commit()
        }

    }
}
