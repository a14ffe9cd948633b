/*
 * Turns a selector and a captured DuplicatePhotosViewModel into a no-argument callback. invoke()
 * hands the view model to one of three DuplicatePhotosScreenKt functions and returns whatever that
 * function returns.
 */
package com.calvalio.photocleaner.ui.screens.duplicate_photos;

import com.calvalio.photocleaner.ui.viewmodels.DuplicatePhotosViewModel;

import kotlin.jvm.functions.Function0;

// Lambda that runs one of the duplicate photos screen callbacks, chosen by selector.
public final class DuplicatePhotosFunction0 implements Function0 {

    public final DuplicatePhotosViewModel viewModel;

    // Picks which callback invoke() runs.
    public final int selector;

    public DuplicatePhotosFunction0(DuplicatePhotosViewModel viewModel, int selector) {
        this.selector = selector;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // 0 runs openDeleteConfirmation and 1 runs toggleKeepNewest, while 2 and any other value,
        // such as -1 or 7, fall to dismissDeleteDialog rather than failing.
        switch (this.selector) {
            case 0:
                return DuplicatePhotosScreenKt.openDeleteConfirmation(this.viewModel);
            case 1:
                return DuplicatePhotosScreenKt.toggleKeepNewest(this.viewModel);
            default:
                return DuplicatePhotosScreenKt.dismissDeleteDialog(this.viewModel);
        }
    }
}
