/*
 * Loads a paged XML feed of prayer wall posts for a church, turns each "post" element into a
 * PrayRequest with its comments, and tracks in a local database which posts the user has committed
 * to pray for, keyed by church id and post id. The base feed repository drives loading and calls
 * the overridden hooks for the feed URL, the entity element name, entry creation, link handling
 * and the updated date. decodeRecentEntry fills in the request-specific fields after the base
 * decoder has run. loadInitial clears the church's committed cache before delegating. The send
 * methods call the remote service, catch any exception and report the outcome only through their
 * return value.
 */
package com.vallenor.library.features.prayerwall

import android.net.Uri
import android.util.Log

import arrow.core.Either

import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.PrayerWallArea
import com.vallenor.library.features.prayerwall.db.CommittedPrayerWallPost
import com.vallenor.library.features.thub.AppsUserDataRepository
import com.vallenor.library.model.Church
import com.vallenor.library.model.PrayComment
import com.vallenor.library.model.PrayRequest
import com.vallenor.library.model.RecentEntry
import com.vallenor.library.repository.AbstractXMLFeedRepository
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.ListResult
import com.vallenor.library.repository.RetrofitServiceBuilder
import com.vallenor.library.util.ISO8601DateParser
import com.vallenor.library.util.XMLUtils

import java.util.Date

import kotlin.math.max

import org.w3c.dom.Element
import org.w3c.dom.Node

object PrayerWallRepository: AbstractXMLFeedRepository<PrayerWallArea, PrayRequest>() {
    private val TAG = PrayerWallRepository::class.java.simpleName
    private val DEBUG = false

    private val DATA_SERVICE = RetrofitServiceBuilder.prayerWallsService
    private val mApplication : LibApplication by lazy { LibApplication.getInstance() }
    /**
     * Resolved once when the object is first initialised, unlike mApplication, which is resolved
     * lazily on first use.
     */
    private val anonymous = LibApplication.getInstance().getString(R.string.text_anonymous)


    /**
     * Link elements whose type attribute is exactly "unknown/null" are dropped, so the base link
     * handling never sees them.
     */
    override fun applyLinkElement(entry: RecentEntry, c: Element, baseURL: String?, useIgnore: Boolean) {
        if ("unknown/null" != c.getAttribute("type")) {
            super.applyLinkElement(entry, c, baseURL, useIgnore)
        }
    }

    /**
     * Returns null unchanged when the base decoder rejects the entry. The cast to PrayRequest
     * depends on buildEntryFromXML creating a PrayRequest. Only direct child elements are read,
     * and unrecognised tags are ignored.
     */
    override fun decodeRecentEntry(entry: RecentEntry, church: Church, e: Element, baseUrl: String?, useIgnore: Boolean): RecentEntry? {
        val result = super.decodeRecentEntry(entry, church, e, baseUrl, useIgnore)
        if (result != null) {
            val prayRequest: PrayRequest = result as PrayRequest
            val nodeList = e.childNodes
            for (i in 0 until nodeList.length) {
                val node = nodeList.item(i)
                if (node.nodeType == Node.ELEMENT_NODE) {
                    val el = node as Element
                    when (el.tagName) {
                        "body" -> prayRequest.contentText = XMLUtils.getPreformattedFromXML(el.textContent)
                        "creationdate" -> {
                            // A malformed date is logged and does not fail the entry; the date
                            // keeps whatever value it had before.
                            try{
                                prayRequest.date = ISO8601DateParser.parse(XMLUtils.getFromXML(el.textContent))
                            }catch (e: Exception){
                                Log.w(TAG, "Invalid prayer wall post c:updated date format: "+el.textContent)
                            }
                        }
                        "author" -> prayRequest.author = XMLUtils.getFromXML(el.textContent)
                        "praycount" -> prayRequest.prayCount = XMLUtils.getFromXML(el.textContent).toInt()
                        "totalcomments" -> prayRequest.commentCount = XMLUtils.getFromXML(el.textContent).toInt()
                        "comments" -> {
                            // getElementsByTagName matches "comment" elements at any depth below
                            // "comments", not only direct children.
                            val comments = el.getElementsByTagName("comment")
                            for (j in 0 until comments.length) {
                                val item = comments.item(j)
                                val comment = decodePrayComments(church, prayRequest, item as Element)
                                prayRequest.addComment(comment)
                            }
                        }
                    }
                }
            }

            //Ensure author is not null or blank, if so set to anonymous
            val author = prayRequest.author
            // Covers a missing author tag as well as an empty or whitespace-only one, replacing
            // either with the localised anonymous text.
            if(author == null || author.isBlank()){
                prayRequest.author = anonymous
            }

            // Runs after the child loop, so the request passed on already carries the feed's id
            // and praycount.
            val prayerWallUtils = mApplication.prayerWallUtils
            prayRequest.isAlreadyCommited = prayerWallUtils.isPrayerWallRequestCommitted(church.id, prayRequest.id)
            prayRequest.prayCount = prayerWallUtils.getPrayerWallPostCommits(church.id, prayRequest)
        }
        return result
    }

    override val entityElementName: String get() {
        return "post"
    }

    override fun getUpdatedDate(root: Element?): Date? {
        // Reads the feed's last-updated time from the root's dateEST attribute; the root must be
        // present.
        return ISO8601DateParser.parse(root!!.getAttribute("dateEST"))
    }

    override val shouldUseCache: Boolean get() {
        return true
    }

    /**
     * Only creates an empty request tied to the church; the element's fields are filled in later
     * by decodeRecentEntry.
     */
    override fun buildEntryFromXML(
        church: Church?,
        e: Element?
    ): com.vallenor.library.model.PrayRequest {
        return PrayRequest(church)
    }

    /**
     * Pages hold 20 posts. For example, page 2 of an area that already has entries adds
     * count=20&offset=40. While the area is empty, no offset is added and the server starts from
     * the beginning.
     */
    override fun getProcessedFeedURL(area: PrayerWallArea, page:Int): String {
        val builder = Uri.parse(area.feedURL).buildUpon()
            .appendQueryParameter("count", "20")
        if (!area.isEntriesEmpty) {
            builder.appendQueryParameter("offset", (page * 20).toString() + "")
        }
        return builder.toString()
    }


    /**
     * Clears the church's committed-post cache before the base initial load runs.
     */
    override suspend fun loadInitial(area: PrayerWallArea, lastUpdated: Date?): Either<ErrorResult, ListResult<PrayRequest>> {
        resetPrayerWallPostCommits(area.church.id)
        return super.loadInitial(area, lastUpdated)
    }

    /**
     * Reads one comment's id, body and creation date; any missing child leaves that field at the
     * PrayComment default.
     */
    private fun decodePrayComments(church: Church, prayRequest: PrayRequest, e: Element): PrayComment {
        val comment = PrayComment()
        val nodeList = e.childNodes
        for (i in 0 until nodeList.length) {
            val node = nodeList.item(i)
            if (node.nodeType == Node.ELEMENT_NODE) {
                val el = node as Element
                when (el.tagName) {
                    "id" -> comment.id = XMLUtils.getFromXML(el.textContent)
                    "body" -> comment.comment = XMLUtils.getPreformattedFromXML(el.textContent)
                    "creationdate" -> {
                        try{
                            comment.creationdate = ISO8601DateParser.parse(XMLUtils.getFromXML(el.textContent))
                        }catch (e: Exception){
                            Log.w(TAG,"Invalid prayer wall comment.c:updated date format: "+el.textContent)
                        }
                    }
                }
            }
        }
        return comment
    }

    private fun resetPrayerWallPostCommits(churchId: String) {
        mApplication.database.committedPrayerWallPostDao().clearCommittedCache(churchId)
    }


    /**
     * Returns the server's count, or -1 if the remote call or the local save throws. The local
     * record is written only after the server call succeeds and stores that count as its cache,
     * and the user's app data is saved after that.
     */
    suspend fun commitToPray(church:Church, prayRequest: PrayRequest): Int {
        var prayCount = -1
        try{
            prayCount = DATA_SERVICE.commitToPray(mApplication.config.prayerWallCommitToPrayPostUrl, prayRequest.id)

            mApplication.database.committedPrayerWallPostDao().insertAll(CommittedPrayerWallPost(prayRequest.id, church.id, prayCount))
            AppsUserDataRepository.saveAppData()

        }catch (e: Exception){
            e.printStackTrace()
            Log.e("PrayerWallArea", e.toString())
        }
        return prayCount
    }

    /**
     * Removes stored commit records for every church, not just one.
     */
    fun deletePrayerWallPostCommits(){
        mApplication.database.committedPrayerWallPostDao().deleteAll()
    }

    fun getAllCommitedPrayerWallPosts(churchId: String?): List<String> {
        val prayerWallPostIds = mApplication.database.committedPrayerWallPostDao().getAllCommitedIdsByChurch(churchId)
        return prayerWallPostIds
    }

    /**
     * Uses the larger of the stored cache and the request's own count. For example, cache 5 and
     * feed 3 give 5. With no stored record the cache counts as 0, so the feed value is used.
     */
    fun getPrayerWallPostCommits(churchId: String?, prayRequest: PrayRequest): Int {
        val committedPrayerWallPost = mApplication.database.committedPrayerWallPostDao().findById(churchId, prayRequest.id)
        val commitedCache = committedPrayerWallPost?.commitedCache ?: 0

        return max(commitedCache, prayRequest.prayCount)
    }


    /**
     * True when at least one stored record matches both the church and the post.
     */
    fun isPrayerWallRequestCommitted(churchId: String?, prayerWallPostId: String?): Boolean {
        val committedPrayerWallPostCount = mApplication.database.committedPrayerWallPostDao().getCommittedPrayerWallPostCount(churchId, prayerWallPostId)
        val isCommitted = committedPrayerWallPostCount!!.toInt() > 0

        return isCommitted
    }

    /**
     * Success means only that the service call returned without throwing; any exception is logged
     * and turned into false.
     */
    suspend fun postPrayComment(church:Church, prayRequest: PrayRequest, comment: String): Boolean {
        try{
            DATA_SERVICE.postPrayComment(mApplication.config.prayerWallCreateCommentPostUrl, church.id, prayRequest.id, comment)
            return true
        }catch (e: Exception){
            Log.e("PrayerWallArea", e.toString())
        }
        return false
    }

    /**
     * The author may be null. True is returned once the service call returns without throwing.
     */
    suspend fun postPrayRequest(church:Church, title: String, author:String?, details:String): Boolean {
        try{
            val prayerWallNewPostBodyDTO = PrayerWallNewPostBodyDTO(churchID = church.id, title = title, author = author, text = details)
            val response = DATA_SERVICE.postPrayPost(mApplication.config.prayerWallCreatePostUrl, prayerWallNewPostBodyDTO)
            val responseResult: String = response

            return true
        }catch (e: Exception){
            Log.e("PrayerWallArea", e.toString())
        }
        return false
    }

    /**
     * Each restored id is stored with a cache of 0, so getPrayerWallPostCommits falls back to the
     * feed's count for it. A null collection does nothing, but a null id or a null churchId
     * throws.
     */
    fun restoreCommitedPrayerWallPost(churchId: String?, prayerWallPostIds: Collection<String?>?){
        if (prayerWallPostIds != null) {
            mApplication.database.committedPrayerWallPostDao()
                .insertAll(*prayerWallPostIds.map{ CommittedPrayerWallPost(it!!, churchId!!, 0) }.toTypedArray())
        }
    }


}
