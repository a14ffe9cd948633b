/*
 * Holds a zero-argument action whose kind picks its job. Kinds 0 to 5 pop the controller's back
 * stack and return Unit, ignoring whether anything was popped. Any other kind returns the scan
 * service's system NotificationManager.
 */
package app.navigation

import android.app.NotificationManager
import android.content.Context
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

              return service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
          }
      }
  }
}
