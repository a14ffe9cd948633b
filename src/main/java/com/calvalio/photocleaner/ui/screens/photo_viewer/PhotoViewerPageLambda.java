/*
 * One Function1 class serves two screen callbacks, chosen by kind: kind 0 turns a checkbox Boolean
 * into a call that toggles the current photo's selection, and any other kind applies a graphics
 * layer from three float states. The types of first, second and state change with kind, so the
 * constructor arguments must suit the chosen kind or the casts in invoke throw ClassCastException.
 */
package com.calvalio.photocleaner.ui.screens.photo_viewer;

import androidx.compose.foundation.pager.PagerState;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import com.calvalio.photocleaner.ui.viewmodels.PhotoViewerViewModel;

import kotlin.jvm.functions.Function1;

public final class PhotoViewerPageLambda implements Function1 {

    /**
     * Selects the branch in invoke; only 0 is tested, and every other value takes the graphics
     * layer path.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final State state;

    public PhotoViewerPageLambda(Object first, Object second, State state, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0: {
                boolean checked = (Boolean)value;
                PagerState pagerState = (PagerState)this.second;
                return PhotoViewerScreenKt.toggleCurrentPhotoSelection((PhotoViewerViewModel)this.first, pagerState, this.state, checked);
            }
        }
        // Reached for every kind except 0; here first, second and state must all be
        // MutableFloatState, and value must be the layer scope.
        GraphicsLayerScope graphicsLayerScope = (GraphicsLayerScope)value;
        MutableFloatState offsetX = (MutableFloatState)this.second;
        MutableFloatState offsetY = (MutableFloatState)this.state;
        return PhotoViewerScreenKt.applyGraphicsLayer((MutableFloatState)this.first, offsetX, offsetY, graphicsLayerScope);
    }
}
