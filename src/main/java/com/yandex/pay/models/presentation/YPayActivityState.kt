package com.yandex.pay.models.presentation

/**
 * hasConnections: false while the device has no network (the sheet shows the no-network bar).
 */
internal data class YPayActivityState(val hasConnections: Boolean = true)
