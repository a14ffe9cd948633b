package com.calvalio.photocleaner.ui.screens.home;

import kotlin.jvm.functions.Function1;

// Lambda that passes a boolean to the home screen callback.
public final class HomeBooleanFunction implements Function1 {

    public final HomeViewModel viewModel;

    public HomeBooleanFunction(HomeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The argument must be a non-null Boolean, or the cast or the unboxing throws.
        boolean granted = ((Boolean) value).booleanValue();
        return HomeScreenKt.onPermissionResult(this.viewModel, granted);
    }
}
