/*
 * Stores the arguments of one screen composable call so the call can be made again with the
 * Composer that invoke() receives. The selector picks DuplicatePhotosScreen or
 * SimilarPhotosScreen, and both get the same three callbacks, the view model, the flags and the
 * defaults mask.
 */
package com.calvalio.photocleaner.ui.screens.duplicate_photos;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.calvalio.photocleaner.ui.screens.similar_photos.SimilarPhotosScreenKt;
import com.calvalio.photocleaner.ui.viewmodels.BasePhotoListViewModel;
import com.calvalio.photocleaner.ui.viewmodels.DuplicatePhotosViewModel;
import com.calvalio.photocleaner.ui.viewmodels.SimilarPhotosViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Composable lambda that renders the duplicate or similar photos screen, chosen by selector.
public final class PhotoListScreenContent implements Function2 {

    /**
     * Cast to DuplicatePhotosViewModel for selector 0 and to SimilarPhotosViewModel otherwise, so
     * a mismatched type throws ClassCastException when invoke() runs.
     */
    public final BasePhotoListViewModel viewModel;

    public final Function0 onNavigateBack;

    public final Function1 onCompare;

    public final Function2 onViewPhoto;

    public final int changed;

    public final int defaults;

    // Picks which screen invoke() renders.
    public final int selector;

    /**
     * The constructor takes defaults before changed, while the screen calls take the flags before
     * defaults, so swapping them at a call site hands each mask to the wrong parameter.
     */
    public PhotoListScreenContent(Function0 onNavigateBack, Function1 onCompare, Function2 onViewPhoto, BasePhotoListViewModel viewModel, int defaults, int changed, int selector) {
        this.selector = selector;
        this.onNavigateBack = onNavigateBack;
        this.onCompare = onCompare;
        this.onViewPhoto = onViewPhoto;
        this.viewModel = viewModel;
        this.defaults = defaults;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        // The second argument is never read. Instead, the captured flags get their lowest bit set
        // by OR-ing in 1, so 4 becomes 5, before updateChangedFlags adjusts them.
        switch (this.selector) {
            case 0:
                DuplicatePhotosScreenKt.DuplicatePhotosScreen(this.onNavigateBack, this.onCompare, this.onViewPhoto, (DuplicatePhotosViewModel) this.viewModel, (Composer) composerArg, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            default:
                SimilarPhotosScreenKt.SimilarPhotosScreen(this.onNavigateBack, this.onCompare, this.onViewPhoto, (SimilarPhotosViewModel) this.viewModel, (Composer) composerArg, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
        }
    }
}
