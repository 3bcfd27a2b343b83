package com.jalretor.india.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalretor.india.player.AppSettings

/**
 * MainActivity registers it for CONNECTIVITY_CHANGE. When a station failed for want of network
 * (showChannelError set AppSettings.isAdsEnabled) and the network is back, it clears the flag and
 * asks MediaPlayerService to play the station again.
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (AppSettings.isAdsEnabled && AppSettings.isNetworkConnected(context)) {
            AppSettings.isAdsEnabled = false
            context.sendBroadcast(Intent(AppSettings.playServiceClassName))
        }
    }
}
