/*
 * Shows one church area's live stream as a screen whose layout follows a time-based state:
 * loading, no stream, countdown by date or by seconds, countdown with chat, live, a chat grace
 * period after the end, and ended. The view model chosen in onChurchChanged feeds the stream and
 * the network status through two observers, and each emission leads to setState, which runs the
 * matching on* handler only when the state actually changes. Handlers stop the single shared Timer
 * first, then adjust panels and may start a new timer whose tick, posted to the UI thread,
 * recomputes the state with currentState. The video player and the chat and sermon-notes pages are
 * child fragments.
 */
package com.vallenor.library.features.livestream

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.OptIn
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.util.UnstableApi
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.databinding.FragmentLivestreamVideoChatPlayerBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.media.ExoPlayerFragment
import com.vallenor.library.media.HTML5VideoFragment
import com.vallenor.library.media.Media
import com.vallenor.library.media.YoutubeFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.LiveStream
import com.vallenor.library.util.DateUtils
import com.vallenor.library.util.NetworkState
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.viewmodel.UserGroupViewModelFactory
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class LiveStreamDetailFragment : AbstractFragment<LiveStreamVideoArea, ChurchActivity>() {

    companion object {
        private val TAG = LiveStreamDetailFragment::class.java.simpleName
        private const val DEBUG = false

        /**
         * The arguments must carry the area id under the key read in onChurchChanged, which uses
         * requireArguments, so creating this fragment without arguments makes that lookup throw.
         */
        fun newInstance(args: Bundle?): LiveStreamDetailFragment {
            val fragment = LiveStreamDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * currentState never returns INITIAL; it is only the starting value and the reset value
     * onResume uses to force setState to re-run a handler.
     */
    private enum class LIVESTREAM_STATE {
        INITIAL,
        LOADING,
        NO_LIVESTREAM,
        COUNTDOWN_DATE,
        COUNTDOWN_SECONDS,
        COUNTDOWN_CHAT,
        LIVE,
        ENDED_CHAT,
        ENDED
    }

    private var _binding: FragmentLivestreamVideoChatPlayerBinding? = null
    /**
     * Valid only between onCreateView and onDestroy; any access outside that window throws a
     * NullPointerException.
     */
    private val binding
        get() = _binding!!

    private var liveStreamViewModel: LiveStreamViewModel? = null

    private var tabsAdapter: LiveStreamChatNotesTabsAdapter? = null
    private var timer: Timer? = null
    /**
     * The child fragment placed in videoPanel, kept so hideVideoPanel can remove it.
     */
    private var player: Fragment? = null

    private var state = LIVESTREAM_STATE.INITIAL

    private var liveStream: LiveStream? = null
    /**
     * True from onCreateView until the next onPause, so the first onResume after the view is built
     * does not re-apply the state a second time.
     */
    private var fromOnViewCreated = false

    override fun getTitle(): String? {
        // Once a view model exists, this returns the stream title, which is null until the first
        // stream emission arrives.
        return if (liveStreamViewModel != null) {
            liveStream?.title
        } else super.getTitle()
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        if (newChurch != null) {
            // The view model is keyed by the area id, so each area gets its own instance from the
            // owner's store and switching back to an area reuses it.
            liveStreamViewModel = ViewModelProvider(
                owner!!,
                UserGroupViewModelFactory(
                    libApplication!!,
                    newChurch,
                    requireArguments().getString("com.vallenor.XTRA_AREA_ID")!!
                )
            )[
                requireArguments().getString("com.vallenor.XTRA_AREA_ID")!!,
                LiveStreamViewModel::class.java
            ]
            Glide.with(this)
                .load(newChurch.logoURL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(binding.videoCountDownChurchLogo)
            binding.churchName.text = newChurch.name
            binding.videoMessagesPanel.setBackgroundColor(newChurch.themeColor)
            ThemeHelper.setTabLayoutChurchTheme(
                newChurch,
                resources,
                binding.tabLayout
            )
            // viewLifecycleOwner throws when the fragment has no view, and any exception raised
            // while registering the observers is printed rather than propagated.
            try {
                liveStreamViewModel!!.networkStatus.observe(
                    viewLifecycleOwner,
                    onNetworkStateChange
                )
                liveStreamViewModel!!.liveStream.observe(
                    viewLifecycleOwner,
                    onLiveStreamChange
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Example with a start at 10:00 on today's date: at 9:15 beforeStart is 2,700,000 ms, above
     * 1,800,000, so COUNTDOWN_SECONDS; at 9:45 it is 900,000, so COUNTDOWN_CHAT; after 10:00 the
     * isLive flag decides LIVE.
     */
    private fun currentState(): LIVESTREAM_STATE {
        if (liveStream == null) {
            return LIVESTREAM_STATE.LOADING
        }
        val liveStream = liveStream!!
        val start = liveStream.sessionStartTime?.time ?: -1
        val end = liveStream.sessionEndTime?.time ?: -1
        if (start == -1L || end == -1L) {
            return LIVESTREAM_STATE.NO_LIVESTREAM
        }
        val current = System.currentTimeMillis()
        val beforeStart = start - current
        val afterEnd = current - end
        val datePart = DateUtils.getDatePartInSeconds(liveStream.sessionStartTime)
        val currentDatePart = DateUtils.getDatePartInSeconds(Date())

        return when {
            // Compares the DateUtils.getDatePartInSeconds values for now and for the start time,
            // so a start on any later date than today's gives COUNTDOWN_DATE whatever the
            // millisecond gap.
            currentDatePart - datePart < 0L ->
                LIVESTREAM_STATE.COUNTDOWN_DATE

            beforeStart > 1800000L ->
                LIVESTREAM_STATE.COUNTDOWN_SECONDS

            beforeStart > 0 && beforeStart < 1800000L ->
                LIVESTREAM_STATE.COUNTDOWN_CHAT

            liveStream.isLive ->
                LIVESTREAM_STATE.LIVE

            // afterEnd is negative before the end time, so a stream that has started but is not
            // flagged live also lands here when it has chat, or in ENDED when it has none.
            afterEnd < 1800000L && liveStream.hasChat ->
                LIVESTREAM_STATE.ENDED_CHAT

            else ->
                LIVESTREAM_STATE.ENDED
        }
    }

    private fun hasSermonNotes(): Boolean {
        // Any non-null URL counts as having notes.
        return liveStream?.sermonNotesUrl != null
    }

    private fun hideChatPanel() {
        binding.tabLayout.visibility = View.GONE
        binding.pager.visibility = View.GONE
    }

    private fun hideVideoPanel() {
        binding.videoPanel.visibility = View.GONE
        // Removing the fragment stops its playback; clearing the field lets showVideoPanel build a
        // fresh player next time.
        if (player != null) {
            childFragmentManager
                .beginTransaction()
                .remove(player!!)
                .commit()
            player = null
        }
    }

    /**
     * onCountDownSeconds starts the one-second ticker and hides the chat panel, so showChatPanel
     * must run after it to bring chat back.
     */
    private fun onCountDownChat() {
        stopTimer()
        hideVideoPanel()
        onCountDownSeconds()
        showChatPanel()
    }

    /**
     * hideChatPanel has just hidden the pager; without chat the pager is shown again so the
     * sermon-notes page stays reachable.
     */
    private fun onCountDownDate() {
        stopTimer()
        hideVideoPanel()
        startCountDownDayTimer()
        hideChatPanel()
        binding.messagesPanel.visibility = View.VISIBLE
        if (liveStream!!.hasChat) {
            binding.message.setText(R.string.activity_videochat_message_too_early)
            binding.pager.visibility = View.GONE
        } else {
            binding.message.text = null
            binding.pager.visibility = View.VISIBLE
        }
    }

    /**
     * The messages panel is shown only when THubManager.isIdentified() returns true; with chat the
     * too-early text replaces the pager, without chat the pager is shown.
     */
    private fun onCountDownSeconds() {
        stopTimer()
        hideVideoPanel()
        startCountDownSecondsTimer()
        hideChatPanel()

        LibApplication.getInstance()
        if (THubManager.isIdentified()) {
            binding.messagesPanel.visibility = View.VISIBLE
            if (!liveStream!!.hasChat) {
                binding.message.text = null
                binding.pager.visibility = View.VISIBLE
            } else {
                val msg = getString(R.string.activity_videochat_message_too_early)
                showVideoMessage(msg, 24f)
                binding.pager.visibility = View.GONE
            }
        } else {
            binding.messagesPanel.visibility = View.GONE
        }
    }

    private fun onEnded() {
        stopTimer()
        onNoLivestream()
    }

    /**
     * The 30 passed to the string matches the 30 minutes added to the end time in
     * startEndChatExtraTimeTimer, whose tick moves the state on to ENDED.
     */
    private fun onEndedChat() {
        stopTimer()
        hideVideoPanel()
        if (liveStream!!.hasChat) {
            val msg = getString(R.string.activity_videochat_message_chat_kept_few_minutes, 30)
            showVideoMessage(msg, 24f)
            binding.videoCountDownMessage.visibility = View.GONE
            refreshSermonNotes()
            startEndChatExtraTimeTimer()
        }
    }

    /**
     * Stops any countdown ticker first, because startLiveTimer does nothing while another timer is
     * still set.
     */
    private fun onLive() {
        stopTimer()
        showVideoPanel()
        showChatPanel()
        refreshSermonNotes()
        startLiveTimer()
    }

    private fun onNoLivestream() {
        stopTimer()
        hideVideoPanel()
        binding.tabLayout.visibility = View.GONE
        binding.pager.visibility = View.GONE
        binding.messagesPanel.visibility = View.VISIBLE
        binding.message.text = null
        val msg = getString(R.string.activity_videochat_message_no_scheduled_livestream)
        showVideoMessage(msg, 24f)
        binding.videoCountDownMessage.visibility = View.VISIBLE
    }

    /**
     * Rebuilds the adapter's pages, because getItemCount depends on isLive and the sermon-notes
     * URL and so changes as the stream goes live.
     */
    private fun refreshSermonNotes() {
        if (liveStream != null && tabsAdapter != null) {
            tabsAdapter!!.notifyDataSetChanged()
            updateTabsVisibility()
        }
    }

    /**
     * Repeated calls with the current state do nothing, which is why timer ticks can call this
     * every second without re-running handlers.
     */
    private fun setState(value: LIVESTREAM_STATE) {
        if (state != value) {
            state = value
            when (state) {
                LIVESTREAM_STATE.NO_LIVESTREAM -> onNoLivestream()

                LIVESTREAM_STATE.COUNTDOWN_DATE -> onCountDownDate()

                LIVESTREAM_STATE.COUNTDOWN_SECONDS -> onCountDownSeconds()

                LIVESTREAM_STATE.COUNTDOWN_CHAT -> onCountDownChat()

                LIVESTREAM_STATE.LIVE -> onLive()

                LIVESTREAM_STATE.ENDED_CHAT -> onEndedChat()

                LIVESTREAM_STATE.ENDED -> onEnded()

                // LOADING changes only the video message and leaves other panels as they were.
                LIVESTREAM_STATE.LOADING -> {
                    val msg = getString(R.string.loading)
                    showVideoMessage(msg, 24f)
                }

                else -> {
                }
            }
        }
    }

    private fun showChatPanel() {
        binding.messagesPanel.visibility = View.GONE
        if (liveStream!!.hasChat) {
            binding.tabLayout.visibility = View.VISIBLE
            binding.pager.visibility = View.VISIBLE
        }
        updateTabsVisibility()
    }

    private fun showVideoMessage(txt: String, textSize: Float) {
        binding.videoMessagesPanel.visibility = View.VISIBLE
        binding.videoCountDown.text = txt
        binding.videoCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    @OptIn(UnstableApi::class)
    private fun showVideoPanel() {
        binding.videoMessagesPanel.visibility = View.GONE
        binding.videoPanel.visibility = View.VISIBLE
        if (liveStream!!.hasVideoURL()) {
            // Example for a simulated stream started 90,500 ms ago: the difference is 90,500,
            // divided by 1000 with integer division it becomes 90, so playback begins 90 seconds
            // in.
            var startFromSeconds = 0
            // Simulated streams start playing at the time elapsed since the session start
            if (liveStream!!.isSimulated) {
                startFromSeconds = (System.currentTimeMillis() - liveStream!!.sessionStartTime!!.time).toInt()
                startFromSeconds /= 1000
            }
            if (Media.isYoutubeVideo(liveStream!!.videoURL)) {
                player = YoutubeFragment.newInstance(
                    Media.getYoutubeId(liveStream!!.videoURL),
                    startFromSeconds
                )
            } else {
                // An HTML5 URL with no resolvable player URL leaves the video panel hidden and
                // creates no player.
                if (Media.isHTML5Video(liveStream!!.videoURL)) {
                    val playerStr = Media.getHTML5PlayerUrl(liveStream!!.videoURL)
                    if (playerStr == null) {
                        hideVideoPanel()
                        return
                    } else {
                        player = HTML5VideoFragment.newInstance(playerStr, startFromSeconds)
                    }
                } else {
                    // The ExoPlayer path receives no start offset, so simulated streams on it
                    // begin from the stream's own position.
                    player = ExoPlayerFragment.newInstance(liveStream!!.videoURL, false)
                }
            }
            // replace swaps out any player already in videoPanel, so a re-applied LIVE state does
            // not stack two players.
            childFragmentManager
                .beginTransaction()
                .replace(R.id.videoPanel, player!!)
                .commit()
        }
    }

    /**
     * Shows the date once right away, then schedules a single run at the time given by
     * DateUtils.getDatePartInSeconds for the start, read as epoch seconds; that run recomputes the
     * state and, if it is still COUNTDOWN_DATE, only refreshes the text.
     */
    private fun startCountDownDayTimer() {
        if (timer == null) {
            val start = liveStream!!.sessionStartTime!!.time
            val end = liveStream!!.sessionEndTime!!.time
            val datePart = DateUtils.getDatePartInSeconds(
                liveStream!!.sessionStartTime
            )
            val d = Date(datePart * 1000)
            updateVideoCountDown()
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    (owner as Activity?)!!.runOnUiThread {
                        val value = currentState()
                        when (value) {
                            LIVESTREAM_STATE.COUNTDOWN_DATE -> {
                                updateVideoCountDown()
                            }

                            else -> {
                                // Stopping before setState clears the field, so the handler that
                                // setState runs can start its own timer.
                                stopTimer()
                            }
                        }
                        setState(value)
                    }
                }
            }, d)
        }
    }

    /**
     * Fires immediately and then every 1000 ms, refreshing the hh:mm:ss text in both countdown
     * states; the move from COUNTDOWN_SECONDS to COUNTDOWN_CHAT runs onCountDownChat, which stops
     * this timer and starts a new one through onCountDownSeconds.
     */
    private fun startCountDownSecondsTimer() {
        if (timer == null) {
            val start = liveStream!!.sessionStartTime!!.time - 1000*60*60
            val end = liveStream!!.sessionEndTime!!.time
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    (owner as Activity?)!!.runOnUiThread {
                        val value = currentState()
                        when (value) {
                            LIVESTREAM_STATE.COUNTDOWN_SECONDS,
                            LIVESTREAM_STATE.COUNTDOWN_CHAT -> {
                                updateVideoCountDown()
                            }

                            else -> {
                                stopTimer()
                            }
                        }
                        setState(value)
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * One run 30 minutes after the end time; by then afterEnd is at least 1,800,000 ms, so
     * currentState no longer gives ENDED_CHAT.
     */
    private fun startEndChatExtraTimeTimer() {
        if (timer == null) {
            val end = liveStream!!.sessionEndTime!!.time + 1000*60*30
            val d = Date(end)
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    (owner as Activity?)!!.runOnUiThread {
                        setState(currentState())
                    }
                }
            }, d)
        }
    }

    /**
     * One run at the session end time; if the stream is still flagged live, currentState returns
     * LIVE again, and setState ignores it.
     */
    private fun startLiveTimer() {
        if (timer == null) {
            val end = liveStream!!.sessionEndTime
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    (owner as Activity?)!!.runOnUiThread {
                        setState(currentState())
                    }
                }
            }, end)
        }
    }

    /**
     * The field is cleared before cancelling so the next start* call sees null and schedules a new
     * timer; purge drops the cancelled tasks from the queue.
     */
    private fun stopTimer() {
        if (timer != null) {
            val t = timer
            timer = null
            t!!.cancel()
            t.purge()
        }
    }

    /**
     * The tab strip appears only when there are two kinds of page, chat and sermon notes; a single
     * page is shown without tabs.
     */
    private fun updateTabsVisibility() {
        val visibility = if (liveStream!!.hasChat && hasSermonNotes())
            View.VISIBLE
        else View.GONE
        binding.tabLayout.visibility = visibility
    }

    /**
     * Returns true when a date is shown or there is no stream, false when a time countdown is
     * shown.
     */
    private fun updateVideoCountDown(): Boolean {
        if (liveStream != null) {
            val currentDate = Date()
            val startDatePart = DateUtils.getDatePartInSeconds(
                liveStream!!.sessionStartTime
            )
            val currentDatePart = DateUtils.getDatePartInSeconds(currentDate)
            if (currentDatePart - startDatePart < 0) {
                val dateStr = DateUtils.formatShortDateTime(
                    owner,
                    liveStream!!.sessionStartTime
                )
                showVideoMessage(dateStr, 24f)
                return true
            }
            val start = liveStream!!.sessionStartTime!!.time
            // Example with 3,725,000 ms left: hours 1, leaving 125,000; minutes 2, leaving 5,000;
            // seconds 5; shown as 01:02:05.
            var elapsed = start - System.currentTimeMillis()
            val hours = elapsed / (1000 * 60 * 60)
            elapsed -= hours * 1000 * 60 * 60
            val mins = elapsed / (1000 * 60)
            elapsed -= mins * 1000 * 60
            val secs = elapsed / 1000
            val formattedTime =
                String.format("%02d:%02d:%02d", hours, mins, secs)
            showVideoMessage(formattedTime, 36f)
            return false
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLivestreamVideoChatPlayerBinding.inflate(inflater, container, false)
        // After recreation, the player fragment restored by the child fragment manager is picked
        // up again so hideVideoPanel can still remove it.
        player = if (savedInstanceState != null) {
            childFragmentManager.findFragmentById(R.id.videoPanel)
        } else {
            null
        }
        binding.videoPanel.visibility = View.GONE
        binding.videoMessagesPanel.visibility = View.GONE
        // Runs before any stream arrives, so the loading message is shown until the observers
        // report.
        setState(LIVESTREAM_STATE.LOADING)
        fromOnViewCreated = true
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onPause() {
        fromOnViewCreated = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Coming back after onPause, the state is reset to INITIAL and then set back, because
        // setState ignores an unchanged value; this restarts the timer that onStop cancelled.
        if (!fromOnViewCreated) {
            // Force the current state to be applied again
            if (state != LIVESTREAM_STATE.INITIAL) {
                val st = state
                setState(LIVESTREAM_STATE.INITIAL)
                setState(st)
            }
            fromOnViewCreated = true
        }
    }

    override fun onStop() {
        // Only the reference is dropped here; the player fragment stays in the child fragment
        // manager.
        stopTimer()
        player = null
        super.onStop()
    }

    /**
     * Null emissions are ignored, so the last known stream stays on screen.
     */
    private val onLiveStreamChange = Observer<LiveStream?> { value ->
        if (value != null) {
            liveStream = value
            (owner as ChurchActivity?)!!.title = liveStream!!.title
            // A new adapter and tab mediator are built for every emission so the page count and
            // tab titles follow the latest chat and notes flags.
            tabsAdapter = LiveStreamChatNotesTabsAdapter(this@LiveStreamDetailFragment)
            binding.pager.adapter = tabsAdapter
            TabLayoutMediator(
                binding.tabLayout, binding.pager
            ) { tab: TabLayout.Tab, position: Int ->
                tab.text = getString(
                    if (position == 0 && value.hasChat)
                        R.string.activity_videochat_tab_chat
                    else
                        R.string.activity_videochat_tab_sermon_notes
                )
            }.attach()
            // Runs last, after the adapter exists, so handlers that call refreshSermonNotes find
            // it set.
            setState(currentState())
        }
    }

    /**
     * RUNNING shows the loading message; FAILED forgets the stream so currentState and the
     * handlers treat it as absent; other statuses change nothing.
     */
    private val onNetworkStateChange: Observer<NetworkState.Status> =
        Observer { value ->
            when (value) {
                NetworkState.Status.RUNNING -> setState(LIVESTREAM_STATE.LOADING)
                NetworkState.Status.FAILED -> {
                    liveStream = null
                    setState(LIVESTREAM_STATE.NO_LIVESTREAM)
                }
                else -> Unit
            }
        }

    inner class LiveStreamChatNotesTabsAdapter(private val fragment: LiveStreamDetailFragment) :
        FragmentStateAdapter(fragment) {
        override fun createFragment(position: Int): Fragment {
            return if (position == 0) {
                if (liveStream!!.hasChat) {
                    if (liveStream!!.appsChatId != null) {
                        // Copies the fragment arguments before adding the chat entry id, so the
                        // arguments shared with the other pages are not modified.
                        val args = Bundle(fragment.arguments)
                        args.putString("com.vallenor.XTRA_ENTRY_ID", liveStream!!.appsChatId)
                        AppsChatRoomFragment.newInstance(args)
                    } else {
                        TalkJSChatFragment.newInstance(
                            fragment.requireArguments()
                        )
                    }

                }
                else {
                    LiveStreamNoteDetailFragment.newInstance(fragment.arguments)
                }
            } else LiveStreamNoteDetailFragment.newInstance(fragment.arguments)
        }

        /**
         * Example: a live stream with chat and a notes URL gives 2 pages; the same stream before
         * it goes live gives 1, the chat only.
         */
        override fun getItemCount(): Int {
            return (if (liveStream!!.hasChat) 1 else 0) +
                    if (fragment.hasSermonNotes() && liveStream!!.isLive) 1 else 0
        }
    }
}
