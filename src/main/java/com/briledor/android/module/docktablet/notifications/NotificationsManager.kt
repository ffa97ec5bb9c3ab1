package com.briledor.android.module.docktablet.notifications

import android.service.notification.StatusBarNotification
import com.briledor.android.library.utils.launchMain

/**
 * Gestion application des notifications.
 */
object NotificationsManager {
    /**
     * La permission d'acces aux notifications systemes a ete accordee ou pas.
     */
    val allowed: Boolean
        get() = DockNotificationListener.listenerConnected

    /**
     * Y a il des notifications postees.
     */
    val isPostedNotifications: Boolean
        get() = postedNotifications.isNotEmpty()

    /**
     * Liste des notifications postees.
     */
    private val postedNotifications = ArrayList<StatusBarNotification>()

    /**
     * Liste des listeners.
     */
    private val listeners = ArrayList<Listener>()

    /**
     * Retourne les notifications de l'application donnee.
     */
    fun getNotifications(packageName: String): List<StatusBarNotification> {
        // Retourner les notifications de l'application donnee
        val notifications = postedNotifications.filterTo(ArrayList()) { it.packageName == packageName }
        // Trier par temps de post
        if (notifications.size > 1) {
            // Sorted by ascending postTime, oldest first.
            notifications.sortBy { it.postTime }
        }
        // A new list, so callers can change it without touching postedNotifications.
        return notifications
    }

    /**
     * Ajouter un listener.
     */
    fun addListener(listener: Listener) {
        // Ajouter le listener
        this.listeners.add(listener)
    }

    /**
     * Supprimer un listener.
     */
    fun removeListener(listener: Listener) {
        // Supprimer le listener
        this.listeners.remove(listener)
    }

    /**
     * Traitement d'un poste de notification systeme.
     */
    internal fun addStatusBarNotification(statusBarNotification: StatusBarNotification) {
        // Ajouter la notification, a repost (same key) replacing the entry it updates
        postedNotifications.removeAll { it.key == statusBarNotification.key }
        postedNotifications.add(statusBarNotification)
        // Informer les listener
        launchMain {
            // The list already holds the notification before the listeners run.
            this@NotificationsManager.listeners.forEach { listener ->
                listener.onNotificationAdded(statusBarNotification)
            }
        }
    }

    /**
     * Traitement d'un retrait de notification systeme.
     */
    internal fun removeStatusBarNotification(statusBarNotification: StatusBarNotification) {
        // Supprimer la notification de la liste des notifications
        postedNotifications.removeAll { it.key == statusBarNotification.key }
        // Informer les listener de la suppression de la notification
        launchMain {
            // Removal matches on the key (package, tag and id), so only that entry is dropped.
            // Listeners are told even if nothing was stored.
            this@NotificationsManager.listeners.forEach { listener ->
                listener.onNotificationRemoved(statusBarNotification)
            }
        }
    }

    /**
     * Both methods have empty default bodies, so an implementation overrides only the events it
     * needs.
     */
    interface Listener {
        /**
         * Notification ajoutee.
         */
        fun onNotificationAdded(statusBarNotification: StatusBarNotification) {}

        /**
         * Notification supprimee.
         */
        fun onNotificationRemoved(statusBarNotification: StatusBarNotification) {}
    }
}
