package com.calvalio.photocleaner.ui.screens.home;

import kotlin.jvm.functions.Function1;

// Lambda that passes a boolean to the home screen callback.
public final class HomeBooleanFunction implements Function1 {

    public final HomeViewModel viewModel;

    public HomeBooleanFunction(HomeViewModel homeViewModel) {
        this.viewModel = homeViewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a non-null Boolean, or the cast or the unboxing throws.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        return HomeScreenKt.onToggle(this.viewModel, booleanValue);
    }
}
