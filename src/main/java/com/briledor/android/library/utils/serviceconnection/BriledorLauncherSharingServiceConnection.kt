/*
 * Binds to the launcher package's sharing service over AIDL and hands the connected interface to
 * an optional callback. bind starts the binding; Android then calls onServiceConnected, which
 * wraps the binder, sends the client AIDL version, records the instance in a shared companion list
 * and runs the callback. unbind only releases instances in that list, so calling it before the
 * first connection, or calling it twice, does nothing. isConnected follows connect, disconnect and
 * unbind, while service keeps the last interface received.
 */
package com.briledor.android.library.utils.serviceconnection

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.briledor.android.launcher.services.IBriledorLauncherSharingService
import com.briledor.android.library.utils.Constants2
import com.briledor.android.library.utils.safe
import java.util.ArrayList

class BriledorLauncherSharingServiceConnection(
        private val onServiceConnected: ((IBriledorLauncherSharingService) -> Unit)? = null
) : ServiceConnection {

    var isConnected = false
        private set(value) {
            field = value
        }

    var service: IBriledorLauncherSharingService? = null

    override fun onServiceDisconnected(name: ComponentName?) {
        // The binding stays registered and reconnects when the service restarts, so the
        // connection stays in the list for unbind.
        isConnected = false
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        this.service = IBriledorLauncherSharingService.Stub.asInterface(service as IBinder)
        isConnected = true
        // A restarted service calls this again on the same instance, so the check keeps the list
        // free of duplicates.
        if (!connectedServiceConnectionList.contains(this)) connectedServiceConnectionList.add(this)

        // The version is sent before the callback runs, so the callback always talks to a service
        // that already knows the client version.
        this.service?.setClientAidlVersion(CLIENT_AIDL_VERSION)

        onServiceConnected?.invoke(this.service!!)
    }

    companion object {
        const val CLIENT_AIDL_VERSION = 1
        /**
         * Holds the instances connected at least once and not unbound since; unbind acts only on
         * these.
         */
        private val connectedServiceConnectionList = ArrayList<BriledorLauncherSharingServiceConnection>()

        fun bind(context: Context, serviceConnection: BriledorLauncherSharingServiceConnection) =
            context.bindService(
                    Intent().apply {
                        setClassName(
                                Constants2.LauncherTab.PACKAGE_NAME,
                                "com.briledor.android.launcher.services.BriledorTabletLauncherSharingService"
                        )
                    },
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
            )

        /**
         * Does nothing for a connection that never connected or is already unbound.
         */
        fun unbind(context: Context, serviceConnection: BriledorLauncherSharingServiceConnection) {
            if(connectedServiceConnectionList.contains(serviceConnection)) {
                safe { context.unbindService(serviceConnection) }
                // Android does not call onServiceDisconnected after an explicit unbindService, so
                // the flag is cleared here instead.
                serviceConnection.isConnected = false
                connectedServiceConnectionList.remove(serviceConnection)
            }
        }
    }
}
