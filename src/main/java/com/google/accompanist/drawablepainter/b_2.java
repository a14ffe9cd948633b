package com.google.accompanist.drawablepainter;

import android.graphics.drawable.Drawable;

import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.geometry.SizeKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class b_2 {
    public static final Lazy a = LazyKt.lazy(LazyThreadSafetyMode.NONE, DrawablePainterKt$MAIN_HANDLER$2.b);

    /**
     * Returns a packed Size; a drawable reporting a negative intrinsic width or height, such as -1
     * for having no size, maps to Unspecified rather than a negative size.
     */
    public static final long a(Drawable drawable) {
        return (drawable.getIntrinsicWidth() < 0 || drawable.getIntrinsicHeight() < 0) ? Size.Companion.getUnspecified_NH_jbRc() : SizeKt.Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
}
