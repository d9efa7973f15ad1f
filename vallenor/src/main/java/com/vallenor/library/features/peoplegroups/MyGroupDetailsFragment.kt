/*
 * Shows the detail screen for a group the user belongs to: a collapsing header with banner, member
 * avatars and counts, a list of group events, and buttons for chat, members, settings and pending
 * join requests. Most wiring happens in notifyChurch once a church is known. It themes the views,
 * gets the view models and subscribes observers that fill the header, the event list and the
 * badges, then starts a refresh. onCreateView must run first, because those observers dereference
 * the binding and the lateinit badge drawables it creates. onDestroyView clears the binding and
 * view model references, so their non-null getters throw if used after that.
 */
package com.vallenor.library.features.peoplegroups

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator

import androidx.core.text.HtmlCompat
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.area.GroupsChatsArea
import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.databinding.FragmentGroupMyDetailsBinding
import com.vallenor.library.databinding.GroupEventItemBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.groupchats.GroupsChatRoomViewModel
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestViewModel
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestsFragment
import com.vallenor.library.model.Chat
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleAvatar
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.util.ColorUtil
import com.vallenor.library.util.DateUtils
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.view.BadgeTextDrawable
import com.vallenor.library.viewmodel.UserGroupViewModelFactory
import com.google.android.material.appbar.CollapsingToolbarLayout

class MyGroupDetailsFragment : AbstractFragment<PeopleGroupsArea, PeopleGroupDetailsActivity>() {
    /**
     * Valid only between onCreateView and onDestroyView; the non-null getter below throws outside
     * that window.
     */
    private var _binding: FragmentGroupMyDetailsBinding? = null
    private var _viewModel: UserGroupViewModel? = null
    private var _groupsChatRoomViewModel: GroupsChatRoomViewModel? = null
    private var _pendingRequestViewModel: PendingRequestViewModel? = null

    /**
     * Size of the last pending join request list. It drives the requests badge, the requests
     * button click and the one-time automatic opening of the requests sheet.
     */
    private var pendingRequestsBadgeCount: Int = 0

    /**
     * Latest non-null group from the view model; the event view holders read it with !! to match
     * actors to members.
     */
    private var group: PeopleGroup? = null
    /**
     * Not reset in onDestroyView, so the sheet opens automatically at most once per fragment
     * instance.
     */
    private var didShowRequestsSheet = false

    private lateinit var pendingRequestsButtonBadge: BadgeTextDrawable
    private lateinit var unreadChatMsgsButtonBadge: BadgeTextDrawable

    companion object {
        private const val DEBUG = false
        private const val STARTED_FROM_CHAT = "com.vallenor.library.features.peoplegroups.MyGroupDetailsInfoFragment.STARTED_FROM_CHAT"

        private val TAG = MyGroupDetailsFragment::class.java.simpleName

        /**
         * Both callbacks compare only ids, so an event that keeps its id counts as unchanged and
         * its row is not rebound.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GroupEventDTO>() {
            override fun areItemsTheSame(group1: GroupEventDTO, group2: GroupEventDTO): Boolean {
                return group1.id == group2.id
            }

            override fun areContentsTheSame(group1: GroupEventDTO, group2: GroupEventDTO): Boolean {
                return group1.id == group2.id
            }
        }

        /**
         * Builds a new Bundle on each access; a fragment created with it makes the chat button
         * finish the owner instead of opening the chat.
         */
        val FROM_CHAT_ARGS: Bundle
            get() {
                val args = Bundle()
                args.putBoolean(STARTED_FROM_CHAT, true)
                return args
            }

        fun newInstance(args: Bundle?) = MyGroupDetailsFragment().apply {
            arguments = args
        }
    }

    /**
     * Returns early when the church is null or no view exists yet, because everything below
     * touches the binding and viewLifecycleOwner.
     */
    override fun notifyChurch(newChurch: Church?) {
        super.notifyChurch(newChurch)

        if (newChurch == null || _binding == null)
            return

        with(binding) {
            // The toolbar scrim uses the theme color at 70% alpha, while the veil is tinted with
            // the full color.
            toolbarLayout.setContentScrimColor(ColorUtil.setAlpha(newChurch.themeColor, 0.7f))
            veil.setColorFilter(newChurch.themeColor, PorterDuff.Mode.SRC_IN)
        }

        // The entry id argument is required; a missing argument throws at the !!.
        val factory = UserGroupViewModelFactory(application!!, newChurch, requireArguments().getString("com.vallenor.XTRA_ENTRY_ID")!!)

        _pendingRequestViewModel = ViewModelProvider(owner!!, factory)[PendingRequestViewModel::class.java]
        // The group view model comes from the activity rather than the factory, so this screen
        // shares the activity's group state.
        _viewModel = (owner!! as PeopleGroupDetailsActivity).viewModel

        viewModel.group.observe(viewLifecycleOwner, onGroupChange)
        viewModel.groupEvents.observe(viewLifecycleOwner, onGroupEventsChange)

        pendingRequestViewModel.pendingJoinRequests.observe(viewLifecycleOwner, onPendingRequestChange)

        binding.swipeRefresh.setColorSchemeColors(newChurch.themeColor)

        binding.swipeRefresh.setOnRefreshListener {
            refreshGroup()
        }

        // Loads once on setup; later loads come only from swipe-to-refresh.
        refreshGroup()
    }

    private val binding: FragmentGroupMyDetailsBinding
        get() = _binding!!

    private val viewModel: UserGroupViewModel
        get() = _viewModel!!

    private val groupsChatRoomViewModel: GroupsChatRoomViewModel
        get() = _groupsChatRoomViewModel!!

    private val pendingRequestViewModel: PendingRequestViewModel
        get() = _pendingRequestViewModel!!

    /**
     * Rebuilds the whole header for each new group and ignores null emissions.
     */
    private val onGroupChange = Observer<PeopleGroup?> { group ->
        if (group == null)
            return@Observer

        this.group = group

        // A null or blank image URL falls back to the bundled default banner.
        val cr = if (!group.imageURL.isNullOrBlank()) {
            Glide.with(this@MyGroupDetailsFragment)
                .load(group.imageURL)
        } else {
            Glide.with(this@MyGroupDetailsFragment)
                .load(com.vallenor.library.R.drawable.bg_groups_default)
        }

        cr
            .centerCrop()
            .into(binding.banner)


        if (group.hasChat) {
            // Assumes the church has an area of type "chats" that is a GroupsChatsArea; any other
            // result fails the cast.
            val chatsArea = getChurch()!!.getAreaByType("chats") as GroupsChatsArea

            _groupsChatRoomViewModel = chatsArea.getChatRoomViewModelViewModel(group.id)
            groupsChatRoomViewModel.chat.observe(viewLifecycleOwner, onChatChange)
            groupsChatRoomViewModel.unreadMessagesCount.observe(viewLifecycleOwner, onUnreadMessageCount)
        } else {
            binding.chatButton.visibility = View.GONE
        }

        binding.toolbar.title = group.title
        // The member count is both the plural selector and the format argument, and the result is
        // parsed as HTML.
        binding.membersCount.text = HtmlCompat.fromHtml(
            getQuantityString(
                R.plurals.peoplegroups_details_members_count,
                group.membersCount,
                group.membersCount
            ), HtmlCompat.FROM_HTML_MODE_COMPACT
        )

        if (group.isPrivate) {
            binding.privateGroup.setText(R.string.peoplegroups_details_private_group)
            binding.privateGroupLock.visibility = View.VISIBLE
        } else {
            binding.privateGroup.setText(R.string.peoplegroups_details_public_group)
            binding.privateGroupLock.visibility = View.GONE
        }

        PeopleGroupDetailsActivity.fillMembersList(this, binding.membersList, group, 50f)

        // Each navigation hides the pending requests sheet before leaving, so it does not stay
        // over the next screen.
        binding.membersInviteButton.setOnClickListener {
            PendingRequestsFragment.hidePendingRequests()
            (owner!! as PeopleGroupDetailsActivity).inviteFriends()
        }

        binding.membersButton.setOnClickListener {
            PendingRequestsFragment.hidePendingRequests()
            (owner!! as PeopleGroupDetailsActivity).setContent(
                MyGroupDetailsMembersFragment.newInstance(arguments),
                true
            )
        }

        binding.infoButton.setOnClickListener {
            PendingRequestsFragment.hidePendingRequests()
            (owner!! as PeopleGroupDetailsActivity).setContent(MyGroupDetailsSettingsFragment.newInstance(arguments), true)
        }

        binding.membersList.members.setOnClickListener {
            PendingRequestsFragment.hidePendingRequests()
            (owner!! as PeopleGroupDetailsActivity).setContent(
                MyGroupDetailsMembersFragment.newInstance(arguments),
                true
            )
        }

        // The new group may change amILeader, so the requests button visibility is checked again
        // here.
        updatePendingRequestsBadge()

        (binding.root.parent as? ViewGroup)?.doOnPreDraw {
            // Starts the postponed enter transition only once the parent is about to draw with the
            // group content bound.
            startPostponedEnterTransition();
        }
    }

    /**
     * Stops the spinner right away rather than when the reload finishes.
     */
    private fun refreshGroup() {
        PendingRequestsFragment.hidePendingRequests()
        binding.swipeRefresh.isRefreshing = false
        viewModel.refreshGroup()
    }

    private val onGroupEventsChange = Observer<List<GroupEventDTO>?> { groupEvents ->
        binding.emptyEventsList.visibility = if (!groupEvents.isNullOrEmpty()) View.GONE else View.VISIBLE

        (binding.eventsList.adapter!! as EventsListAdapter).submitList(groupEvents)

        // Opens the sheet only if a nonzero request count has already arrived. For example, with 3
        // requests the first event list opens it and sets the flag, and later lists do not.
        if (pendingRequestsBadgeCount > 0 && !didShowRequestsSheet) {
            PendingRequestsFragment.showPendingRequests(owner!!, true)
            didShowRequestsSheet = true
        }
    }

    /**
     * Updates the badge only when the count actually changes.
     */
    private val onPendingRequestChange = Observer<List<GroupJoinRequestDTO>> { requests ->
        if (pendingRequestsBadgeCount != requests.size) {
            pendingRequestsBadgeCount = requests.size
            updatePendingRequestsBadge()
        }
    }

    /**
     * Shows the chat button only while a chat exists.
     */
    private val onChatChange = Observer<Chat?> { chat ->
        if (chat != null) {
            binding.chatButton.visibility = View.VISIBLE

            binding.chatButton.setOnClickListener {
                // When this screen was opened from a chat, finishing the owner leaves this screen
                // instead of opening the chat a second time.
                val startedFromChat = requireArguments().getBoolean(STARTED_FROM_CHAT)
                val owner = owner

                if (startedFromChat) {
                    owner?.finish()
                } else owner?.handleClick(chat, chat.arguments)
            }
        } else {
            binding.chatButton.visibility = View.GONE
        }
    }

    /**
     * Counts above zero show the badge on the chat button, and zero removes the icon; the badge
     * shows at most two characters.
     */
    private val onUnreadMessageCount = Observer<Int> { unfoundCount ->
        if (unfoundCount > 0) {
            unreadChatMsgsButtonBadge.number = unfoundCount
            binding.chatButton.icon = unreadChatMsgsButtonBadge
        } else {
            binding.chatButton.icon = null
        }

        // Relayout lets the button resize after its icon is added or removed.
        binding.chatButton.requestLayout()
    }

    /**
     * Only leaders see the requests button, and the badge is set even when the count is 0.
     */
    private fun updatePendingRequestsBadge() {
        if (group != null && group!!.amILeader) {
            binding.requestsButton.visibility = View.VISIBLE
            pendingRequestsButtonBadge.number = pendingRequestsBadgeCount
            binding.requestsButton.icon = pendingRequestsButtonBadge
        } else {
            binding.requestsButton.visibility = View.GONE
        }
    }

    /**
     * Inflates the binding, wires the header collapse animation, the adapter, the close and
     * requests clicks, and creates both badges.
     */
    @SuppressLint("UnsafeOptInUsageError")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGroupMyDetailsBinding.inflate(inflater, container, false)

        val binding = binding

        val interpolator1 = AccelerateInterpolator(0.75f)
        val interpolator2 = AccelerateInterpolator(1f)
        val interpolator3 = AccelerateInterpolator(2f)

        // fraction is 1 when the header is fully expanded (offset 0) and 0 when fully collapsed
        // (offset equal to -totalScrollRange).
        binding.header.addOnOffsetChangedListener { layout, verticalOffset ->
            val fraction = (1f + verticalOffset.toFloat() / layout.totalScrollRange)

            // AccelerateInterpolator returns fraction^(2·factor). At fraction 0.5 the three curves
            // give about 0.354, 0.25 and 0.0625, so avatars and the invite button fade out well
            // before the header finishes collapsing.
            val fraction1 = interpolator1.getInterpolation(fraction)
            val fraction2 = interpolator2.getInterpolation(fraction)
            val fraction3 = interpolator3.getInterpolation(fraction)

            // Goes from 0 when expanded to -16dp when collapsed; at fraction 0.5 it is about
            // -10.3dp.
            val fraction1Transform = (fraction1 - 1) * ThemeHelper.dipToPixels(16f)

            fun setAvatarImageTranslation(alpha: Float, scale: Float, translationY: Float, view: View) {
                view.alpha = alpha
                view.scaleX = scale
                view.scaleY = scale
                // Avatars move twice the base offset, so they lift faster than the count text.
                view.translationY = translationY * 2f
            }

            binding.membersCount.apply {
                alpha = fraction2
                translationY = fraction1Transform
            }

            binding.privateGroupLock.apply {
                alpha = fraction2
            }

            binding.privateGroup.alpha = fraction1

            binding.membersList.members.translationY = 1.5f * fraction1Transform

            // The lambda parameter shadows the outer binding and refers to each avatar item's own
            // binding.
            arrayOf(
                binding.membersList.avatar1,
                binding.membersList.avatar2,
                binding.membersList.avatar3,
                binding.membersList.avatar4,
                binding.membersList.avatar5
            )
                .forEach { binding ->
                    setAvatarImageTranslation(fraction3, fraction1, fraction1Transform, binding.avatar)
                    binding.online.alpha = fraction3
                }

            binding.membersInviteButton.apply {
                alpha = fraction3
                scaleY = fraction1
                translationY = 3f * fraction1Transform
            }
        }

        // The close action view finishes the owning activity.
        binding.toolbar.menu.findItem(R.id.menu_close).actionView?.setOnClickListener {
            (owner!! as PeopleGroupDetailsActivity).finish()
        }

        // Adjust the members header top margin
        (binding.membersHeader.layoutParams as CollapsingToolbarLayout.LayoutParams).apply {
            // The top margin scales with display width; for a 1080px display it is 1080 × 148 /
            // 350 ≈ 456.7, truncated to 456px.
            topMargin = (DeviceUtil.getDisplayWidth(context) * (224.0 - 76.0) / 350.0).toInt()
            binding.membersHeader.layoutParams = this
        }

        // The adapter keeps a reference to this fragment for strings, the context and the current
        // group.
        binding.eventsList.adapter = EventsListAdapter(this)

        // Does nothing while there are no pending requests, even though leaders still see the
        // button.
        binding.requestsButton.setOnClickListener { v ->
            if (pendingRequestsBadgeCount > 0) {
                PendingRequestsFragment.showPendingRequests(owner!!)
                v.requestLayout()
            }
        }

        // Both badges use 10sp text and two characters at most.
        pendingRequestsButtonBadge = BadgeTextDrawable(ThemeHelper.spToPixels(10f))
        pendingRequestsButtonBadge.maxCharacterCount = 2

        unreadChatMsgsButtonBadge = BadgeTextDrawable(ThemeHelper.spToPixels(10f))
        unreadChatMsgsButtonBadge.maxCharacterCount = 2

        return binding.root
    }

    /**
     * The badges and didShowRequestsSheet are not reset, so they carry over if the view is
     * recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _viewModel = null
        _groupsChatRoomViewModel = null
        _pendingRequestViewModel = null
    }

    /**
     * Binds each group event to a row; DIFF_CALLBACK decides which rows submitList rebinds.
     */
    class EventsListAdapter(val fragment: MyGroupDetailsFragment) : ListAdapter<GroupEventDTO, EventsListAdapter.GroupEventViewHolder>(
        DIFF_CALLBACK
    ) {
        val DEBUG = Companion.DEBUG

        override fun onBindViewHolder(viewHolder: GroupEventViewHolder, position: Int) {
            if (DEBUG) Log.d(TAG, "onBindViewHolder() position: $position")

            // Despite its name, this holds the event at this position, not a group.
            val group = getItem(position)
            viewHolder.bindItem(fragment, group)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupEventViewHolder {
            if (DEBUG) Log.d(TAG, "onCreateViewHolder() viewType: $viewType")

            return GroupEventViewHolder(
                GroupEventItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        /**
         * Keeps the fragment and the event from the last bind.
         */
        inner class GroupEventViewHolder(val binding: GroupEventItemBinding) : RecyclerView.ViewHolder(binding.root) {
            lateinit var fragment: MyGroupDetailsFragment
            lateinit var event: GroupEventDTO

            fun bindItem(fragment: MyGroupDetailsFragment, event: GroupEventDTO) {
                this.fragment = fragment
                this.event = event

                // Set the event avatar with the member avatar if it exists
                event.details.actionBy?.let { actionBy ->
                    val member = fragment.group!!.members.find { it.peopleUserId == actionBy.peopleUserId }
                    // Prefers the current group member's avatar for the actor and falls back to
                    // the actor data carried by the event. The lookup uses fragment.group!!, so
                    // binding an event before any group arrives throws.
                    val avatar: PeopleAvatar = member ?: actionBy

                    PeopleGroupDetailsActivity.displayAvatar(fragment, binding.avatar, avatar, 36f)
                }

                // The action's string resource gets the actor name, the target name and
                // values["new"] as format arguments; missing names become empty strings.
                binding.event.text = HtmlCompat.fromHtml(fragment.getString(event.details.action.groupMessageId,
                    event.details.actionBy?.fullName ?: "",
                    event.details.actionTo?.fullName ?: "",
                    event.details.values["new"]), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS)

                if (DEBUG)
                    Log.d(TAG, "EventsListAdapter bindItem() binding.event.createdAt: ${event.createdAt.time}" +
                            ", binding.event.text: ${binding.event.text}, now: ${System.currentTimeMillis()}")

                // The date text is relative to when the row is bound, so it is not refreshed until
                // the row is bound again.
                binding.date.text = DateUtils.formatRelativeDateTime(fragment.requireContext(), event.createdAt)
            }
        }
    }
}
