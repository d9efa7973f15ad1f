package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Entry

/**
 * A feed area that shows its entries in a fragment of type F. Subclasses say whether the fragment
 * is offered at the moment (hasFragment) and build it (getFragment).
 */
abstract class AbstractFeedArea<I : Entry, F : AbstractFragment<*, *>?>(
    church: Church,
    type: String,
    id: String,
    feedURL: String?
) : AbstractBasicFeedArea<I>(church, type, id, feedURL), AbstractArea.OptionalFragmentProviderArea<F> {

    /**
     * Offered by default; subclasses override to hide it.
     */
    override fun hasFragment(): Boolean = true

    /**
     * A feed area whose entries open in a detail screen of their own: the provider builds that
     * screen's fragment from the entry's arguments.
     */
    interface ItemDetailFragmentProvider<D : AbstractFragment<*, *>?> {
        /**
         * args may be null.
         */
        fun getItemDetailFragmentProvider(args: Bundle?): AbstractArea.FragmentProviderArea<D>
    }
}
