package com.calvalio.photocleaner.ui.screens.duplicate_photos;

import com.calvalio.photocleaner.ui.viewmodels.DuplicatePhotosViewModel;

import java.util.List;

import kotlin.jvm.functions.Function1;

// Lambda that passes a value to one of the duplicate photos screen callbacks, chosen by selector.
public final class DuplicatePhotosValueFunction implements Function1 {

    // A DuplicatePhotosViewModel or a Function1, depending on the selector.
    public final Object target;

    // Picks which callback invoke() runs.
    public final int selector;

    public DuplicatePhotosValueFunction(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The target is cast by selector: 0 expects a DuplicatePhotosViewModel and a Boolean
        // argument, any other value expects a Function1 and a List argument; a mismatch throws
        // ClassCastException.
        switch (this.selector) {
            case 0:
                // Unboxing a null Boolean throws NullPointerException.
                boolean enabled = ((Boolean) value).booleanValue();
                return DuplicatePhotosScreenKt.setAutoSelect((DuplicatePhotosViewModel) this.target, enabled);
            default:
                Function1 onNavigateToComparison = (Function1) this.target;
                return DuplicatePhotosScreenKt.navigateToComparison((List) value, onNavigateToComparison);
        }
    }
}
