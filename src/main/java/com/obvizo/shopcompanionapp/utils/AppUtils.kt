/*
 * Reports whether the device currently has a usable network. On API 29 and above it checks the
 * active network's transports, and on older versions it falls back to the NetworkInfo connected
 * flag.
 */
package com.obvizo.shopcompanionapp.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.obvizo.shopcompanionapp.application.GBApplication

object AppUtils {

    //Check internet connection
    fun checkInternetConnection(): Boolean {
        val cm = GBApplication.applicationObj.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the capabilities are null and the result is false; otherwise only
        // Wi-Fi, Ethernet or cellular transport counts as connected.
        if(Build.VERSION.SDK_INT >= 29) {
            val network = cm.activeNetwork
            val capabilities = cm.getNetworkCapabilities(network)

            return capabilities?.let {
                when {
                    it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    else -> false
                }
            }?:false
        }
        else {
            // On older versions, true only when an active network exists and reports itself
            // connected.
            val activeNetwork = cm.activeNetworkInfo
            if (activeNetwork != null && activeNetwork.isConnected)
                return true

        }
        return false
    }
}
