/*
 * Defines the "podcast" feed area for one church, with a default feed URL built from a string
 * resource and the church id. Its list fragment and its detail fragments are both built from the
 * caller's argument Bundle. It reads an optional hideDate flag from the area's XML element. Before
 * its own first load, it first loads the church's "notedoc" notes area, if the church has one.
 */
package com.vallenor.library.area

import android.os.Bundle
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.podcasts.PodCastDetailFragment
import com.vallenor.library.features.podcasts.PodCastsFragment
import com.vallenor.library.features.podcasts.PodCastsRepository
import com.vallenor.library.model.Church
import com.vallenor.library.model.PodCast
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.util.NetworkState
import org.w3c.dom.Element

class PodCastsArea(
    church: Church,
    id: String
) : AbstractStylableFeedArea<PodCast, PodCastsFragment>(
    church,
    AREA_TYPE,
    id,
    LibApplication.getInstance().getString(R.string.default_church_podcasts_url, church.id)
), AbstractFeedArea.ItemDetailFragmentProvider<PodCastDetailFragment> {

    /**
     * The shared PodCastsRepository object is cast to the generic repository type the base class
     * expects. The compiler does not check this cast.
     */
    override val repository: FeedRepository<AbstractBasicFeedArea<PodCast>, PodCast> =
        PodCastsRepository as FeedRepository<AbstractBasicFeedArea<PodCast>, PodCast>

    /**
     * Further type names this area goes by, besides AREA_TYPE.
     */
    override val areaTypeAlias = arrayOf(
        DETAIL_AREA_TYPE,
        AUDIO_PLAYER_AREA_TYPE,
        VIDEO_PLAYER_AREA_TYPE
    )

    /**
     * Set only by initFromXML; it is false until then.
     */
    var isHideDate : Boolean = false
        private set

    override fun getFragment(): PodCastsFragment? {
        return PodCastsFragment.newInstance(arguments)
    }

    override fun getItemDetailFragmentProvider(args: Bundle?): AbstractArea.FragmentProviderArea<PodCastDetailFragment> {
        return object : AbstractArea.FragmentProviderArea<PodCastDetailFragment> {
            override fun getFragment(): PodCastDetailFragment {
                return PodCastDetailFragment.newInstance(args)
            }
        }
    }

    override fun initFromXML(e: Element) {
        super.initFromXML(e)
        // The attribute is read after super.initFromXML. toBoolean gives true only for "true" in
        // any letter case; any other value, or a missing attribute, gives false.
        isHideDate = e.getAttribute("hideDate").toBoolean();
    }

    override suspend fun loadInitial(): NetworkState.Status {
        // The notes area finishes its suspended load before the podcast feed loads. Its status is
        // discarded, and only the podcast feed's status is returned.
        val notes = church.getAreaByType("notedoc") as NotesArea?
        if (notes != null)
            notes.loadInitial()
        return super.loadInitial()
    }

    companion object {
        private val TAG = PodCastsArea::class.java.simpleName
        private const val DEBUG = false
        const val AREA_TYPE = "podcast"
        const val AREA_TYPE_ALT = "sermon"
        const val DETAIL_AREA_TYPE = "podcast_detail"
        const val AUDIO_PLAYER_AREA_TYPE = "podcast_audio_player"
        const val VIDEO_PLAYER_AREA_TYPE = "podcast_video_player"
    }
}
