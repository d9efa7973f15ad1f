package com.vallenor.library.features.thub

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.vallenor.library.LibApplication
import kotlinx.coroutines.runBlocking

/** Class to monitor network events with the device */
class NetworkMonitor(val app: LibApplication, val thubManager: THubManager) {

	//  Utility field for global access to the connectivity manager
	private val connectivityManager: ConnectivityManager by lazy { app.getSystemService(ConnectivityManager::class.java) as ConnectivityManager }

	//  Callback that will receive network callback events
	private val networkCallback = NetworkCallback(thubManager)

	/** Set up our network monitoring request when the application starts */
	fun onCreate() {
		// Check what version of Android we're running on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// We're on a version of Android that supports default network status callbacks so we'll use these APIs
			connectivityManager.registerDefaultNetworkCallback(networkCallback)
		} else {
			// We need to fall back to checking the existence of the internet on some transport - like WiFi or Cellular
			val request = NetworkRequest.Builder()
				.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
				.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
				.build()
			// Below N this matches any network with internet over WiFi or cellular. onLost then
			// fires for each such network, not only the default one.
			connectivityManager.registerNetworkCallback(request, networkCallback)
		}
	}

	/** The application is ending, make sure we stop monitoring for any network events */
	fun onDestroy() {
		// Must follow onCreate. ConnectivityManager throws IllegalArgumentException for a callback
		// that was never registered.
		connectivityManager.unregisterNetworkCallback(networkCallback)
	}


	//  Implementation of a network callback to receive messages from the connectivity manager
	private class NetworkCallback(val thubManager: THubManager) : ConnectivityManager.NetworkCallback() {
		/**
		 * Regaining a network does not reconnect anything here.
		 */
		override fun onAvailable(network: Network) {
		}

		/**
		 * runBlocking holds the ConnectivityManager callback thread until the disconnect finishes.
		 */
		override fun onLost(network: Network) {
			//  We lost network connectivity, disconnect from the services until we get net back
			runBlocking { thubManager.disconnectFromServices() }
		}
	}

	companion object {
		private const val DEBUG = false
		private val TAG = NetworkMonitor::class.java.simpleName
	}
}
