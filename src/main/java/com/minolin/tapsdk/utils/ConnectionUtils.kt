/*
 * Reads network state from the system services to describe the device's connection: a transport
 * label, the mobile operator name, and whether an internet-capable network is active. Every method
 * catches any Throwable and falls back to a neutral value (an empty string or false), so none of
 * them throws to callers.
 */
package com.minolin.tapsdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

object ConnectionUtils {

    fun getConnectionType(context: Context): String {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Check if device is connected to the network
            val network = cm.activeNetwork ?: return "na1"
            val capabilities = cm.getNetworkCapabilities(network) ?: return "na2"

            // Wi-Fi is tested first, so a network that reports both Wi-Fi and cellular transports
            // is labelled "wifi".
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "unknown"
            }
        } catch (t: Throwable) {
            ""
        }
    }

    internal fun getMobileCarrierName(context: Context): String {
        var carrierName = ""
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            telephonyManager?.networkOperatorName?.let { carrierName = it }
        } catch (t: Throwable) {
            // ignored
        }
        return carrierName
    }

    internal fun isOnline(context: Context): Boolean {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
            // Returns true only when the active network's capabilities include
            // NET_CAPABILITY_INTERNET; a null network or null capabilities falls through to false.
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return true
            }
        } catch (t: Throwable) {
            // ignored
        }
        return false
    }
}
