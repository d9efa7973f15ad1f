package com.vallenor.library.view.recyclerView

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A holder the adapter hands its item to through [bindItem]. */
abstract class BindableViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Empty by default, so holders with nothing to show per item need not override it.
     */
    open fun bindItem(item: T) {}
}
