package com.vallenor.library.view.recyclerView

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A GridLayoutManager without predictive item animations, which avoid the "inconsistency
 * detected" crash when the adapter's data changes during a layout.
 */
class NpaGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {
    /**
     * Returning false turns predictive animations off; changes still show, without the pre-layout
     * animation pass.
     */
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
