package com.briledor.android.module.docktablet.deviceinfo

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Singleton de gestion de la maniere la plus propre et simple possible des informations wifi du smartphone.
 */
object WifiInfoManager {

    /**
     * Interface a implementer pour gerer les informations wifi du smartphone.
     */
    interface Listener {
        /**
         * Informe du niveau de connexion wifi.
         * [step] contient un entier de 0 a 4 (5 niveaux) ou -1 si aucun wifi n'est connecte.
         */
        fun onWifiStepChanged(step: Int)
    }

    /**
     * Contexte a utiliser pour obtenir le ConnectivityManager.
     */
    private var context: Context? = null

    /**
     * Listener a informer dans les modifications d'etat wifi.
     */
    var listener: Listener? = null

    /**
     * Looked up again from the current context on every access, so once stop() clears the context
     * every call through it does nothing.
     */
    private val connectivityManager: ConnectivityManager?
        get() = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * Retourner les informations sur le reseau wifi.
     * Cette methode peut retourner null si le smartphone n'est pas connecte au wifi.
     */
    private val wifiNetworkCapabilities: NetworkCapabilities?
        get() = connectivityManager?.getNetworkCapabilities(wifiNetwork)

    /**
     * Network wifi.
     * Autorise seulement sur android 7.0+.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private var wifiNetwork: Network? = null

    /**
     * Demarrer ce singleton.
     */
    fun start(context: Context, listener: Listener? = null) {
        // Must be set before the registration below, since connectivityManager is read through
        // this context.
        this.context = context
        this.listener = listener
        // Si version android 7.0+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Surveiller les connexion/deconnexion reseau.
            connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        }
    }

    /**
     * Arreter ce singleton.
     */
    fun stop() {
        // Si version android 7.0+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Arreter la surveillance des connexion/deconnexion reseau.
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        }
        // Cleared only after the unregistration above, which still needs the context to reach the
        // ConnectivityManager.
        this.listener = null
        this.context = null
    }

    /**
     * Callback reseau.
     * Ignore si la version android n'est pas 7.0+.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        /**
         * Network connecte.
         */
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Verifier si c'est le wifi.
            if (isWifiNetwork(network)) {
                // Memoriser le network wifi (c'est utile pour les onCapabilitiesChanged).
                wifiNetwork = network
                // Only the default network is reported here, so a wifi network is remembered only
                // while it is the default one.
                checkWifiState()
            }
        }

        /**
         * Network non disponible.
         */
        override fun onUnavailable() {
            super.onUnavailable()
            // wifiNetwork is left unchanged, so this just reports the current state again.
            checkWifiState()
        }

        /**
         * Network deconnecte.
         */
        override fun onLost(network: Network) {
            super.onLost(network)
            // Si c'etait le wifi.
            if (network == wifiNetwork) {
                // Effacer le network wifi.
                wifiNetwork = null
                // Reported after the network is forgotten, so the listener sees the state without
                // it.
                checkWifiState()
            }
        }

        /**
         * Network modifie (debit, signal...).
         */
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // Si c'est le wifi.
            if (network == wifiNetwork) {
                // Capability changes of any other network are ignored; only the remembered one
                // updates the level.
                checkWifiState()
            }
        }
    }

    /**
     * Verifier l'etat wifi (force du signal, connecte, deconnecte...).
     */
    fun checkWifiState() {
        // Si anterieur a version android 10.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // NetworkCapabilities.signalStrength exists only from Android 10, so on 7.0 to 9 the
            // callbacks still run but the listener is never told anything. On 10+, a level is
            // split into 5 steps, giving 0 to 4, or -1 when no wifi capabilities are known.
            return
        }
        // S'il n'y a pas de connexion wifi.
        if (wifiNetworkCapabilities == null) {
            // Informer que le wifi est deconnecte.
            listener?.onWifiStepChanged(-1)
        } else {
            // Calculer la force du signal wifi.
            val wifiLevel = WifiManager.calculateSignalLevel(wifiNetworkCapabilities!!.signalStrength, 5)
            // Informer du niveau de connexion wifi.
            listener?.onWifiStepChanged(wifiLevel)
        }
    }

    /**
     * Retourner "vrai" si ce reseau est le wifi.
     */
    fun isWifiNetwork(network: Network): Boolean =
        // Obtenir le connectivity manager.
        connectivityManager?.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
}
