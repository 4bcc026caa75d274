/*
 * Asks the system to begin listening for a quick settings tile, building its component name from
 * the given context and service class.
 */
package com.vallezo.android.sdk.utils

import android.content.ComponentName
import android.content.Context
import android.service.quicksettings.TileService

object TileServiceUtils {

    fun requestTileListening(context: Context, tileService: Class<out TileService>) {
        TileService.requestListeningState(context, ComponentName(context, tileService))
    }
}
