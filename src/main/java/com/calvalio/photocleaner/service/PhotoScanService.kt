/*
 * Shows the ongoing scan notification and puts the service in the foreground on each start
 * command. It creates the low-importance channel first, because the notification builder used here
 * needs a channel. Binding is refused by returning null from onBind.
 */
package com.calvalio.photocleaner.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import app.navigation.NavPopAction
import com.calvalio.photocleaner.R

/**
 * Keeps the app in the foreground while PhotoScanManager scans; the manager starts it with
 * startForegroundService and stops it with stopService. The work itself is the manager's.
 */
class PhotoScanService : Service() {

    /**
     * Built on first use; the returned object is cast to NotificationManager, and the cast throws
     * if it is anything else.
     */
    private val notificationManager by lazy { NavPopAction(this, 6).invoke() as NotificationManager }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        notificationManager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "照片扫描", NotificationManager.IMPORTANCE_LOW)
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("正在扫描照片")
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val CHANNEL_ID = "photo_scan"
        const val NOTIFICATION_ID = 1
    }
}
