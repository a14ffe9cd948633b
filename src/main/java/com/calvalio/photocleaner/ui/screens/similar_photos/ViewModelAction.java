/*
 * A Function0 bound to a SimilarPhotosViewModel: kind 0 calls openDeleteConfirmation, and any
 * other kind calls dismissDeleteDialog.
 */
package com.calvalio.photocleaner.ui.screens.similar_photos;

import com.calvalio.photocleaner.ui.viewmodels.SimilarPhotosViewModel;

import kotlin.jvm.functions.Function0;

public final class ViewModelAction implements Function0 {

    public final int kind;
    public final SimilarPhotosViewModel viewModel;

    public ViewModelAction(SimilarPhotosViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                return SimilarPhotosScreenKt.openDeleteConfirmation(this.viewModel);
            }
        }
        // The fallback for every nonzero kind, negative values included; no kind is rejected.
        return SimilarPhotosScreenKt.dismissDeleteDialog(this.viewModel);
    }
}
