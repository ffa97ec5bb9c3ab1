package com.briledor.android.module.docktablet.notifications

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/**
 * Service ecouteur de notifications.
 */
class DockNotificationListener : NotificationListenerService() {

    /**
     * Une notification a ete affichee.
     */
    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        // The platform signature allows null; a null notification is ignored.
        if (sbn != null) {
            // Ajouter/modifier la notification.
            NotificationsManager.addStatusBarNotification(sbn)
        }
    }

    /**
     * Une notification a ete masque.
     */
    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)
        if (sbn != null) {
            // Supprimer la notification.
            NotificationsManager.removeStatusBarNotification(sbn)
        }
    }

    /**
     * Le service de notification systeme vient d'etre connecte (souvent appele juste apres un clic sur la case "accorder l'acces").
     */
    override fun onListenerConnected() {
        super.onListenerConnected()
        // This flag is the only source of NotificationsManager.allowed, so access counts as
        // granted only while the system keeps the listener bound.
        listenerConnected = true
    }

    /**
     * Le service de notification systeme vient d'etre deconnecte (appel possible juste apres le onCreate par exemple).
     */
    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        // Reset so that allowed reads false until the system connects again.
        listenerConnected = false
    }

    /**
     * Kept in the companion so it can be read without a service instance; it stays false until the
     * first connection.
     */
    companion object {
        /**
         * Le service ecouteur est connecte au systeme de notifications.
         */
        internal var listenerConnected = false
    }
}
