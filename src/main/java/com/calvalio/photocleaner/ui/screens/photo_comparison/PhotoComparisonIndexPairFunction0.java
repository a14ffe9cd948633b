package com.calvalio.photocleaner.ui.screens.photo_comparison;

import androidx.compose.runtime.MutableIntState;

import kotlin.jvm.functions.Function0;

// Lambda that runs one of two callbacks on a pair of index states, chosen by selector.
public final class PhotoComparisonIndexPairFunction0 implements Function0 {

    public final MutableIntState firstIndexState;

    public final MutableIntState secondIndexState;

    // Picks which callback invoke() runs.
    public final int selector;

    public PhotoComparisonIndexPairFunction0(MutableIntState firstIndexState, MutableIntState secondIndexState, int selector) {
        this.selector = selector;
        this.firstIndexState = firstIndexState;
        this.secondIndexState = secondIndexState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selector 0 passes both index states to resetIndexPair; any other value passes them in
        // the same order to swapPhotos.
        switch (this.selector) {
            case 0:
                return PhotoComparisonScreenKt.resetIndexPair(this.firstIndexState, this.secondIndexState);
            default:
                return PhotoComparisonScreenKt.swapPhotos(this.firstIndexState, this.secondIndexState);
        }
    }
}
