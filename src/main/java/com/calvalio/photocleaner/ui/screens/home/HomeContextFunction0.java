package com.calvalio.photocleaner.ui.screens.home;

import android.content.Context;

import kotlin.jvm.functions.Function0;

// Lambda that runs one of two home screen callbacks, chosen by selector.
public final class HomeContextFunction0 implements Function0 {

    // A Context or a Function0, depending on the selector.
    public final Object target;

    // Picks which callback invoke() runs.
    public final int selector;

    public HomeContextFunction0(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selector 0 needs a Context target; any other value casts the target to Function0.
        switch (this.selector) {
            case 0:
                return HomeScreenKt.closeApp((Context) this.target);
            default:
                return HomeScreenKt.runIfNotNull((Function0) this.target);
        }
    }
}
