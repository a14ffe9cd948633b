/*
 * One Function0 class serves four screen actions, picked by kind: 0 enters zoom mode, 1 leaves it
 * and 2 toggles it, each on a MutableState, while any other kind reads the page count from state.
 */
package com.calvalio.photocleaner.ui.screens.photo_viewer;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function0;

public final class PhotoViewerStateLambda implements Function0 {

    public final int kind;
    public final State state;

    public PhotoViewerStateLambda(State state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 2: {
                return PhotoViewerScreenKt.toggleZoomMode((MutableState)this.state);
            }
            case 1: {
                return PhotoViewerScreenKt.leaveZoomMode((MutableState)this.state);
            }
            case 0: {
                return PhotoViewerScreenKt.enterZoomMode((MutableState)this.state);
            }
        }
        // The fallback for every kind outside 0 to 2; state needs no MutableState cast on this
        // path.
        return PhotoViewerScreenKt.pageCount(this.state);
    }
}
