/*
 * Turns a photo comparison selection change into a one-argument callback. It unboxes the incoming
 * Boolean and hands it to toggleSlotSelection together with the captured view model, State and
 * index state.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.State;

import com.calvalio.photocleaner.ui.viewmodels.PhotoComparisonViewModel;

import kotlin.jvm.functions.Function1;

// Lambda that passes a boolean to one of the photo comparison selection callbacks, chosen by selector.
public final class PhotoComparisonToggleFunction implements Function1 {

    public final PhotoComparisonViewModel viewModel;

    public final State state;

    public final MutableIntState indexState;

    // Picks which callback invoke() runs.
    public final int selector;

    public PhotoComparisonToggleFunction(PhotoComparisonViewModel viewModel, State state, MutableIntState indexState, int selector) {
        this.selector = selector;
        this.viewModel = viewModel;
        this.state = state;
        this.indexState = indexState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        int selector = this.selector;
        // Unboxing runs before the switch, so for every selector a null value throws
        // NullPointerException and a non-Boolean value throws ClassCastException.
        boolean checked = ((Boolean) value).booleanValue();
        // All four branches make the identical call, so selectors 0, 1, 2 and any other value give
        // the same result for the same input.
        switch (selector) {
            case 0:
                return PhotoComparisonScreenKt.toggleSlotSelection(this.viewModel, this.state, this.indexState, checked);
            case 1:
                return PhotoComparisonScreenKt.toggleSlotSelection(this.viewModel, this.state, this.indexState, checked);
            case 2:
                return PhotoComparisonScreenKt.toggleSlotSelection(this.viewModel, this.state, this.indexState, checked);
            default:
                return PhotoComparisonScreenKt.toggleSlotSelection(this.viewModel, this.state, this.indexState, checked);
        }
    }
}
