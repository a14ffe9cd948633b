/*
 * Captures the arguments of a PhotoComparisonScreen call so the call can be repeated with a new
 * Composer. invoke() passes the list, the back callback, the state flow and the view model through
 * unchanged, together with adjusted change flags and the defaults mask.
 */
package com.calvalio.photocleaner.ui.screens.photo_comparison;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.calvalio.photocleaner.ui.viewmodels.PhotoComparisonViewModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.jvm.functions.Function2;

// Composable lambda that renders one of two photo comparison composables, chosen by selector.
public final class PhotoComparisonContent implements Function2 {

    public final List items;

    public final Function0 onNavigateBack;

    public final MutableStateFlow callback;

    public final PhotoComparisonViewModel viewModel;

    public final int changed;

    public final int defaults;

    // Picks which composable invoke() renders.
    public final int selector;

    /**
     * The arguments come in the order defaults then changed, the reverse of how invoke() passes
     * them on, so mixing them up at a call site swaps the two masks.
     */
    public PhotoComparisonContent(List items, Function0 onNavigateBack, MutableStateFlow callback, PhotoComparisonViewModel viewModel, int defaults, int changed, int selector) {
        this.selector = selector;
        this.items = items;
        this.onNavigateBack = onNavigateBack;
        this.callback = callback;
        this.viewModel = viewModel;
        this.defaults = defaults;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        // Both branches take the same captured arguments and render the whole screen.
        switch (this.selector) {
            case 0:
                // The changedArg parameter is ignored, and composerArg must be a Composer or the
                // cast throws. OR-ing 1 into the captured flags sets their lowest bit, so 6
                // becomes 7, and updateChangedFlags then adjusts the result.
                PhotoComparisonScreenKt.PhotoComparisonScreen(this.items, this.onNavigateBack, this.callback, this.viewModel, (Composer) composerArg, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            default:
                PhotoComparisonScreenKt.PhotoComparisonScreen(this.items, this.onNavigateBack, this.callback, this.viewModel, (Composer) composerArg, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
        }
    }
}
