package com.calvalio.photocleaner.ui.screens.photo_comparison;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import kotlin.jvm.functions.Function1;

// Lambda that configures a graphics layer for the photo comparison screen, chosen by selector.
public final class PhotoComparisonGraphicsFunction implements Function1 {

    public final MutableState state;

    // Picks which callback invoke() runs.
    public final int selector;

    public PhotoComparisonGraphicsFunction(MutableState state, int selector) {
        this.selector = selector;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object scope) {
        // The argument must be a GraphicsLayerScope; any selector other than 0 applies the detail
        // layer.
        switch (this.selector) {
            case 0:
                return PhotoComparisonScreenKt.showWhilePressed(this.state, (GraphicsLayerScope) scope);
            default:
                return PhotoComparisonScreenKt.hideWhilePressed(this.state, (GraphicsLayerScope) scope);
        }
    }
}
