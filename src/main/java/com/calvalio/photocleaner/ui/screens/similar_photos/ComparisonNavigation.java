package com.calvalio.photocleaner.ui.screens.similar_photos;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ComparisonNavigation implements Function1 {

    public final Function1 onChange;

    public ComparisonNavigation(Function1 onChange) {
        this.onChange = onChange;
    }

    /**
     * group must be a List or null. It is passed on, together with onChange, to
     * navigateToComparison.
     */
    @Override
    public final Object invoke(Object group) {
        return SimilarPhotosScreenKt.navigateToComparison(
            (List)group, this.onChange);
    }
}
