/*
 * A Function0 bound to a UriHandler: kind 0 passes it to openPrivacyPolicy, and any other kind
 * passes it to openUserAgreement.
 */
package com.calvalio.photocleaner.ui.screens.settings;

import androidx.compose.ui.platform.UriHandler;

import kotlin.jvm.functions.Function0;

public final class OpenUriAction implements Function0 {

    public final int kind;
    public final UriHandler uriHandler;

    public OpenUriAction(UriHandler uriHandler, int kind) {
        this.kind = kind;
        this.uriHandler = uriHandler;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                return SettingsScreenKt.openPrivacyPolicy(this.uriHandler);
            }
        }
        // Every kind other than 0 lands here, so no kind value is rejected.
        return SettingsScreenKt.openUserAgreement(this.uriHandler);
    }
}
