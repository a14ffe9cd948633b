package com.calvalio.photocleaner.ui.screens.photo_comparison;

import androidx.compose.runtime.MutableIntState;

import kotlin.jvm.functions.Function0;

// Lambda that runs one of two photo comparison index callbacks, chosen by selector.
public final class PhotoComparisonIndexReader implements Function0 {

    public final MutableIntState indexState;

    // Picks which callback invoke() runs.
    public final int selector;

    public PhotoComparisonIndexReader(MutableIntState indexState, int selector) {
        this.selector = selector;
        this.indexState = indexState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Any selector other than 0 runs decrementIndex.
        switch (this.selector) {
            case 0:
                return PhotoComparisonScreenKt.incrementIndex(this.indexState);
            default:
                return PhotoComparisonScreenKt.decrementIndex(this.indexState);
        }
    }
}
