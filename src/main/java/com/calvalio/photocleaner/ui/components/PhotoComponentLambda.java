/*
 * Function2 adapter that Compose calls with a Composer and an Integer flag to recompose one of two
 * composables from captured values. kind picks the composable and how target is cast. onAction and
 * changed are passed through, changed only after the flag update.
 */
package com.calvalio.photocleaner.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.calvalio.photocleaner.data.model.Photo;
import com.calvalio.photocleaner.ui.screens.photo_viewer.PhotoViewerScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PhotoComponentLambda implements Function2 {
    // 0: target is a String for the list top bar; otherwise a Photo for the viewer.
    public final int kind;
    public final Object target;
    public final Function0 onAction;
    public final int changed;

    public PhotoComponentLambda(Object target, Function0 onAction, int changed, int kind) {
        this.kind = kind;
        this.target = target;
        this.onAction = onAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Any kind other than 0 takes the default branch and casts target to Photo, so a String
        // target with a nonzero kind throws ClassCastException.
        int kind = this.kind;
        Composer composer = (Composer) composerArg;
        int intValue = ((Integer) changedArg).intValue();
        switch (kind) {
            case 0: {
                String text = (String) this.target;
                // changed is the flag captured at construction and is forwarded; intValue, supplied
                // for this recomposition, is not needed.
                PhotoListComponentsKt.PhotoListTopBar(text, this.onAction, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            }
            default: {
                Photo photo = (Photo) this.target;
                PhotoViewerScreenKt.PhotoContent(photo, this.onAction, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            }
        }
    }
}
