package app.navigation

import android.app.NotificationManager
import androidx.navigation.NavHostController
import com.calvalio.photocleaner.service.PhotoScanService

internal class NavPopAction(private val target: Any?, private val kind: Int) : Function0<Any?> {
  override fun invoke(): Any? {
      when (kind) {
          in 0..5 -> {
              val navController = target as NavHostController

              navController.popBackStack()
              return Unit
          }
          else -> {
              // Looks up the notification manager for the scan service.
              val service = target as PhotoScanService

              // The cast assumes the service name "notification" returns a NotificationManager.
              return service.getSystemService("notification") as NotificationManager
          }
      }
  }
}
