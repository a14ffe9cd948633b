package com.calvalio.photocleaner.ui.screens.black_white_photos;

import com.calvalio.photocleaner.ui.viewmodels.BlackWhitePhotosViewModel;

import kotlin.jvm.functions.Function0;

// Lambda that runs one of the black-and-white photos screen callbacks, chosen by selector.
public final class BlackWhitePhotosFunction0 implements Function0 {

    public final BlackWhitePhotosViewModel viewModel;

    // Picks which callback invoke() runs.
    public final int selector;

    /**
     * The selector is stored as given and never range-checked; only 0 has its own branch.
     */
    public BlackWhitePhotosFunction0(BlackWhitePhotosViewModel viewModel, int selector) {
        this.selector = selector;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Any selector other than 0 falls through to the default branch, so an unknown value runs
        // dismissDeleteDialog rather than failing.
        switch (this.selector) {
            case 0:
                return BlackWhitePhotosScreenKt.openDeleteConfirmation(this.viewModel);
            default:
                return BlackWhitePhotosScreenKt.dismissDeleteDialog(this.viewModel);
        }
    }
}
