package com.jalretor.india.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import coders.hub.tamil.fm.radio.R
import com.google.gson.Gson
import com.jalretor.india.MainActivity
import com.jalretor.india.listeners.PlaybackListener
import com.jalretor.india.model.Station
import com.jalretor.india.player.AppSettings

/**
 * Streams the station at AppSettings.selectedIndex of the playing list. A start takes
 * AppSettings.channelList as that list; the screens bind to it for pause, resume and next, and
 * hear what happens through playerControl. One MediaPlayer is kept and reset between stations,
 * so its audio session, which the equalizer works on, stays the same.
 */
class MediaPlayerService : Service(), MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private val binder = LocalBinder()
    private lateinit var mediaPlayer: MediaPlayer
    private var currentStation: Station? = null
    private var preparing = false
    private var prepared = false

    /** Plays the selected station again, e.g. when the network returns after a failure. */
    private val playReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            playStation()
        }
    }

    inner class LocalBinder : Binder() {
        fun getService(): MediaPlayerService = this@MediaPlayerService
    }

    override fun onCreate() {
        super.onCreate()
        mediaPlayer = MediaPlayer()
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnErrorListener(this)
        audioSessionId = mediaPlayer.audioSessionId
        val filter = IntentFilter(AppSettings.playStationAction)
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(playReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(playReceiver, filter)
        }
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppSettings.playingList = AppSettings.channelList
        val gson = Gson()
        val stations = ArrayList<Station>()
        for (i in 0 until AppSettings.playingList.length()) {
            stations.add(gson.fromJson(AppSettings.playingList.getJSONObject(i).toString(), Station::class.java))
        }
        AppSettings.stations = stations
        playStation()
        return START_NOT_STICKY
    }

    /** Streams the selected station, unless its URL is already playing or preparing. */
    private fun playStation() {
        val station = try {
            AppSettings.stations!![AppSettings.selectedIndex]
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        if (station.url == currentStation?.url && (preparing || mediaPlayer.isPlaying)) return
        mediaPlayer.reset()
        currentStation = station
        prepared = false
        playerControl?.showLoading()
        try {
            mediaPlayer.setDataSource(station.url)
            mediaPlayer.prepareAsync()
            preparing = true
        } catch (e: Exception) {
            e.printStackTrace()
            mediaPlayer.reset()
            playerControl?.showChannelError()
        }
    }

    override fun onPrepared(mp: MediaPlayer) {
        preparing = false
        prepared = true
        mp.start()
        showNotification()
        playerControl?.onPlaybackReady()
        playerControl?.onPlaybackPrepared()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        preparing = false
        prepared = false
        mp.reset()
        notificationManager().cancel(NOTIFICATION_ID)
        playerControl?.showChannelError()
        return true
    }

    fun isPlayerPlaying(): Boolean = mediaPlayer.isPlaying

    fun pausePlayback() {
        if (mediaPlayer.isPlaying) mediaPlayer.pause()
        playerControl?.showPlayIcon()
    }

    /** Resumes a paused stream; when nothing is prepared (e.g. after an error) plays the station again. */
    fun resumePlayback() {
        if (prepared) {
            mediaPlayer.start()
            playerControl?.showPauseIcon()
        } else {
            playStation()
        }
    }

    fun skipToNext() {
        val stations = AppSettings.stations ?: return
        if (stations.isEmpty()) return
        AppSettings.selectedIndex = (AppSettings.selectedIndex + 1) % stations.size
        playStation()
    }

    private fun notificationManager() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager().createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.player_notification_channel), NotificationManager.IMPORTANCE_LOW))
        }
        val intent = Intent(this, MainActivity::class.java)
            .putExtra("from", "radio_noti")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_play)
            .setContentTitle(currentStation?.name)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
        notificationManager().notify(NOTIFICATION_ID, notification)
    }

    /** Exit calls stopSelf(); playback stops and the notification goes here. */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
        audioSessionId = 0
        notificationManager().cancel(NOTIFICATION_ID)
        unregisterReceiver(playReceiver)
        playerControl?.onPlaybackStopped()
    }

    companion object {
        /** The screen that hears what the service does; MainActivity, or the player screen while in front. */
        var playerControl: PlaybackListener? = null
        /** The audio session of the service's MediaPlayer, for the equalizer; 0 while no service runs. */
        var audioSessionId = 0
        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "radio_playback"
    }
}
