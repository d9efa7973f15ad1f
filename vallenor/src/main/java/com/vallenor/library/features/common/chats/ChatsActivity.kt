/*
 * Opens a single chat room in its own screen. onCreate only sets up a bare FrameLayout container.
 * The room fragment is added later, in setChurch, once the church is known and the area named by
 * the intent can be looked up. Back presses reach that fragment first, and taps on a group open
 * the group's details.
 */
package com.vallenor.library.features.common.chats

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.features.groupchats.ChatRoomFragment
import com.vallenor.library.features.livestream.AppsChatRoomFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.model.PeopleGroup

/**
 * Hosts one chat room: a group chat ([ChatRoomFragment]) or, when the area of the intent is a live
 * stream, its chat ([AppsChatRoomFragment]). The chat is named by the intent extras
 * "com.vallenor.XTRA_CHURCH_ID", "com.vallenor.XTRA_AREA_ID" and "com.vallenor.XTRA_ENTRY_ID".
 */
class ChatsActivity : LibAbstractActivity<LibApplication>() {

    /**
     * One id serves both the created FrameLayout and the lookup of the fragment inside it.
     */
    private val contentId = R.id.chats_content

    override fun onCreate(savedInstanceState: Bundle?) {
        initActivity(savedInstanceState, true)
        val content = FrameLayout(this)
        content.id = contentId
        setContentView(content)
    }

    override fun setChurch(church: Church?) {
        super.setChurch(church)
        // A fragment is added only when the container is empty, so a fragment already there, such
        // as one the fragment manager restored, isn't replaced when setChurch runs again.
        if (church != null && supportFragmentManager.findFragmentById(contentId) == null) {
            // Works on a copy of the extras, so the area id added below doesn't change the intent.
            val args = Bundle(intent.extras ?: Bundle())
            val areaId = args.getString(LibApplication.XTRA_AREA_ID)
            val fragment: Fragment = if (areaId != null && church.getAreaById(areaId) is LiveStreamVideoArea) {
                AppsChatRoomFragment.newInstance(args)
            } else {
                if (areaId == null) {
                    // With no area named, the church's "chats" area is used; if there is none, the
                    // fragment gets no area id.
                    church.getAreaByType<com.vallenor.library.area.AbstractArea>("chats")?.let { args.putString(LibApplication.XTRA_AREA_ID, it.id) }
                }
                ChatRoomFragment.newInstance(args)
            }
            // commitAllowingStateLoss avoids the exception a plain commit throws when setChurch
            // runs after the activity's state was saved.
            supportFragmentManager.beginTransaction()
                .replace(contentId, fragment)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Groups open in their details screen; anything else is handled by the base activity.
     */
    override fun handleClick(target: ClickTarget?, extras: Bundle?) {
        if (target is PeopleGroup) {
            // Extras are added in this order, so on a shared key the caller's extras win over the
            // church id, which in turn wins over the group's own arguments.
            val intent = Intent(this, PeopleGroupDetailsActivity::class.java)
            target.arguments?.let { intent.putExtras(it) }
            intent.putExtra("com.vallenor.XTRA_CHURCH_ID", target.church.id)
            extras?.let { intent.putExtras(it) }
            startActivity(intent)
        } else {
            super.handleClick(target, extras)
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(contentId)
        // A message list fragment gets the back press first; only when it returns false does the
        // activity handle it.
        if (fragment is AbstractChatMessageListFragment<*, *> && fragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    companion object {
        /**
         * Opens the chat [chatId] of [areaId] in [church].
         */
        fun showChat(activity: android.app.Activity, church: Church, areaId: String?, chatId: String) {
            val intent = Intent(activity, ChatsActivity::class.java)
            intent.putExtra("com.vallenor.XTRA_CHURCH_ID", church.id)
            // Without an area id, setChurch falls back to the church's "chats" area.
            areaId?.let { intent.putExtra(LibApplication.XTRA_AREA_ID, it) }
            intent.putExtra("com.vallenor.XTRA_ENTRY_ID", chatId)
            activity.startActivity(intent)
        }
    }
}
