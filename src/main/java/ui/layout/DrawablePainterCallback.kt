package ui.layout

import android.graphics.drawable.Drawable
import com.google.accompanist.drawablepainter.DrawablePainter
import com.google.accompanist.drawablepainter.MAIN_HANDLER
import com.google.accompanist.drawablepainter.intrinsicSize

class DrawablePainterCallback(private val painter: DrawablePainter) : Drawable.Callback {
    override fun invalidateDrawable(d: Drawable) {
        // Bumping the tick forces a redraw. The intrinsic size is read again because an
        // invalidated drawable can report a new size.
        painter.drawInvalidateTick = painter.drawInvalidateTick + 1
        painter.drawableIntrinsicSize = painter.drawable.intrinsicSize
    }

    override fun scheduleDrawable(d: Drawable, what: Runnable, whenMillis: Long) {
        // Drawable.Callback gives whenMillis on the uptime clock, which is the clock postAtTime
        // expects.
        MAIN_HANDLER.postAtTime(what, whenMillis)
    }

    override fun unscheduleDrawable(d: Drawable, what: Runnable) {
        MAIN_HANDLER.removeCallbacks(what)
    }
}
