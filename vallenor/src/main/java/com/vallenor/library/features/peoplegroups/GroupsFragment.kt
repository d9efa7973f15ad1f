package com.vallenor.library.features.peoplegroups

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.GroupsChatsArea
import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.databinding.FragmentGroupsBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.groupchats.ChatsListViewModel
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestViewModel
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestsFragment
import com.vallenor.library.features.thub.AppsUsersRepository
import com.vallenor.library.features.thub.NoLogedInFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.model.User
import com.vallenor.library.util.NetworkState
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.google.android.material.tabs.TabLayoutMediator

class GroupsFragment : AbstractFragment<PeopleGroupsArea, ChurchActivity>() {

    private var _binding: FragmentGroupsBinding? = null
    private val binding get() = _binding!!

    private var _tabsAdapter: GroupsCollectionAdapter? = null
    private val tabsAdapter get() = _tabsAdapter!!

    private var groupsListViewModel:UserGroupsListViewModel? = null
    internal var chatsListViewModel:ChatsListViewModel? = null
    private var pendingRequestViewModel:PendingRequestViewModel? = null

    private lateinit var pendingRequestsBadge:BadgeDrawable
    private lateinit var unreadChatMessagesBadge:BadgeDrawable

    private var myGroups:List<PeopleGroup>? = null
    private var wasLoggedIn:Boolean = false
    private var unreadChatMessagesCount:Int = 0

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)

        if (newChurch == null || _binding == null) {
            return
        }

        ThemeHelper.setTabLayoutChurchTheme(newChurch, this.resources, this.binding.tabLayout)

        val vmFactory = ChurchDependantViewModelFactory(application!!, newChurch)
        val vmProvider = ViewModelProvider(owner!!, vmFactory)

        if (chatsListViewModel == null) {
            chatsListViewModel = vmProvider[ChatsListViewModel::class.java].also {
                it.networkStatus?.observe(viewLifecycleOwner, onNetworkStateChange)
            }
            chatsListViewModel!!.unreadMessagesCount.observe(viewLifecycleOwner, onUnreadMessagesCountChange)
        }
        // Keyed by church as the list tabs do, so they share the instance that sign-out cancels.
        if (groupsListViewModel?.church !== newChurch) {
            groupsListViewModel?.myGroups?.removeObservers(viewLifecycleOwner)
            groupsListViewModel = vmProvider[AbstractGroupsListFragment.churchKey(UserGroupsListViewModel::class.java, newChurch), UserGroupsListViewModel::class.java].also {
                it.myGroups.removeObservers(viewLifecycleOwner)
            }
            groupsListViewModel!!.myGroups.observe(viewLifecycleOwner, onMyGroupsChange)
        }
        if (pendingRequestViewModel == null) {
            pendingRequestViewModel = vmProvider[PendingRequestViewModel::class.java].also {
                it.networkStatus?.observe(viewLifecycleOwner, onNetworkStateChange)
            }
            pendingRequestViewModel!!.pendingJoinRequests.observe(viewLifecycleOwner, onPendingJoinRequestsChange)
            pendingRequestViewModel!!.retrievePendingJoinRequests()
        }
    }

    private val onUserChange = Observer<User?> {
        val identified = THubManager.isIdentified()
        if (!identified) {
            groupsListViewModel?.cancel()
            chatsListViewModel?.cancel()
            pendingRequestViewModel?.cancel()
        }
        if (wasLoggedIn != identified) {
            wasLoggedIn = identified
            updatePanelWithUser()
        }
    }

    private fun updatePanelWithUser() {
        binding.apply {
            val no = NoLogedInFragment.handleUser(
                this@GroupsFragment,
                noLogedIn,
                this@GroupsFragment.area?.id ?: "",
                R.drawable.ic_groups_none,
                R.string.peoplegroups_lists_no_login_title,
                R.string.peoplegroups_lists_no_login_message
            )
            tabLayout.visibility = if (no) View.VISIBLE else View.GONE
            pager.visibility = if (no) View.VISIBLE else View.GONE
        }
    }

    override fun onBackPressed(): Boolean {
        return if (binding.pager.currentItem == 1) {
            binding.pager.currentItem = 0
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        childFragmentManager.setFragmentResultListener(MOVE_TO_ALL_GROUPS, this) { _, bundle ->
            val result = bundle.getBoolean(MOVE_TO_ALL_GROUPS)
            if (result) {
                binding.pager.currentItem = 1
            }
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_peoplegroups, menu)

        BadgeUtils.attachBadgeDrawable(pendingRequestsBadge, (owner!! as ChurchActivity).toolbar, R.id.menu_peoplegroups_pending_requests)
        BadgeUtils.attachBadgeDrawable(unreadChatMessagesBadge, (owner!! as ChurchActivity).toolbar, R.id.menu_peoplegroups_chats)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGroupsBinding.inflate(inflater, container, false)

        val tabLayout = binding.tabLayout
        val pager = binding.pager
        _tabsAdapter = GroupsCollectionAdapter(this)

        pager.adapter = tabsAdapter

        TabLayoutMediator(tabLayout, pager) { tab, position ->
            tab.text = getString(if (position == 0) R.string.peoplegroups_lists_your_groups else R.string.peoplegroups_lists_all_groups)
        }.attach()

        THubManager.userViewModel.user.observe(viewLifecycleOwner, onUserChange)

        pendingRequestsBadge = BadgeDrawable.create(requireContext())
        pendingRequestsBadge.maxCharacterCount = 2
        unreadChatMessagesBadge = BadgeDrawable.create(requireContext())
        unreadChatMessagesBadge.maxCharacterCount = 2

        updatePanelWithUser()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _tabsAdapter = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_peoplegroups_pending_requests) {
            PendingRequestsFragment.showPendingRequests(owner!!)
            true
        } else if (item.itemId == R.id.menu_peoplegroups_chats) {
            (owner!! as ChurchActivity).selectArea((church?.getAreaById("chats") as GroupsChatsArea).id)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun onPrepareOptionsMenu(menu: Menu) {
        val myGroupsCount = if (groupsListViewModel != null && groupsListViewModel!!.myGroupsList.value != null) {
            val me = AppsUsersRepository.meAsMember
            groupsListViewModel!!.myGroupsList.value!!.filter {  g -> g.isLeader(me!!) }.size
        } else {
            0
        }
        val pendingRequestsCount = if (pendingRequestViewModel != null && pendingRequestViewModel!!.pendingJoinRequests.value != null) {
            pendingRequestViewModel!!.pendingJoinRequests.value!!.size
        } else {
            0
        }

        menu.findItem(R.id.menu_peoplegroups_pending_requests).isVisible = myGroupsCount > 0
        @Suppress("SimplifiableIfStatement")
        pendingRequestsBadge.number = pendingRequestsCount
        pendingRequestsBadge.isVisible = pendingRequestsCount > 0

        val chatsCount = if (chatsListViewModel != null && chatsListViewModel!!.allChatsList.value != null) {
            chatsListViewModel!!.allChatsList.value!!.size
        } else {
            0
        }
        menu.findItem(R.id.menu_peoplegroups_chats).isVisible = chatsCount > 0
        if (chatsCount > 0) {
            unreadChatMessagesBadge.number = unreadChatMessagesCount
            @Suppress("SimplifiableIfStatement")
            unreadChatMessagesBadge.isVisible = unreadChatMessagesCount > 0
        }

        super.onPrepareOptionsMenu(menu)
    }

    class GroupsCollectionAdapter(val fragment:Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            return if (position == 0) {
                MyGroupsListFragment.newInstance(fragment.arguments)
            } else {
                AllGroupsListFragment.newInstance(fragment.arguments)
            }
        }
    }

    private val onNetworkStateChange = Observer<NetworkState.Status?> { t ->
        if (t != NetworkState.Status.RUNNING) {
            (owner as ChurchActivity?)?.invalidateOptionsMenu()
        }
    }

    private val onMyGroupsChange = Observer<List<PeopleGroup>?> { newList ->
        var needsRefresh:Boolean

        @Suppress("SimplifiableIfStatement")
        if (newList.isNullOrEmpty()) {
            needsRefresh = (myGroups ?: emptyList()).isEmpty()
        } else {
            val oldGroups:MutableSet<PeopleGroup> = mutableSetOf()
            oldGroups.addAll(myGroups ?: emptyList())
            var removeCount:Int = 0
            newList.forEach { newGroup ->
                if (oldGroups.removeIf { oldGroup -> newGroup.id == oldGroup.id && newGroup.hasChat == oldGroup.hasChat }) {
                    removeCount++
                }
            }
            needsRefresh = !(oldGroups.isEmpty() && removeCount == newList.size)
        }
        myGroups = newList
        if (needsRefresh) {
            chatsListViewModel!!.refreshChats()
        }
    }

    private val onUnreadMessagesCountChange = Observer<Int> {
        unreadChatMessagesCount = it
        unreadChatMessagesBadge.number = unreadChatMessagesCount
        unreadChatMessagesBadge.isVisible = unreadChatMessagesCount > 0
        (owner!! as ChurchActivity).invalidateOptionsMenu()
    }

    private val onPendingJoinRequestsChange = Observer<List<GroupJoinRequestDTO>> {
    }

    companion object {
        private val TAG = GroupsFragment::class.java.simpleName
        private const val DEBUG = false
        const val MOVE_TO_ALL_GROUPS = "MoveToAllGroups"

        fun newInstance(args: Bundle?): GroupsFragment {
            return GroupsFragment().apply {
                setHasOptionsMenu(true)
                arguments = args
            }
        }
    }
}
