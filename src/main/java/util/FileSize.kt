package util

import java.util.Locale

/**
 * A byte count as B, KB, MB or GB with one decimal, e.g. 1536 -> "1.5 KB".
 */
fun Long.formatFileSize(): String {
    if (this < 1024) return "$this B"
    var value = this / 1024.0
    for (unit in listOf("KB", "MB")) {
        // Locale.US keeps the decimal point a dot; 1,572,864 gives "1.5 MB".
        if (value < 1024) return String.format(Locale.US, "%.1f %s", value, unit)
        value /= 1024
    }
    return String.format(Locale.US, "%.1f GB", value)
}
