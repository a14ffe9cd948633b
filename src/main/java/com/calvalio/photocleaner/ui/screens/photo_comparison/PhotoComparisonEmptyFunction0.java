package com.calvalio.photocleaner.ui.screens.photo_comparison;

import kotlin.jvm.functions.Function0;

// Lambda without captured values for the photo comparison screen.
public final class PhotoComparisonEmptyFunction0 implements Function0 {

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Holds no state, so every instance behaves the same.
        return PhotoComparisonScreenKt.doNothing();
    }
}
