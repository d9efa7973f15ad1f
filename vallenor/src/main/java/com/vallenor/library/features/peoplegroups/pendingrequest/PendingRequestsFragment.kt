/*
 * Shows a bottom sheet that lists pending requests to join people groups, where each request can
 * be accepted or declined. The companion's showPendingRequests dismisses any sheet it opened
 * earlier and keeps a static reference to the new one. onCreateView inflates the views and then
 * calls onChurchChanged, which picks a view model for one group or for every group of the church
 * and connects its LiveData to the list adapter. The bottom-sheet callback set in onCreateDialog
 * calls switchDirection, which shows a vertical list or a horizontal pager with dots. The accept
 * and decline buttons call the view model and watch the shared network status to show a loading
 * animation.
 */
package com.vallenor.library.features.peoplegroups.pendingrequest

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.databinding.FragmentGroupPendingRequestsBottomSheetBinding
import com.vallenor.library.databinding.GroupJoinRequestItemBinding
import com.vallenor.library.features.common.AbstractBottomSheetDialogFragment
import com.vallenor.library.features.peoplegroups.AbstractGroupsListFragment
import com.vallenor.library.features.peoplegroups.GroupJoinRequestDTO
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.util.NetworkState
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.view.recyclerView.DotsIndicatorDecoration
import com.vallenor.library.view.recyclerView.SnapOnScrollListener
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory
import com.vallenor.library.viewmodel.UserGroupViewModelFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class PendingRequestsFragment : AbstractBottomSheetDialogFragment<PeopleGroupsArea, LibAbstractActivity<LibApplication>>() {
    /**
     * Uses stable ids and passes isOnlyMyGroup to every holder, where it picks the description
     * string. The fragment is handed to each holder on bind so the click listeners can reach its
     * view model, its area and its loading drawable.
     */
    class JoinRequestListAdapter(val fragment: PendingRequestsFragment, private val isOnlyMyGroup: Boolean)
        : ListAdapter<GroupJoinRequestDTO, JoinRequestListAdapter.JoinRequestsViewHolder>(DIFF_CALLBACK){
        init {
            // Stable ids need getItemId to return the same value for the same request across list
            // updates, so the id comes only from the request's id and groupId.
            setHasStableIds(true)
        }

        override fun onBindViewHolder(viewHolder: JoinRequestsViewHolder, position: Int) {
            // The fragment is passed on every bind because holders keep it in a lateinit field
            // that the click listeners read.
            getItem(position)?.let{viewHolder.bindItem(fragment, it)}
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JoinRequestsViewHolder {
            val binding = GroupJoinRequestItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return JoinRequestsViewHolder(binding, isOnlyMyGroup)
        }

        override fun getItemId(position: Int): Long {
            val item = getItem(position)
            // The 17L factor widens the Int hash to Long before multiplying, so the product does
            // not wrap at Int range. For example, hashes 3 and 5 give 3 * 17 + 5 = 56.
            return (item.id.hashCode() * 17L + item.groupId.hashCode())
        }

        /**
         * The listeners are created once per holder in init, but they read group, fragment and
         * request when the button is clicked. A recycled holder therefore always acts on the
         * request it last bound.
         */
        class JoinRequestsViewHolder(val binding: GroupJoinRequestItemBinding, private val isOnlyMyGroup: Boolean) : RecyclerView.ViewHolder(binding.root){
            var group: PeopleGroup? = null
            lateinit var fragment: PendingRequestsFragment
            lateinit var request: GroupJoinRequestDTO
            init{
                binding.acceptButton.setOnClickListener {
                    // A click does nothing when group is null, that is when the area has no entry
                    // for the request's groupId.
                    group?.let{
                        // The reset comes before observe because a new LiveData observer gets the
                        // current value at once. Any value other than RUNNING would make the
                        // observer remove itself straight away.
                        fragment.viewModel!!.resetNetworkStatus()
                        // The fragment, not its view lifecycle, owns this observer. The observer
                        // removes itself on the first status that is not RUNNING, so each click
                        // adds one short-lived observer.
                        fragment.viewModel!!.networkStatus.observe(fragment, object: Observer<NetworkState.Status> {
                            override fun onChanged(status: NetworkState.Status?) {
                                when (status) {
                                    NetworkState.Status.RUNNING -> {
                                        // While the status is RUNNING, the button shows the
                                        // fragment-wide animated drawable in place of its text.
                                        binding.acceptButton.icon = fragment.loadAnimation
                                        fragment.loadAnimation.start()
                                        binding.acceptButton.text = null
                                    }
                                    else -> {
                                        // Any other status, null included, ends the wait: the
                                        // observer detaches, the shared animation stops and the
                                        // button label comes back.
                                        fragment.viewModel!!.networkStatus.removeObserver(this)
                                        fragment.loadAnimation.stop()
                                        binding.acceptButton.icon = null
                                        binding.acceptButton.setText(R.string.peoplegroups_pendingrequest_accept_button)
                                    }
                                }
                            }
                        })
                        // The call is made only after the observer is attached, so the status
                        // changes it causes reach the observer.
                        fragment.viewModel!!.acceptJoinRequest(it, request.id)
                    }
                }
                // Decline works the same way as accept, with its own button, label string and
                // view-model call.
                binding.declineButton.setOnClickListener {
                    group?.let{
                        fragment.viewModel!!.resetNetworkStatus()
                        fragment.viewModel!!.networkStatus.observe(fragment, object: Observer<NetworkState.Status> {
                            override fun onChanged(status: NetworkState.Status?) {
                                when (status) {
                                    NetworkState.Status.RUNNING -> {
                                        binding.declineButton.icon = fragment.loadAnimation
                                        fragment.loadAnimation.start()
                                        binding.declineButton.text = null
                                    }
                                    else -> {
                                        fragment.viewModel!!.networkStatus.removeObserver(this)
                                        fragment.loadAnimation.stop()
                                        binding.declineButton.icon = null
                                        binding.declineButton.setText(R.string.peoplegroups_pendingrequest_decline_button)
                                    }
                                }
                            }
                        })
                        fragment.viewModel!!.declineJoinRequest(it, request.id)
                    }
                }
            }
            /**
             * Looks up the PeopleGroup for request.groupId in the fragment's area and draws the
             * requester's avatar at 32. It then builds the HTML description from the requester's
             * full name and the group name, using the "your" string when the sheet is limited to
             * one group.
             */
            fun bindItem(fragment: PendingRequestsFragment, request: GroupJoinRequestDTO){
                this.fragment = fragment
                this.request = request
                group = (fragment.area as PeopleGroupsArea).getEntryById(request.groupId)
                PeopleGroupDetailsActivity.displayAvatar(fragment, binding.avatar, request, 32f)
                val message = HtmlCompat.fromHtml(fragment.getString(
                    if(isOnlyMyGroup) R.string.peoplegroups_pendingrequest_your_list_item_description
                    else R.string.peoplegroups_pendingrequest_list_item_description, request.fullName, request.details.groupName),
                    HtmlCompat.FROM_HTML_MODE_COMPACT)
                binding.description.text = message
                binding.description.hint = message
            }
        }

    }
    /**
     * Called from onCreateView and whenever the church changes. A null church changes nothing
     * here, and without a view binding the method returns early because every step below touches
     * views.
     */
    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        newChurch?.let{
            if(_binding == null) return
            area = it.getAreaByType("peoplegroups")
            themeHelper.setProgressBarTheme(binding.waitSpinnerProgressBar)

            // A non-blank XTRA_ENTRY_ID limits the sheet to that group through
            // UserGroupViewModelFactory. A null or blank value lists requests for all groups of
            // the church.
            val myGroup = arguments?.getString("com.vallenor.XTRA_ENTRY_ID")
            val vmf: ViewModelProvider.Factory
            if(myGroup!=null && !myGroup.isBlank()){
                isOnlyMyGroup = true
                vmf = UserGroupViewModelFactory(application!!, it, myGroup)
                binding.typeLabel.setText(R.string.peoplegroups_pendingrequest_type_group)
            } else {
                isOnlyMyGroup = false
                vmf = ChurchDependantViewModelFactory(application!!, it)
                binding.typeLabel.setText(R.string.peoplegroups_pendingrequest_type_all)
            }
            // The key comes from churchKey with the church as argument, so a different church can
            // map to a different view model in this fragment's store.
            val vm = ViewModelProvider(this, vmf)[AbstractGroupsListFragment.churchKey(PendingRequestViewModel::class.java, it), PendingRequestViewModel::class.java]
            // Observers on the previous view model are removed only when a different instance
            // comes back, so an old view model can no longer update these views.
            viewModel?.let { old ->
                if (old !== vm) {
                    old.networkStatus.removeObservers(viewLifecycleOwner)
                    old.pendingJoinRequests.removeObservers(viewLifecycleOwner)
                    old.error.removeObservers(viewLifecycleOwner)
                }
            }
            vm.retrievePendingJoinRequests()
            vm.networkStatus.observe(viewLifecycleOwner, onNetworkStateChange)
            vm.pendingJoinRequests.observe(viewLifecycleOwner, onPendingRequestChange)
            vm.retrievePendingJoinRequests()
            // Errors from the view model appear as a snackbar on the sheet's root view, shown
            // through owner.
            vm.error.observe(viewLifecycleOwner, Observer{
                owner!!.showErrorSnackbar(binding.root, it.cause, it.cause)
            })
            viewModel = vm
            // A new adapter is made on each call so that its holders get the isOnlyMyGroup value
            // just chosen.
            requestsAdapter = JoinRequestListAdapter(this, isOnlyMyGroup)
            recycler.adapter = requestsAdapter
            setPanelLabel()
        }
    }
    /**
     * Written by onChurchChanged. Read by setPanelLabel, and passed into each new adapter.
     */
    private var isOnlyMyGroup = false

    /**
     * One animated drawable that the accept and decline buttons of every row share. It is created
     * from owner on first use, so owner must be set before any button goes into RUNNING. The
     * registered callback only calls super.
     */
    protected val loadAnimation by lazy{
        val ret = AnimatedVectorDrawableCompat.create(owner!!, R.drawable.avd_loading)
        ret!!.registerAnimationCallback(object: Animatable2Compat.AnimationCallback(){
            override fun onAnimationStart(drawable: Drawable?) {
                super.onAnimationStart(drawable)
            }

            override fun onAnimationEnd(drawable: Drawable?) {
                super.onAnimationEnd(drawable)
            }
        })
        ret
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. Reading binding outside that window
     * throws.
     */
    private var _binding: FragmentGroupPendingRequestsBottomSheetBinding? = null
    private val binding: FragmentGroupPendingRequestsBottomSheetBinding
        get() = _binding!!
    private lateinit var requestsAdapter: JoinRequestListAdapter

    /**
     * Public because the view holders call it directly.
     */
    var viewModel: PendingRequestViewModel? = null
    /**
     * In vertical mode the label shows the group or all-groups type. Any other value, including
     * null before the first switchDirection, attaches horizontalListObserver. The observer is
     * removed first so repeated calls never register it twice.
     */
    private fun setPanelLabel(){
        viewModel?.pendingJoinRequests?.removeObserver(horizontalListObserver)
        if(directionVertical == true){
            binding.typeLabel.setText(
                if(isOnlyMyGroup) R.string.peoplegroups_pendingrequest_type_group
                else R.string.peoplegroups_pendingrequest_type_all
            )
        }
        else viewModel?.pendingJoinRequests?.observe(viewLifecycleOwner, horizontalListObserver)
    }
    /**
     * A null or empty list shows the empty placeholder. submitList compares against the previous
     * list with DIFF_CALLBACK.
     */
    private val onPendingRequestChange = Observer<List<GroupJoinRequestDTO>?>{
        binding.emptyRequestsList.visibility = if(!it.isNullOrEmpty()) View.GONE else View.VISIBLE
        requestsAdapter.submitList(it)
    }
    /**
     * The progress spinner is visible only while the status is RUNNING.
     */
    private val onNetworkStateChange = Observer<NetworkState.Status>{
        binding.waitSpinnerProgressBar.visibility = if(it == NetworkState.Status.RUNNING) View.VISIBLE else View.GONE
    }


    /**
     * This scroll listener and its snap helper are created together and cleared together.
     */
    private var horizontalOnSnapPositionChangeListener: SnapOnScrollListener? = null
    private var horizontalOnSnapPositionChangeListenerSnapHelper: SnapHelper? = null
    /**
     * Passing null to attachToRecyclerView detaches the helper and removes the fling listener it
     * installed, so the list scrolls freely in vertical mode.
     */
    private fun removeUpHorizontalOnSnapPositionChangeListener(){
        if (horizontalOnSnapPositionChangeListener != null) {
            recycler.removeOnScrollListener(horizontalOnSnapPositionChangeListener!!)
            horizontalOnSnapPositionChangeListenerSnapHelper?.attachToRecyclerView(null)
            horizontalOnSnapPositionChangeListenerSnapHelper = null
            horizontalOnSnapPositionChangeListener = null
        }
    }

    /**
     * The helper and listener are built only when none exist. Only switchDirection calls this,
     * once per change to horizontal, after the vertical branch has cleared them. That keeps the
     * listener from being added twice.
     */
    private fun setUpHorizontalOnSnapPositionChangeListener(){
        if(horizontalOnSnapPositionChangeListener==null){
            horizontalOnSnapPositionChangeListenerSnapHelper = PagerSnapHelper()
            horizontalOnSnapPositionChangeListenerSnapHelper!!.attachToRecyclerView(recycler)
            horizontalOnSnapPositionChangeListener = SnapOnScrollListener(horizontalOnSnapPositionChangeListenerSnapHelper!!,
                SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL,
                object : SnapOnScrollListener.OnSnapPositionChangeListener {
                    @SuppressLint("SetTextI18n")
                    override fun onSnapPositionChange(position: Int) {
                        // The label shows the 1-based snap position over the list size. For
                        // example, snapping to position 2 in a list of 5 shows 3/5.
                        binding.typeLabel.text = "${(position + 1)}/${(viewModel?.pendingJoinRequests?.value!!.size)}"
                    }
                }
            )
        }
        recycler.addOnScrollListener(horizontalOnSnapPositionChangeListener!!)
    }
    private var single = false
    /**
     * Every sheet state except HIDDEN calls switchDirection: vertical in any state other than
     * COLLAPSED, horizontal when COLLAPSED. HIDDEN and dismissal clear the companion's static
     * reference, so hidePendingRequests no longer finds this sheet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            (this as BottomSheetDialog).behavior.addBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback(){
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if(newState!=BottomSheetBehavior.STATE_HIDDEN) switchDirection(newState != BottomSheetBehavior.STATE_COLLAPSED, newState)
                    else{
                        fragment = null
                    }
                }
            })
            (this as BottomSheetDialog).setOnDismissListener {
                fragment = null
            }
        }
    }

    private lateinit var recycler: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentGroupPendingRequestsBottomSheetBinding.inflate(inflater, container, false)
        // The list is kept in its own field because switchDirection and the snap helpers use it
        // directly.
        recycler = binding.requestsList
        requestId = arguments?.getString(XTRA_PEOPLEPEOPLEGROUP_REQUEST_ID)
        // The list starts vertical only when no request id was given. With an id it starts
        // horizontal, so horizontalListObserver can scroll to that request. COLLAPSED is passed
        // here, so the empty placeholder starts without vertical centring.
        switchDirection(requestId==null, BottomSheetBehavior.STATE_COLLAPSED)
        recycler.setHasFixedSize(true)
        recycler.clipChildren = false
        binding.root.requestLayout()
        // Called only after _binding is set, because onChurchChanged returns early without a
        // binding.
        onChurchChanged(church)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
    /**
     * Null until the first switchDirection, so the first call always applies a layout.
     */
    private var directionVertical: Boolean? = null

    /**
     * The empty placeholder's vertical centring is updated only in resting states, and is on only
     * when EXPANDED. The layout change below runs only when the orientation actually flips.
     */
    fun switchDirection(vertical: Boolean, state: Int){
        if(state!=BottomSheetBehavior.STATE_DRAGGING &&  state!=BottomSheetBehavior.STATE_SETTLING){
            val emptyParams = binding.emptyRequestsList.layoutParams as RelativeLayout.LayoutParams
            emptyParams.addRule(RelativeLayout.CENTER_VERTICAL, if(state==BottomSheetBehavior.STATE_EXPANDED) RelativeLayout.TRUE else 0)
            binding.emptyRequestsList.layoutParams = emptyParams
        }
        if (directionVertical == vertical) return
        directionVertical = vertical
        val params: RelativeLayout.LayoutParams = recycler.layoutParams as RelativeLayout.LayoutParams
        val lmgr = recycler.layoutManager as LinearLayoutManager
        if (vertical) {
            // Vertical mode removes the dots and the snap helper, sets the height to 0 and aligns
            // the list to the parent's bottom.
            recycler.removeItemDecoration(dotsIndicator)
            removeUpHorizontalOnSnapPositionChangeListener()
            lmgr.orientation = LinearLayoutManager.VERTICAL
            params.height = 0
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        } else {
            lmgr.orientation = LinearLayoutManager.HORIZONTAL
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            // SnapHelper.attachToRecyclerView throws IllegalStateException if a fling listener is
            // already set, so it is cleared before the PagerSnapHelper attaches.
            recycler.onFlingListener = null
            recycler.addItemDecoration(dotsIndicator)
            setUpHorizontalOnSnapPositionChangeListener()
        }
        recycler.layoutManager = lmgr
        // Assigning the changed params again makes the list lay out with its new size and rules.
        recycler.layoutParams = params
        setPanelLabel()
    }

    /**
     * The 7dp radius is converted to pixels and passed with twice and three times its value. At 3x
     * density, for example, the arguments are 21, 42 and 63.
     */
    private val dotsIndicator: DotsIndicatorDecoration by lazy{
        val radius = ThemeHelper.dipToPixels(7f).toInt()
        val colorActive = Color.parseColor("#8699B2")
        val colorInactive = Color.parseColor("#E9E9E9")
        DotsIndicatorDecoration(
            radius,
            radius * 2,
            radius * 3,
            colorInactive,
            colorActive
        )

    }
    /**
     * Picks the starting sheet state. A forced horizontal sheet starts COLLAPSED. A single group
     * with no request id starts HALF_EXPANDED, and every other case starts EXPANDED. The state
     * callback then sets the matching orientation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val myGroup = arguments?.getString("com.vallenor.XTRA_ENTRY_ID")
        val isMyGroup = myGroup!=null && !myGroup.isBlank()
        val peopleId = arguments?.getString(XTRA_PEOPLEPEOPLEGROUP_REQUEST_ID)
        val isPeopleId = peopleId!=null && !peopleId.isBlank()
        // requireArguments does not throw here, because newInstance always assigns a bundle. A
        // missing flag reads as false.
        val forceHorizontal = requireArguments().getBoolean(XTRA_FORCE_HORIZONTAL)
        val defaultState = if(isMyGroup && !isPeopleId) BottomSheetBehavior.STATE_HALF_EXPANDED else BottomSheetBehavior.STATE_EXPANDED
        (dialog as BottomSheetDialog).behavior.apply{
            peekHeight = ThemeHelper.dipToPixels(200f).toInt()
            // Turning off fit-to-contents lets the sheet use its half-expanded state.
            isFitToContents = false
            skipCollapsed = true
            if(forceHorizontal) setState(BottomSheetBehavior.STATE_COLLAPSED)
            else setState(if(single) BottomSheetBehavior.STATE_COLLAPSED else defaultState)
        }
    }

    // In horizontal mode, scroll to the requested entry and show its position in the label
    private val horizontalListObserver = Observer<List<GroupJoinRequestDTO>>{
        if(directionVertical==false && requestId!=null){
            // indexOfFirst returns -1 when no entry has the requested id, so the label then reads
            // 0/size.
            val index = it.indexOfFirst { entry -> entry.id == requestId }
            binding.typeLabel.text = "${(index+1)}/${(it.size)}"
            recycler.scrollToPosition(index)
        }
    }

    /**
     * Read from the arguments in onCreateView. It selects the starting orientation and the entry
     * that horizontalListObserver scrolls to.
     */
    private var requestId: String? = null
    companion object{
        private val TAG = PendingRequestsFragment::class.java.getSimpleName()
        private const val DEBUG = false
        const val XTRA_PEOPLEPEOPLEGROUP_REQUEST_ID = "XTRA_PEOPLEPEOPLEGROUP_REQUEST_ID"
        const val XTRA_FORCE_HORIZONTAL = "XTRA_FORCE_HORIZONTAL"

        /**
         * Refers to the sheet opened by showPendingRequests. It is cleared by hidePendingRequests,
         * by dismissal and by the HIDDEN state.
         */
        private var fragment: PendingRequestsFragment? = null

        fun showPendingRequests(activity: LibAbstractActivity<*>, forceHorizontal: Boolean = false) {
            showPendingRequests(activity, activity.intent.extras, forceHorizontal)
        }
        /**
         * Any earlier sheet is dismissed first. The force flag is written into args itself, so a
         * caller's bundle such as the intent extras is changed as well. newInstance then copies
         * it.
         */
        fun showPendingRequests(activity: LibAbstractActivity<*>, args: Bundle?, forceHorizontal: Boolean = false) {
            hidePendingRequests()
            (args ?: Bundle()).apply{
                putBoolean(XTRA_FORCE_HORIZONTAL, forceHorizontal)
                fragment = newInstance(this)
                fragment!!.show(activity.supportFragmentManager, "PendingRequestsFragment")
            }
        }

        /**
         * Returns whether a reference existed, even when that fragment was not added. dismiss is
         * called only for an added fragment.
         */
        fun hidePendingRequests(): Boolean {
            val hadOne = fragment!=null
            if (fragment?.isAdded == true) fragment!!.dismiss()
            fragment = null
            return hadOne
        }
        /**
         * Copies args into a fresh bundle. A non-null requestId is written after the copy, so it
         * replaces any request id that args already held.
         */
        fun newInstance(args: Bundle?=null, requestId: String? = null): PendingRequestsFragment {
            val ret = PendingRequestsFragment()
            ret.arguments = Bundle().apply{
                if(args!=null) putAll(args)
                if(requestId!=null) putString(XTRA_PEOPLEPEOPLEGROUP_REQUEST_ID, requestId)
            }
            return ret
        }
        /**
         * Two requests count as the same item when their ids match. Their contents count as
         * unchanged only when the objects are equal.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<GroupJoinRequestDTO> = object : DiffUtil.ItemCallback<GroupJoinRequestDTO>() {
            override fun areItemsTheSame(oldRequest: GroupJoinRequestDTO, newRequest: GroupJoinRequestDTO): Boolean {
                return oldRequest.id == newRequest.id
            }
            override fun areContentsTheSame(oldRequest: GroupJoinRequestDTO, newRequest: GroupJoinRequestDTO): Boolean {
                return oldRequest == newRequest
            }
        }

        /**
         * Returns true when a sheet reference existed, so the caller can treat the back press as
         * handled.
         */
        fun onBackPressed(): Boolean {
            return hidePendingRequests()
        }
    }

    /**
     * Declares no members and is used only as a marker type.
     */
    interface SupportsPendingRequestPanel
}
