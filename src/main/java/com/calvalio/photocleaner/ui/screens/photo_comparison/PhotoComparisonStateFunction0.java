package com.calvalio.photocleaner.ui.screens.photo_comparison;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

// Lambda that runs one of the photo comparison state callbacks, chosen by selector.
public final class PhotoComparisonStateFunction0 implements Function0 {

    public final MutableState state;

    // Picks which callback invoke() runs.
    public final int selector;

    public PhotoComparisonStateFunction0(MutableState mutableState, int i) {
        this.selector = i;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Seven callbacks share one class; 0 through 5 each have their own branch and any other
        // value runs onAlternateStateAction.
        switch (this.selector) {
            case 0:
                return PhotoComparisonScreenKt$PhotoComparisonItem$1$2$1.onItemAction(this.state);
            case 1:
                return PhotoComparisonScreenKt$PhotoComparisonItem$1$2$1.onAlternateItemAction(this.state);
            case 2:
                return PhotoComparisonScreenKt$PhotoComparisonScreen$3$3.onScreenStateAction(this.state);
            case 3:
                return PhotoComparisonScreenKt$PhotoComparisonScreen$4.onStateToggle(this.state);
            case 4:
                return PhotoComparisonScreenKt$PhotoComparisonScreen$4.onAlternateStateToggle(this.state);
            case 5:
                return PhotoComparisonScreenKt$PhotoComparisonScreen$4$1.onStateAction(this.state);
            default:
                return PhotoComparisonScreenKt$PhotoComparisonScreen$4$1.onAlternateStateAction(this.state);
        }
    }
}
