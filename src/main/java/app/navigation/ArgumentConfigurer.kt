/*
 * Serves as a reusable function object whose integer kind picks one of several unrelated jobs:
 * setting up navigation argument types for the photo routes, formatting one byte, or reading a
 * photo id from a result. Argument kinds return Unit and the others return a String, so callers
 * cast the Any? result themselves.
 */
package app.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType
import com.calvalio.photocleaner.data.model.PhotoProcessResult

// Kinds 0-2 configure navigation arguments, 3 formats a byte as hex, others return a result's photo id.
internal class ArgumentConfigurer(private val kind: Int) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? {
      when (kind) {
          0 -> {
              (p1 as NavArgumentBuilder).also {
                  it.type = NavType.StringType
                  it.nullable = true
              }
              return Unit
          }
          1 -> {
              (p1 as NavArgumentBuilder).also {
                  it.type = NavType.StringType
                  it.nullable = true
              }
              return Unit
          }
          2 -> {
              (p1 as NavArgumentBuilder).also {
                  it.type = NavType.IntType
                  it.defaultValue = 0
              }
              return Unit
          }
          3 -> {
              // For example, byte 10 gives "0a" and byte -1 gives "ff", because the formatter adds
              // 256 to negative bytes. A non-Byte argument throws ClassCastException.
              val b = p1 as Byte
              return "%02x".format(b)
          }
          else -> {
              val result = p1 as PhotoProcessResult

              return result.photo.id.toString()
          }
      }
  }
}
