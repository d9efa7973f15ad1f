/*
 * Shows the messages of a live stream's apps chat next to a collapsible members panel.
 * onCreateView inflates the binding before calling the superclass. It wires the drawer button and
 * the member summary to toggleMemberDrawer, resets the view properties the animators drive, and
 * sets up a four-column members grid. When the chat changes, the fragment starts observing the
 * view model's members. Each members update refills the summary, creates or refreshes the grid
 * adapter and reveals the panel. toggleMemberDrawer picks the expand or collapse animation and the
 * panel height from the current state, then flips that state, and a back press collapses an
 * expanded drawer first.
 */
package com.vallenor.library.features.livestream

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.databinding.FragmentBaseChatRoomBinding
import com.vallenor.library.databinding.FragmentLivestreamchatRoomBinding
import com.vallenor.library.features.common.chats.AbstractChatMessageListFragment
import com.vallenor.library.features.common.chats.ChatsActivity
import com.vallenor.library.features.thub.NoLogedInFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Chat
import com.vallenor.library.model.PeopleGroupMember
import com.vallenor.library.model.User
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.view.recyclerView.GridSpacingInnerItemDecorator
import com.vallenor.library.view.recyclerView.NpaGridLayoutManager

class AppsChatRoomFragment : AbstractChatMessageListFragment<LiveStreamVideoArea, ChatsActivity>()
{
    
    private var supportedMentions: Boolean = false
    private var supportsMediaAttachments: Boolean = false
    
    /**
     * This is non-null only from onCreateView until onDestroyView; the binding getter throws with
     * !! outside that window.
     */
    private var _binding: FragmentLivestreamchatRoomBinding? = null
    
    private val binding: FragmentLivestreamchatRoomBinding
        get() = _binding!!
    
    /**
     * This is set from the binding in onCreateView, and the membersGrid getter throws if it is
     * read before that.
     */
    private var _membersGrid: RecyclerView? = null
    
    private val membersGrid: RecyclerView
        get() = _membersGrid!!
    
    /**
     * False means collapsed. toggleMemberDrawer reads it to choose the animation and height, and
     * only flips it afterwards.
     */
    private var drawerExpanded = false
    
    /**
     * The expand animation turns the drawer button to 180 degrees, fades the summary out and fades
     * the grid in, all over 250 ms. It is built lazily against whichever binding exists at first
     * use.
     */
    private val membersDrawerAnimatorSet by lazy {
        
        AnimatorSet().apply {
            
            playTogether(
                ObjectAnimator.ofFloat(
                    binding.drawerButton,
                    View.ROTATION.name,
                    180f
                ),
                ObjectAnimator.ofFloat(
                    binding.membersList.membersContainer,
                    View.ALPHA.name,
                    0f
                ),
                ObjectAnimator.ofFloat(
                    binding.membersGrid,
                    View.ALPHA.name,
                    1f
                )
            )
            
            duration = 250
        }
    }
    
    /**
     * This set has the opposite end values of the expand set and is used only below API 26; on 26
     * and later the expand set is played in reverse instead.
     */
    private val membersDrawerReverseAnimatorSet by lazy {
        
        AnimatorSet().apply {
            
            playTogether(
                ObjectAnimator.ofFloat(
                    binding.drawerButton,
                    View.ROTATION.name,
                    0f
                ),
                ObjectAnimator.ofFloat(
                    binding.membersList.membersContainer,
                    View.ALPHA.name,
                    1f
                ),
                ObjectAnimator.ofFloat(
                    binding.membersGrid,
                    View.ALPHA.name,
                    0f
                )
            )
            
            duration = 250
        }
    }
    
    private var currentMembers: List<PeopleGroupMember>? = null
    
    /**
     * This runs the superclass handling first, then subscribes onMembersChange to the view model's
     * members; the cast throws if the view model is not a LiveStreamChatRoomViewModel.
     */
    override val onChatChange = object : Observer<Chat?>
    {
        override fun onChanged(newChat: Chat?)
        {
            super@AppsChatRoomFragment.onChatChange.onChanged(newChat)
            
            (chatViewModel as LiveStreamChatRoomViewModel).members.observe(viewLifecycleOwner, onMembersChange)
        }
    }
    
    val onMembersChange = object : Observer<List<PeopleGroupMember>?>
    {
        override fun onChanged(members: List<PeopleGroupMember>?)
        {
            currentMembers = members
            
            // A null list leaves the summary, the adapter and the grid untouched, but still
            // reveals the panel below.
            if(members != null)
            {
                PeopleGroupDetailsActivity.fillLivestreamMembersList(this@AppsChatRoomFragment, binding.membersList, members)
                
                // The adapter is created once per fragment and survives view recreation; later
                // lists go through updateDataSet.
                if(membersAdapter == null)
                {
                    membersAdapter = LivestreamChatMembersListAdapter(this@AppsChatRoomFragment, members)
                } else
                {
                    membersAdapter?.updateDataSet(members)
                }
                
                // The adapter is attached only to a grid that has none, so a grid from a recreated
                // view receives the existing adapter.
                if(membersGrid.adapter == null)
                {
                    membersGrid.adapter = membersAdapter
                }
                
                setMembersList(members)
            }
            
            if(binding.membersPanel.isGone)
            {
                binding.membersPanel.isVisible = true
            }
        }
    }
    
    private var membersAdapter: LivestreamChatMembersListAdapter? = null
    
    override fun getChatId(): String?
    {
        // This is null when there is no area or the area has no live stream.
        return area?.liveStream?.appsChatId
    }
    
    override fun getChatMessagesListBinding(): FragmentBaseChatRoomBinding
    {
        return binding.chatMessagesList
    }
    
    override fun isMentionsSupported(): Boolean
    {
        return supportedMentions
    }
    
    override fun isMediaAttachmentsSupported(): Boolean
    {
        return supportsMediaAttachments
    }
    
    private fun reverseMembersDrawerAnimation()
    {
        membersDrawerReverseAnimatorSet.start()
    }
    
    private fun retargetMembersDrawerAnimators()
    {
        // The lazily built animators keep their original views as targets. This points each set's
        // children, by position, at the current button, summary and grid, which relies on
        // childAnimations listing them in the playTogether order.
        val targets = listOf(binding.drawerButton, binding.membersList.membersContainer, binding.membersGrid)
        listOf(membersDrawerAnimatorSet, membersDrawerReverseAnimatorSet).forEach { set ->
            set.childAnimations.forEachIndexed { i, animator -> animator.setTarget(targets[i]) }
        }
    }
    
    @RequiresApi(Build.VERSION_CODES.O)
    private fun reverseMembersDrawerAnimationV26()
    {
        // AnimatorSet.reverse needs API 26. It plays the expand set backwards from its current
        // position, so a collapse that interrupts an expansion starts from where it is.
        membersDrawerAnimatorSet.reverse()
    }
    
    private fun toggleMemberDrawer()
    {
        // The grid is shown only when expanding. When collapsing it is hidden at once, before its
        // fade-out plays.
        binding.membersGrid.isVisible = !drawerExpanded
        
        if(drawerExpanded)
        {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                reverseMembersDrawerAnimation()
            } else
            {
                reverseMembersDrawerAnimationV26()
            }
        } else
        {
            membersDrawerAnimatorSet.start()
        }
        
        val lp = binding.membersPanel.layoutParams
        
        // This uses the state before flipping: collapsing sets 102dp and expanding sets 400dp,
        // converted to pixels and truncated by toInt.
        lp.height = ThemeHelper.dipToPixels(if(drawerExpanded) 102f else 400f).toInt()
        binding.membersPanel.layoutParams = lp
        
        drawerExpanded = !drawerExpanded
    }
    
    override fun onBackPressed(): Boolean
    {
        // An expanded drawer consumes the back press by collapsing; otherwise the superclass
        // decides.
        return if(drawerExpanded) {
            toggleMemberDrawer()
            true
        } else super.onBackPressed()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        // The binding is inflated before the superclass call, so the binding getter and
        // getChatMessagesListBinding already work during that call.
        _binding = FragmentLivestreamchatRoomBinding.inflate(inflater, container, false)
        
        super.onCreateView(inflater, container, savedInstanceState)
        
        binding.drawerButton.setOnClickListener {
            toggleMemberDrawer()
        }
        
        binding.membersList.membersContainer.setOnClickListener {
            toggleMemberDrawer()
        }
        
        // Every animated property is put back to the collapsed look, and the panel stays hidden
        // until the first members update.
        binding.drawerButton.rotation = 0f
        binding.membersList.membersContainer.alpha = 1f
        binding.membersGrid.alpha = 0f
        binding.membersPanel.isGone = true
        // Lazy access here builds both sets on first creation; on later views it moves the
        // existing sets onto the new views.
        retargetMembersDrawerAnimators()
        
        _membersGrid = binding.membersGrid
        
        // The grid has four vertical columns, and the decorator gets the same column count plus
        // 8dp of inner spacing.
        membersGrid.layoutManager = NpaGridLayoutManager(requireContext(), 4, LinearLayoutManager.VERTICAL, false)
        membersGrid.addItemDecoration(
            GridSpacingInnerItemDecorator(
                4,
                ThemeHelper.dipToPixels(8f).toInt()
            )
        )
        
        // The current login state is applied once at creation.
        updateUser(THubManager.userViewModel.user.value)
        
        return binding.root
    }
    
    companion object
    {
        private const val DEBUG = false
        
        private val TAG = AppsChatRoomFragment::class.java.simpleName
        
        fun newInstance(args: Bundle): AppsChatRoomFragment
        {
            val fragment: AppsChatRoomFragment = AppsChatRoomFragment()
            fragment.arguments = args
            return fragment
        }
    }
    
    override fun onDestroyView()
    {
        // The binding is cleared before the superclass teardown. The nullable cast skips
        // releaseChat when no view model was created.
        _binding = null
        
        (_chatViewModel as LiveStreamChatRoomViewModel?)?.releaseChat()
        
        super.onDestroyView()
    }
    
    override fun updateUser(newUser: User?)
    {
        super.updateUser(newUser)
        
        // The result of handleUser decides whether messages show: true shows the chat container
        // and false hides it. An empty string stands in for the id when the area is null.
        if(NoLogedInFragment.handleUser(
                this@AppsChatRoomFragment,
                binding.noLogedIn,
                area?.id ?: "",
                R.drawable.chat_bg,
                0,
                R.string.activity_videochat_message_log_in
            )) {
            binding.chatMessagesList.chatContainer.isVisible = true
        } else {
            binding.chatMessagesList.chatContainer.isVisible = false
        }
    }
}
