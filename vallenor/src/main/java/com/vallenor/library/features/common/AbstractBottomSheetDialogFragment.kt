package com.vallenor.library.features.common

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.UiThread
import androidx.lifecycle.Observer
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ChurchRepository
import com.vallenor.library.util.ThemeHelper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet counterpart of [AbstractFragment]: it keeps the owning activity and the application
 * and follows the current church of [ChurchRepository] through [onChurchChanged].
 *
 * @param A The type of area the sheet shows
 * @param O The type of activity the sheet lives in
 */
abstract class AbstractBottomSheetDialogFragment<A : AbstractArea, O : LibAbstractActivity<*>> : BottomSheetDialogFragment() {

    /** The activity the sheet is attached to; null while detached. */
    var owner: O? = null
        private set

    /** The application; set on attach. */
    var application: LibApplication? = null
        private set

    /** The area shown; callers may set any area and cast it back. */
    open var area: AbstractArea? = null

    /** The church last passed to [onChurchChanged]. */
    var church: Church? = null
        protected set

    /**
     * Throws while detached, because owner is null then. Use it only between onAttach and
     * onDetach.
     */
    val themeHelper: ThemeHelper
        get() = owner!!.themeHelper

    private val churchObserver = Observer<Church?> { onChurchChanged(it) }

    @Suppress("UNCHECKED_CAST")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast checks only that the context is a LibAbstractActivity. Any other context leaves
        // owner null instead of throwing.
        owner = context as? O
        // Falls back to the global instance when the application context is not a LibApplication.
        application = context.applicationContext as? LibApplication ?: LibApplication.getInstance()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view's lifecycle. The observer goes away with each view and is added again
        // for the next one.
        ChurchRepository.churchViewModel.church.observe(viewLifecycleOwner, churchObserver)
    }

    /**
     * Only owner is cleared; application stays set after detach.
     */
    override fun onDetach() {
        super.onDetach()
        owner = null
    }

    @UiThread
    open fun onChurchChanged(newChurch: Church?) {
        church = newChurch
    }

    companion object {
        private const val DEBUG = false
        private val TAG = AbstractBottomSheetDialogFragment::class.java.simpleName
    }
}
