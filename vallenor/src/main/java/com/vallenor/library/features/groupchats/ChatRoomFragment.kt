/*
 * Shows a group chat screen: a banner and title taken from the chat, a collapsed strip of members,
 * and an expandable grid of members above the inherited message list. When onChurchChanged gets a
 * non-null church while a view exists, it builds a view model keyed by the entry id in the
 * arguments and observes its group once per view. Each group update refills the strip, the grid
 * adapter and the base class member list. Tapping the drawer button or the strip toggles the
 * drawer with a rotation and cross-fade and resizes the panel, and back closes an open drawer
 * first. The binding and grid reference exist only between onCreateView and onDestroyView.
 */
package com.vallenor.library.features.groupchats

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.area.GroupsChatsArea
import com.vallenor.library.databinding.FragmentBaseChatRoomBinding
import com.vallenor.library.databinding.FragmentGroupchatRoomBinding
import com.vallenor.library.features.common.chats.AbstractChatMessageListFragment
import com.vallenor.library.features.common.chats.ChatsActivity
import com.vallenor.library.features.peoplegroups.MyGroupDetailsFragment
import com.vallenor.library.features.peoplegroups.UserGroupViewModel
import com.vallenor.library.model.Chat
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.view.recyclerView.GridSpacingInnerItemDecorator
import com.vallenor.library.view.recyclerView.NpaGridLayoutManager
import com.vallenor.library.viewmodel.UserGroupViewModelFactory

/**
 * This class is responsible for main view of the Group Chat details screen.
 */
class ChatRoomFragment : AbstractChatMessageListFragment<GroupsChatsArea, ChatsActivity>() {

	companion object {
		private const val DEBUG = false
		private val TAG = ChatRoomFragment::class.java.simpleName

		fun newInstance(args: Bundle?): ChatRoomFragment {
			val fragment = ChatRoomFragment()
			fragment.arguments = args
			return fragment
		}
	}

	private var _binding: FragmentGroupchatRoomBinding? = null
	private lateinit var groupViewModel: UserGroupViewModel
	private val binding get() = _binding!!
	private var currentGroup: PeopleGroup? = null
	private var drawerExpanded = false
	private var subscribed = false
	private var membersAdapter: ChatMembersListAdapter? = null
	private var _membersGrid: RecyclerView? = null
	private val membersGrid get() = _membersGrid!!

	/**
	 * Built once per fragment from the binding current at first use; because it outlives the view,
	 * onCreateView retargets its children. In order it rotates the button to 180, fades the strip
	 * out and fades the grid in, over 250 ms.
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
				),
			)
			duration = 250L
		}
	}
	/**
	 * Mirror of the expand set, ending at rotation 0, strip alpha 1 and grid alpha 0; used to
	 * close the drawer only below API 26.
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
				),
			)
			duration = 250L
		}
	}

	override fun onChurchChanged(newChurch: Church?) {
		super.onChurchChanged(newChurch)
		if (newChurch != null && _binding != null) {
			// Requires the argument com.vallenor.XTRA_ENTRY_ID; if it is absent, the !! throws.
			// The provider is scoped to this fragment, so it returns an existing
			// UserGroupViewModel if one is already stored.
			groupViewModel = ViewModelProvider(
				this, UserGroupViewModelFactory(
					application!!, newChurch, requireArguments().getString("com.vallenor.XTRA_ENTRY_ID")!!
				)
			)[UserGroupViewModel::class.java]
			// Adds the observer only once per view; onDestroyView clears the flag so a recreated
			// view subscribes again.
			if (!subscribed) {
				subscribed = true
				groupViewModel.group.observe(viewLifecycleOwner, onGroupChange)
			}
			binding.drawerButton.setOnClickListener { toggleMemberDrawer() }
			binding.membersList.membersContainer.setOnClickListener { toggleMemberDrawer() }
			binding.groupBanner.setOnClickListener {
				// Does nothing until the first non-null group has arrived.
				currentGroup?.let {
					owner?.handleClick(
						it,
						MyGroupDetailsFragment.FROM_CHAT_ARGS
					)
				}
			}
		}
	}

	/**
	 * Stores the group even when it is null. A non-null group creates the adapter on the first
	 * update and only swaps its data later. The adapter is attached only if the grid has none, so
	 * a recreated grid reuses the existing adapter.
	 */
	private val onGroupChange = Observer{ newGroup: PeopleGroup? ->
		currentGroup = newGroup
		if (newGroup != null) {
			PeopleGroupDetailsActivity.fillMembersList(this, binding.membersList, newGroup)
			if (membersAdapter == null) {
				membersAdapter = ChatMembersListAdapter(
					this,
					newGroup.orderedByOnlineMembers,
					newGroup.amILeader,
					newGroup
				)
			} else {
				membersAdapter!!.updateDataSet(newGroup.orderedByOnlineMembers)
			}
			if (membersGrid.adapter == null) {
				membersGrid.adapter = membersAdapter
			}
			setMembersList(newGroup.members)
		}
	}

	/**
	 * Animates members list closing
	 */
	private fun reverseMembersDrawerAnimation() {
		membersDrawerReverseAnimatorSet.start()
	}

	/**
	 * AnimatorSet.reverse exists from API 26 and plays the expand set backwards.
	 */
	@RequiresApi(Build.VERSION_CODES.O)
	private fun reverseMembersDrawerAnimationV26() {
		membersDrawerAnimatorSet.reverse()
	}

	/**
	 * Manages the members list drawer open/close animation
	 */
	private fun toggleMemberDrawer() {
		// The grid's visibility is chosen from the state before the flip: a closed drawer shows
		// the grid and an open one hides it.
		binding.membersGrid.visibility = if (drawerExpanded) View.GONE else View.VISIBLE
		if (drawerExpanded) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				reverseMembersDrawerAnimation()
			} else {
				reverseMembersDrawerAnimationV26()
			}
		} else {
			membersDrawerAnimatorSet.start()
		}
		binding.membersPanel.layoutParams = binding.membersPanel.layoutParams.apply {
			// A closed drawer grows to 400 dp and an open one shrinks to 102 dp, converted to
			// pixels.
			height = ThemeHelper.dipToPixels(if (drawerExpanded) 102f else 400f).toInt()
		}
		// The flip comes last so every branch above reads the old state.
		drawerExpanded = !drawerExpanded
	}

	override fun getChatMessagesListBinding(): FragmentBaseChatRoomBinding {
		return binding.chatMessagesList
	}

	/**
	 * Consumes back only to close an open drawer.
	 */
	override fun onBackPressed(): Boolean {
		return if (drawerExpanded) {
			toggleMemberDrawer()
			true
		} else super.onBackPressed()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// Inflated before super.onCreateView so the binding, and getChatMessagesListBinding, can
		// be used during that call.
		_binding = FragmentGroupchatRoomBinding.inflate(inflater, container, false)
		super.onCreateView(inflater, container, savedInstanceState)
		// New views start in the collapsed pose that the reverse set ends at.
		binding.drawerButton.rotation = 0f
		binding.membersList.membersContainer.alpha = 1f
		binding.membersGrid.alpha = 0f
		retargetDrawerAnimators(membersDrawerAnimatorSet)
		retargetDrawerAnimators(membersDrawerReverseAnimatorSet)
		binding.toolbar.setNavigationOnClickListener { owner!!.onBackPressed() }
		_membersGrid = binding.membersGrid
		// Four columns with 8 dp inner spacing between items.
		membersGrid.layoutManager = NpaGridLayoutManager(requireContext(), 4, RecyclerView.VERTICAL, false)
		membersGrid.addItemDecoration(
			GridSpacingInnerItemDecorator(
				4,
				ThemeHelper.dipToPixels(8f).toInt()
			)
		)
		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Drops view references so that the destroyed views are not kept.
		_binding = null
		_membersGrid = null
		subscribed = false
	}

	/**
	 * Points the drawer animators at the views of the current binding, in playTogether order.
	 */
	private fun retargetDrawerAnimators(set: AnimatorSet) {
		// The order must match the playTogether order, since targets are matched to
		// childAnimations by index.
		val targets = listOf(binding.drawerButton, binding.membersList.membersContainer, binding.membersGrid)
		set.childAnimations.forEachIndexed { i, animator -> animator.setTarget(targets[i]) }
	}

	override fun updateChat(newChat: Chat?) {
		super.updateChat(newChat)
		if (newChat != null) {
			// Loads the chat image, or the default drawable when there is none, center-cropped and
			// then rounded by 12 dp.
			binding.title.text = newChat.title
			(if (newChat.hasImageURL()) Glide.with(this).load(newChat.imageURL) else Glide.with(
				this
			).load(R.drawable.bg_groups_default))
				.transform(
					CenterCrop(),
					RoundedCorners(ThemeHelper.dipToPixels(12f).toInt())
				)
				.into(binding.groupBanner)
		}
	}
}
