/*
 * A Function0 whose source type depends on kind: kind 0 passes a Context to openAppDetails, and
 * any other kind passes a MutableState to collapseMenu, so a wrong pairing fails at the cast.
 */
package com.calvalio.photocleaner.ui.screens.settings;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class CollapseMenuAction implements Function0 {

    public final int kind;
    public final Object source;

    public CollapseMenuAction(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                return SettingsScreenKt.openAppDetails((Context)this.source);
            }
        }
        return SettingsScreenKt.collapseMenu((MutableState)this.source);
    }
}
