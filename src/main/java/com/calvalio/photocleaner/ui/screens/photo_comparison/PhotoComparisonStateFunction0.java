package com.calvalio.photocleaner.ui.screens.photo_comparison;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

// Lambda that runs one of the photo comparison state callbacks, chosen by selector.
public final class PhotoComparisonStateFunction0 implements Function0 {

    public final MutableState state;

    // Picks which callback invoke() runs.
    public final int selector;

    public PhotoComparisonStateFunction0(MutableState state, int selector) {
        this.selector = selector;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Seven callbacks share one class; 0 through 5 each have their own branch and any other
        // value runs lowerFlag.
        switch (this.selector) {
            case 0:
                return PhotoComparisonScreenKt.raiseFlag(this.state);
            case 1:
                return PhotoComparisonScreenKt.lowerFlag(this.state);
            case 2:
                return PhotoComparisonScreenKt.switchComparisonMode(this.state);
            case 3:
                return PhotoComparisonScreenKt.toggleFlag(this.state);
            case 4:
                return PhotoComparisonScreenKt.toggleFlag(this.state);
            case 5:
                return PhotoComparisonScreenKt.raiseFlag(this.state);
            default:
                return PhotoComparisonScreenKt.lowerFlag(this.state);
        }
    }
}
