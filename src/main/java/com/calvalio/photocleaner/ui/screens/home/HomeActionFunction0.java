package com.calvalio.photocleaner.ui.screens.home;

import kotlin.jvm.functions.Function0;

// Lambda that runs one of the home screen content callbacks, chosen by selector.
public final class HomeActionFunction0 implements Function0 {

    public final HomeViewModel viewModel;

    // Picks which callback invoke() runs.
    public final int selector;

    public HomeActionFunction0(HomeViewModel viewModel, int selector) {
        this.selector = selector;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selectors 0 and 1 have their own branches; 2 and any other value run
        // allowAutoComplete.
        switch (this.selector) {
            case 0:
                return HomeScreenKt.startScan(this.viewModel);
            case 1:
                return HomeScreenKt.retryScan(this.viewModel);
            default:
                return HomeScreenKt.allowAutoComplete(this.viewModel);
        }
    }
}
