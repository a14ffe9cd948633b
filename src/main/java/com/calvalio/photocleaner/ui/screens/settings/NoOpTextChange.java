/*
 * Casts the incoming value to String and hands it to onTextChange, returning that call's result.
 */
package com.calvalio.photocleaner.ui.screens.settings;

import kotlin.jvm.functions.Function1;

public final class NoOpTextChange implements Function1 {

    @Override
    public final Object invoke(Object text) {
        return SettingsScreenKt.onTextChange((String)text);
    }
}
