/*
 * Packages a photo comparison step as a no-argument callback. It passes the captured index state
 * and a second State to showNextPhoto or showPreviousPhoto and returns their result.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function0;

// Lambda that runs one of two photo comparison index callbacks, chosen by selector.
public final class PhotoComparisonIndexFunction0 implements Function0 {

    public final MutableIntState indexState;

    public final State state;

    // Picks which callback invoke() runs.
    public final int selector;

    public PhotoComparisonIndexFunction0(MutableIntState indexState, State state, int selector) {
        this.selector = selector;
        this.indexState = indexState;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Only 0 selects showNextPhoto, while 1 and every other value, such as 5, run
        // showPreviousPhoto.
        switch (this.selector) {
            case 0:
                return PhotoComparisonScreenKt.showNextPhoto(this.indexState, this.state);
            default:
                return PhotoComparisonScreenKt.showPreviousPhoto(this.indexState, this.state);
        }
    }
}
