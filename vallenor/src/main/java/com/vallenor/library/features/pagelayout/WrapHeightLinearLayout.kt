package com.vallenor.library.features.pagelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout that never gets shorter than the tallest height it has measured, so a row of
 * cards keeps its height while cards are rebound; [resetMeasures] forgets that height.
 */
class WrapHeightLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var maxMeasuredHeight = 0

    /**
     * Call this when the content changes, so the layout may shrink again. requestLayout makes it
     * measure afresh.
     */
    fun resetMeasures() {
        maxMeasuredHeight = 0
        requestLayout()
    }

    /**
     * Measuring 300 and then 240 still reports 300, until resetMeasures.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (measuredHeight > maxMeasuredHeight) {
            maxMeasuredHeight = measuredHeight
        } else if (measuredHeight < maxMeasuredHeight) {
            setMeasuredDimension(measuredWidth, maxMeasuredHeight)
        }
    }
}
