package com.calvalio.photocleaner.ui.screens.home;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

// Lambda that runs one of the home screen state callbacks, chosen by selector.
public final class HomeStateFunction0 implements Function0 {

    public final MutableState state;

    // Picks which callback invoke() runs.
    public final int selector;

    public HomeStateFunction0(MutableState state, int selector) {
        this.selector = selector;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The same MutableState is handed to every branch; selectors 0 and 1 have their own, and
        // any other value runs closeCancelDialog.
        switch (this.selector) {
            case 0:
                return HomeScreenKt.openCancelDialog(this.state);
            case 1:
                return HomeScreenKt.closeCancelDialog(this.state);
            default:
                return HomeScreenKt.closeCancelDialog(this.state);
        }
    }
}
