/*
 * Wraps one of two index updates on the photo comparison screen as a no-argument callback. Both
 * updates read the same captured index and count states plus one more State.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function0;

// Lambda that updates the photo comparison indices; the constructor used sets the selector.
public final class PhotoComparisonSwitchFunction0 implements Function0 {

    // Holds a MutableState when the selector is 0.
    public final State state;

    public final MutableIntState indexState;

    public final MutableIntState countState;

    // Picks which callback invoke() runs.
    public final int selector;

    /**
     * Calling this constructor fixes selector at 0, and the state it stores is a MutableState,
     * which the cast in invoke() relies on.
     */
    public PhotoComparisonSwitchFunction0(MutableState state, MutableIntState indexState, MutableIntState countState) {
        this.selector = 0;
        this.state = state;
        this.indexState = indexState;
        this.countState = countState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return PhotoComparisonScreenKt.resetIndicesWhenFlagged((MutableState) this.state, this.indexState, this.countState);
            default:
                return PhotoComparisonScreenKt.showNextUnshownPhoto(this.indexState, this.state, this.countState);
        }
    }

    /**
     * This overload takes the index state first and fixes selector at 1. The plain State it stores
     * is passed on without a cast to showNextUnshownPhoto, placed after the index state.
     */
    public PhotoComparisonSwitchFunction0(MutableIntState indexState, State state, MutableIntState countState) {
        this.selector = 1;
        this.indexState = indexState;
        this.state = state;
        this.countState = countState;
    }
}
