package com.calvalio.photocleaner.ui.screens.black_white_photos;

import java.util.List;

import kotlin.jvm.functions.Function1;

// Lambda that forwards a list to the black-and-white photos screen.
public final class BlackWhitePhotosListFunction implements Function1 {

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object photos) {
        // Casts without a check, so a non-List argument throws ClassCastException at call time.
        return BlackWhitePhotosScreenKt.ignoreCompareClick((List) photos);
    }
}
