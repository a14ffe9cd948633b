package com.calvalio.photocleaner.ui.screens.home;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

// Lambda that runs one of the home screen dialog callbacks, chosen by selector.
public final class HomeStateActionFunction0 implements Function0 {

    // A HomeViewModel or SharedPreferences, depending on the selector.
    public final Object target;

    public final MutableState state;

    // Picks which callback invoke() runs.
    public final int selector;

    public HomeStateActionFunction0(Object target, MutableState state, int selector) {
        this.selector = selector;
        this.target = target;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selector 0 needs a HomeViewModel as target and any other value needs SharedPreferences;
        // the cast fails if the constructor was given the wrong kind.
        switch (this.selector) {
            case 0:
                return HomeScreenKt.confirmCancelScan((HomeViewModel) this.target, this.state);
            default:
                return HomeScreenKt.agreeToPrivacyNotice((SharedPreferences) this.target, this.state);
        }
    }
}
