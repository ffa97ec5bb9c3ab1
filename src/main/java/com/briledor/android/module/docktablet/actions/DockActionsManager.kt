/*
 * Builds the fixed set of home-screen dock entries and returns it directly or through a callback.
 * getHomeDockActions creates six DockAction values and stores them in the shared dockActions
 * cache. getHomeDockActionsAsync answers from that cache when it is filled. Otherwise it starts a
 * coroutine, tracked in homeDockActionsJob, that calls getHomeDockActions.
 */
package com.briledor.android.module.docktablet.actions

import android.content.Context
import android.os.Bundle

import com.briledor.android.library.utils.Constants2
import com.briledor.android.library.utils.GeLog
import com.briledor.android.library.utils.launchIo
import com.briledor.android.module.docktablet.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

object DockActionsManager {

    /**
     * Once non-null, async requests reuse it, so its Lien Visio selected flag reflects the context
     * of whichever call built it.
     */
    private var dockActions: Array<DockAction>? = null
    private var homeDockActionsJob: Job? = null


    /**
     * Get DOCK actions for Home screen.
     */
    fun getHomeDockActions(ctx: Context): Array<DockAction> {
        // Lien Visio is marked selected only when this context's package equals the Visio package.
        val pkgName = ctx.packageName

        // Five entries share the launcher package. Accueil, the launcher's home, has no extra; the
        // "ORANGE_SCREEN" extra is what tells Jeux, Médias, Services and Paramètres apart.
        val localApplications = arrayOf(
            DockAction("Accueil"    , R.drawable.dock_tablet_ic_home       , Constants2.LauncherTab.Actions.START_MAIN , Constants2.LauncherTab.PACKAGE_NAME, false),
            DockAction("Lien Visio" , R.drawable.dock_tablet_ic_orange_48dp, ""                                       , Constants2.Android.VISIO_ORANGE_PACKAGE_NAME, pkgName == Constants2.Android.VISIO_ORANGE_PACKAGE_NAME),
            DockAction("Jeux"       , R.drawable.dock_tablet_ic_games      , Constants2.LauncherTab.Actions.START_MAIN , Constants2.LauncherTab.PACKAGE_NAME, false, extras = Bundle().apply { putString("ORANGE_SCREEN", "GAMES") }),
            DockAction("Médias"     , R.drawable.dock_tablet_ic_medias     , Constants2.LauncherTab.Actions.START_MAIN , Constants2.LauncherTab.PACKAGE_NAME, false, extras = Bundle().apply { putString("ORANGE_SCREEN", "MEDIAS") }),
            DockAction("Services"   , R.drawable.dock_tablet_ic_services   , Constants2.LauncherTab.Actions.START_MAIN , Constants2.LauncherTab.PACKAGE_NAME, false, extras = Bundle().apply { putString("ORANGE_SCREEN", "SERVICES") }),
            DockAction("Paramètres" , R.drawable.dock_tablet_ic_tools      , Constants2.LauncherTab.Actions.START_MAIN , Constants2.LauncherTab.PACKAGE_NAME, false, extras = Bundle().apply { putString("ORANGE_SCREEN", "SETTINGS") })
        )

        dockActions = localApplications
        return localApplications
    }

    /**
     * The listener receives Result.success with the array or Result.failure with the caught
     * exception. On a cache hit it runs on the calling thread before this function returns.
     */
    @Suppress("DeferredResultUnused")
    fun getHomeDockActionsAsync(ctx: Context, resultListener: ((Result<Array<DockAction>>)->Unit)) {
        // dock action is cached, call resultListener with the cached action
        if (dockActions != null) { resultListener(Result.success(dockActions!!)); return }

        // A newer request cancels the older job, so the older job's isActive checks suppress its
        // stale callback.
        homeDockActionsJob?.cancel()
        homeDockActionsJob = launchIo {
            try {
                val res = getHomeDockActions(ctx)
                if (this.isActive) resultListener(Result.success(res))
            } catch (e: Exception) {
                GeLog.e("Gelog", "ActionsManager - getAllActionsAsync: ", e)
                // Failures are also reported, unless the job was cancelled first.
                if (this.isActive) resultListener(Result.failure(e))
            }
        }
    }
}
