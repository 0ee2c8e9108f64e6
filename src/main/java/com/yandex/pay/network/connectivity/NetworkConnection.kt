/*
 * Holds one connectivity flag for the SDK's lifetime, seeded from the active network at
 * construction and exposed read-only. A callback over the default NetworkRequest refreshes it on
 * each onAvailable and onLost.
 */
package com.yandex.pay.network.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.yandex.pay.di.sdk.SdkScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Whether the device has a connected network; re-read from the system on every network callback. */
@SdkScope
internal class NetworkConnection @Inject constructor(context: Context) {
    private val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val connected = MutableStateFlow(isConnected())
    val state: StateFlow<Boolean> = connected.asStateFlow()

    init {
        manager.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // The active network is queried instead of trusting the callback's network, so
                // losing one network while another stays active leaves the flag true.
                connected.value = isConnected()
            }

            override fun onLost(network: Network) {
                connected.value = isConnected()
            }
        })
    }

    @Suppress("DEPRECATION")
    private fun isConnected(): Boolean = manager.activeNetworkInfo?.isConnected == true
}
