/*
 * Hosts the screens of one people group in a single fragment container. initActivity with true has
 * the church selected and observed. For the intent's entry id, each church given to setChurch
 * builds a UserGroupViewModel once, keeps the title equal to the group's title, and places
 * MyGroupDetailsFragment when the container is empty. Fragments call back into the activity to
 * switch screens, share an invitation, open the group chat and show snackbars. The companion
 * helpers fill the member-avatar rows of group and live-stream lists.
 */
package com.vallenor.library

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.vallenor.library.databinding.IncludeGroupListMemberAvatarBinding
import com.vallenor.library.databinding.IncludeGroupListMemberListBinding
import com.vallenor.library.features.common.chats.ChatsActivity
import com.vallenor.library.features.peoplegroups.MyGroupDetailsFragment
import com.vallenor.library.features.peoplegroups.UserGroupViewModel
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestsFragment
import com.vallenor.library.model.Chat
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleAvatar
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.model.PeopleGroupMember
import com.vallenor.library.repository.ChurchRepository
import com.vallenor.library.view.TextDrawable
import com.vallenor.library.viewmodel.UserGroupViewModelFactory

/**
 * Screens of one people group (details, members, settings), opened with the extras of the group
 * entry (church id, area id, entry id).
 */
class PeopleGroupDetailsActivity : LibAbstractActivity<LibApplication>(),
    PendingRequestsFragment.SupportsPendingRequestPanel {

    private var _viewModel: UserGroupViewModel? = null

    /**
     * The view model of the group named by the entry id of the intent; available once the church
     * is set. Screens restored with the activity (the device turned) may ask before the church
     * reaches [setChurch]; the loaded church is set then.
     */
    val viewModel: UserGroupViewModel
        get() {
            // The getter can run before the church observer has delivered. Passing the church
            // already loaded to setChurch builds the view model now.
            if (_viewModel == null) ChurchRepository.churchViewModel.church.value?.let { setChurch(it) }
            // Throws IllegalStateException while no church is loaded or when the intent has no
            // entry id, because the view model is then never created.
            return checkNotNull(_viewModel) { "The church of the group is not loaded yet" }
        }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.initActivity(savedInstanceState, true)
        setContentView(R.layout.activity_people_group_details)
        setUpIndicator()
    }

    override fun shouldDisplayHomeUp(): Boolean = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setChurch(church: Church?) {
        super.setChurch(church)
        // A null church only clears the stored church; a view model and screen already built stay.
        if (church == null) return
        // Without an entry id there is no group, so neither view model nor screen is created.
        val entryId = intent.getStringExtra(LibApplication.XTRA_ENTRY_ID) ?: return
        // The church observer may deliver many times; this guard keeps a single view model and a
        // single title observer.
        if (_viewModel == null) {
            val factory = UserGroupViewModelFactory(application, church, entryId)
            // Scoped to this activity, the provider returns the existing instance after a
            // configuration change, so the factory arguments count only the first time.
            _viewModel = ViewModelProvider(this, factory)[UserGroupViewModel::class.java]
            // the action bar carries the group's name, on each of its screens
            viewModel.group.observe(this) { group -> if (group != null) title = group.title }
        }
        // After the device turns, the restored fragment is already in the container; the check
        // keeps it instead of stacking a fresh details screen.
        if (supportFragmentManager.findFragmentById(R.id.people_group_content) == null) {
            setContent(MyGroupDetailsFragment.newInstance(intent.extras), false)
        }
    }

    /**
     * Shows a group screen; with [addToBackStack] back returns to the screen shown before.
     */
    fun setContent(fragment: Fragment, addToBackStack: Boolean) {
        // A commit after the state is saved would throw, so the request is dropped and never shown
        // later.
        if (supportFragmentManager.isStateSaved) return
        val ft = supportFragmentManager.beginTransaction()
            .replace(R.id.people_group_content, fragment)
        if (addToBackStack) ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * Shares an invitation to the group.
     */
    fun inviteFriends() {
        val group: PeopleGroup? = _viewModel?.group?.value
        val churchName = church?.name ?: ""
        // The return inside the arguments ends the method without sharing when no church is set. A
        // null group title is left out and blank parts are filtered, giving for example
        // "title\nchurch\nlink".
        val text = listOfNotNull(group?.title, churchName, application.getAppDownloadLink(church ?: return))
            .filter { it.isNotBlank() }
            .joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, group?.title ?: churchName)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // A null chooser title leaves the heading to the system.
        startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Opens the chat room of the group.
     */
    fun handleClick(chat: Chat?, extras: Bundle?) {
        if (chat == null) return
        val intent = Intent(this, ChatsActivity::class.java)
        chat.arguments?.let { intent.putExtras(it) }
        // Caller extras are added after the chat's arguments, so on a shared key the caller's
        // value wins.
        extras?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    fun showSnackBar(title: String, message: String) {
        Snackbar.make(
            rootLayout,
            HtmlCompat.fromHtml("<b>$title</b><br/>$message", HtmlCompat.FROM_HTML_MODE_LEGACY),
            Snackbar.LENGTH_LONG
        ).show()
    }

    companion object {
        private val TAG = PeopleGroupDetailsActivity::class.java.simpleName
        private const val DEBUG = false

        /**
         * Shows the picture of the person, or their initials on their colour.
         */
        @JvmStatic
        fun displayAvatar(fragment: Fragment, imageView: ImageView, avatar: PeopleAvatar, sizeDp: Float) {
            // Converts dp to pixels: 36 dp at density 2.0 gives 72 px, used both as the Glide size
            // and as the circle size.
            val sizePx = (sizeDp * imageView.resources.displayMetrics.density).toInt()
            val url = avatar.avatar
            if (!url.isNullOrBlank()) {
                Glide.with(fragment).load(url).circleCrop().override(sizePx, sizePx).into(imageView)
            } else {
                // Clearing cancels any Glide load still pending for this view, so an earlier
                // picture cannot arrive later and cover the initials.
                Glide.with(fragment).clear(imageView)
                val circle = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(avatar.avatarColor)
                    setSize(sizePx, sizePx)
                }
                // The second argument is 40% of the side, 28.8 for a 72 px avatar.
                val initials = TextDrawable(
                    avatar.nameInitials, sizePx * 0.4f, sizePx, Typeface.DEFAULT_BOLD,
                    avatar.complementatyAvatarColor
                )
                // Layers draw in array order, so the initials sit on top of the coloured circle.
                imageView.setImageDrawable(LayerDrawable(arrayOf(circle, initials)))
            }
        }

        /**
         * Shows the member count and the avatars of the first members of the group.
         */
        @JvmStatic
        @JvmOverloads
        fun fillMembersList(fragment: Fragment, binding: IncludeGroupListMemberListBinding, group: PeopleGroup, sizeDp: Float = 36f) {
            // The count comes from membersCount, not from the list, so it can be larger than the
            // avatars shown.
            fillMembers(fragment, binding, group.orderedByOnlineMembers, group.membersCount, sizeDp)
        }

        /**
         * Shows the member count and the avatars of the first members of a live stream chat.
         */
        @JvmStatic
        fun fillLivestreamMembersList(fragment: Fragment, binding: IncludeGroupListMemberListBinding, members: List<PeopleGroupMember>) {
            // Sorting descending by isOnline puts online members first and keeps the list order
            // among equals; the count is the whole list size.
            fillMembers(fragment, binding, members.sortedByDescending { it.isOnline }, members.size, 36f)
        }

        private fun fillMembers(fragment: Fragment, binding: IncludeGroupListMemberListBinding, members: List<PeopleGroupMember>, count: Int, sizeDp: Float) {
            val resources = binding.root.resources
            // getQuantityString picks the plural form for count and also formats count into it;
            // the result is then parsed as HTML.
            binding.members.text = HtmlCompat.fromHtml(
                resources.getQuantityString(R.plurals.peoplegroups_details_members_count, count, count),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            // Only five slots exist, so a sixth or later member is never shown.
            val avatars: List<IncludeGroupListMemberAvatarBinding> =
                listOf(binding.avatar1, binding.avatar2, binding.avatar3, binding.avatar4, binding.avatar5)
            avatars.forEachIndexed { i, avatarBinding ->
                val member = members.getOrNull(i)
                // Slots past the end of the list are hidden with GONE, so a group of two shows two
                // avatars.
                if (member == null) {
                    avatarBinding.root.visibility = View.GONE
                } else {
                    avatarBinding.root.visibility = View.VISIBLE
                    displayAvatar(fragment, avatarBinding.avatar, member, sizeDp)
                    avatarBinding.online.visibility = if (member.isOnline) View.VISIBLE else View.GONE
                }
            }
        }
    }
}
