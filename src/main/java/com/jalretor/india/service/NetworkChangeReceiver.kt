package com.jalretor.india.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalretor.india.player.AppSettings

/**
 * MainActivity registers it for CONNECTIVITY_CHANGE. When a station failed for want of network
 * (showChannelError set AppSettings.isWaitingForNetwork) and the network is back, it clears the flag and
 * asks MediaPlayerService to play the station again.
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (AppSettings.isWaitingForNetwork && AppSettings.isNetworkConnected(context)) {
            AppSettings.isWaitingForNetwork = false
            context.sendBroadcast(Intent(AppSettings.playStationAction))
        }
    }
}
