package com.vallenor.library.model

import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.features.livestream.LiveStreamDTO
import java.util.Date

/**
 * A live stream of a church (from its live-streams feed): what to play, when, and its chat.
 * A weekly stream's first session is [startTime]..[endTime]; later sessions repeat a week apart.
 */
class LiveStream(
    val id: String,
    val churchId: String?,
    val title: String?,
    val videoURL: String?,
    val startTime: Date?,
    val endTime: Date?,
    val repeatWeekly: Boolean = false,
    val isSimulated: Boolean = false,
    val hasChat: Boolean = false,
    val appsChatId: String? = null,
    val appsChatLeaders: List<String> = emptyList(),
    val clearChatHistoryPerSession: Boolean = false,
    val sermonNotesUrl: String? = null,
    /** The legacy TalkJS conversation of a stream without an apps chat. */
    val talkJsChatId: String? = null
) {

    constructor(dto: LiveStreamDTO) : this(
        id = dto.id,
        churchId = dto.churchId,
        title = dto.title,
        videoURL = dto.videoUrl ?: dto.externalSrcUrl,
        startTime = dto.startTime,
        endTime = dto.endTime,
        repeatWeekly = dto.repeatWeekly,
        isSimulated = dto.simulated,
        hasChat = dto.enableChat,
        appsChatId = dto.appsChatId,
        appsChatLeaders = dto.chatModeratorIds ?: emptyList(),
        clearChatHistoryPerSession = dto.clearChatHistoryPerSession,
        sermonNotesUrl = dto.notesUrl,
        talkJsChatId = dto.talkJsChatId
    )

    /**
     * The chat of the current session, once it has been opened.
     */
    var chat: LivestreamChat? = null

    private var directArea: LiveStreamVideoArea? = null

    fun hasVideoURL(): Boolean = !videoURL.isNullOrBlank()

    /**
     * The end of the current or next session: for a weekly stream the first end that is not yet
     * past; null without an end time.
     */
    val sessionEndTime: Date?
        get() {
            val end = endTime ?: return null
            if (!repeatWeekly) return end
            val now = System.currentTimeMillis()
            var time = end.time
            if (time < now) {
                // The end moves ahead by whole weeks until it is after now. If it was 10 days ago,
                // 10/7 = 1, plus 1 gives 2 weeks, so it lands 4 days ahead.
                val weeks = (now - time) / WEEK_IN_MILLIS + 1
                time += weeks * WEEK_IN_MILLIS
            }
            return Date(time)
        }

    /**
     * The start of the session that ends at [sessionEndTime]; null without a start time.
     */
    val sessionStartTime: Date?
        get() {
            val start = startTime ?: return null
            // Without an end time, the start is returned unshifted, even for a weekly stream.
            val end = endTime ?: return start
            val sessionEnd = sessionEndTime ?: return start
            // The start moves by the same offset as the end, so each session keeps the first
            // session's length.
            return Date(start.time + (sessionEnd.time - end.time))
        }

    /**
     * True while a session is running.
     */
    val isLive: Boolean
        get() {
            val start = sessionStartTime ?: return false
            val end = sessionEndTime ?: return false
            val now = System.currentTimeMillis()
            // The start is inclusive and the end exclusive, so the stream stops being live at its
            // end instant.
            return now >= start.time && now < end.time
        }

    /**
     * The area that shows this stream: the church's livestream area pointing at it, or a
     * "livestream/<id>" area made for it (and kept).
     */
    fun getDirectArea(church: Church): LiveStreamVideoArea {
        // An area of the church that already points at this stream is used before the kept one.
        for (area in church.getAllAreaByType(LiveStreamVideoArea.AREA_TYPE)) {
            if (area is LiveStreamVideoArea && area.directId == id) return area
        }
        var area = directArea
        // The kept area is rebuilt when it belongs to a different Church object, compared by
        // identity.
        if (area == null || area.church !== church) {
            area = LiveStreamVideoArea(church, "livestream/$id")
            area.directId = id
            area.title = title
            directArea = area
        }
        return area
    }

    override fun toString(): String = "LiveStream(id=$id, title=$title)"

    companion object {
        private const val WEEK_IN_MILLIS = 7L * 24 * 60 * 60 * 1000
    }
}
