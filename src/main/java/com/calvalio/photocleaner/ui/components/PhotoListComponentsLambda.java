/*
 * Function2 adapter that Compose invokes with a Composer and an Integer to recompose PhotoGroup
 * from values captured at construction. The constructor takes PhotoGroup's arguments in call
 * order, with columnCount and spacing last. invoke hands all of them back together with the
 * current Composer.
 */
package com.calvalio.photocleaner.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PhotoListComponentsLambda implements Function2 {
    // Selects which composable invoke() recomposes.
    public final int kind;
    /**
     * invoke ORs 1 into this value before updateChangedFlags, so a captured 0 is passed on as 1
     * and 4 as 5.
     */
    public final int columnCount;
    public final List photos;
    public final Set selectedIds;
    public final Function1 onPhotoClick;
    public final Function2 content;
    public final Function0 onDismiss;
    public final boolean isSelectionMode;
    public final Long selectedId;
    public final Function1 onSelectionChange;
    /**
     * Passed to PhotoGroup unchanged as its last argument, without the bit update that columnCount
     * gets.
     */
    public final int spacing;

    public PhotoListComponentsLambda(List photos, Set selectedIds, Function1 onPhotoClick, Function2 content, Function0 onDismiss, boolean isSelectionMode, Long selectedId, Function1 onSelectionChange, int columnCount, int spacing, int kind) {
        this.kind = kind;
        this.photos = photos;
        this.selectedIds = selectedIds;
        this.onPhotoClick = onPhotoClick;
        this.content = content;
        this.onDismiss = onDismiss;
        this.isSelectionMode = isSelectionMode;
        this.selectedId = selectedId;
        this.onSelectionChange = onSelectionChange;
        this.columnCount = columnCount;
        this.spacing = spacing;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Both branches take the same eleven captured values in the same order and recompose
        // PhotoGroup; columnCount and spacing are its changed flags and defaults mask.
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) changedArg).intValue();
                PhotoListComponentsKt.PhotoGroup(this.photos, this.selectedIds, this.onPhotoClick, this.content, this.onDismiss, this.isSelectionMode, this.selectedId, this.onSelectionChange, composer, RecomposeScopeImplKt.updateChangedFlags(this.columnCount | 1), this.spacing);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) changedArg).intValue();
                PhotoListComponentsKt.PhotoGroup(this.photos, this.selectedIds, this.onPhotoClick, this.content, this.onDismiss, this.isSelectionMode, this.selectedId, this.onSelectionChange, composer, RecomposeScopeImplKt.updateChangedFlags(this.columnCount | 1), this.spacing);
                return Unit.INSTANCE;
            }
        }
    }
}
