/*
 * Defines the prayer-wall feed area, whose posts URL comes from the app config for the church id
 * and which also supports loading more items. Each detail fragment is built from the Bundle the
 * caller passes in. The feed URL is fixed: setting it does nothing, so reads always return the
 * value the base class holds. The companion keeps a per-church prayer-wall name in the app
 * settings. setUsername saves that name and, only when it changes, uploads app user data in the
 * background.
 */
package com.vallenor.library.area

import android.content.SharedPreferences
import android.os.Bundle
import com.vallenor.library.LibApplication
import com.vallenor.library.features.prayerwall.PrayerWallFragment
import com.vallenor.library.features.prayerwall.PrayerWallPostFragment
import com.vallenor.library.features.prayerwall.PrayerWallRepository
import com.vallenor.library.features.thub.AppsUserDataRepository
import com.vallenor.library.model.Church
import com.vallenor.library.model.PrayRequest
import com.vallenor.library.repository.FeedRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrayerWallArea(
    church: Church,
    id: String
) : AbstractFeedArea<PrayRequest, PrayerWallFragment>(
    church,
    AREA_TYPE,
    id,
    LibApplication.getInstance().config.getPrayerWallPostsGetUrl(church.id)
), AbstractArea.SupportsLoadMore, AbstractFeedArea.ItemDetailFragmentProvider<PrayerWallPostFragment> {

    /**
     * An unchecked cast of the shared repository object to the base class's generic type.
     */
    override val repository: FeedRepository<AbstractBasicFeedArea<PrayRequest>, PrayRequest> =
        PrayerWallRepository as FeedRepository<AbstractBasicFeedArea<PrayRequest>, PrayRequest>

    override val areaTypeAlias = arrayOf(PRAYERWALL_DETAIL_AREA_TYPE)

    override fun getFragment(): PrayerWallFragment? {
        return PrayerWallFragment.newInstance(arguments)
    }

    override fun getItemDetailFragmentProvider(args: Bundle?): AbstractArea.FragmentProviderArea<PrayerWallPostFragment> {
        return object : AbstractArea.FragmentProviderArea<PrayerWallPostFragment> {
            override fun getFragment(): PrayerWallPostFragment {
                return PrayerWallPostFragment.newInstance(args)
            }
        }
    }

    /**
     * The setter discards any new URL, so this area keeps the URL set at construction.
     */
    override var feedURL: String?
        get() = super.feedURL
        set(newFeedURL) {
        // ignore
    }

    companion object {
        private val TAG = PrayerWallArea::class.java.simpleName
        private const val DEBUG = false
        const val AREA_TYPE = "prayerwall"
        private const val PRAYERWALL_DETAIL_AREA_TYPE = "prayerwall-detail"

        @JvmStatic
        fun getUsername(churchId: String?): String? {
            val application = LibApplication.getInstance()
            // The key is "PREFS_PRAYERWALL_NAME_" plus the church id. A null church id formats as
            // "null", so all null ids share one key.
            return application.settings.getString(String.format("PREFS_PRAYERWALL_NAME_%1\$s", churchId), null)
        }

        @JvmStatic
        fun restoreUsername(edit: SharedPreferences.Editor, churchId: String?, username: String?) {
            // A null or blank name removes the key rather than storing it. Nothing is applied
            // here, so the caller must apply or commit the editor.
            if (username != null && !username.isBlank())
                edit.putString(String.format("PREFS_PRAYERWALL_NAME_%1\$s", churchId), username)
            else
                edit.remove(String.format("PREFS_PRAYERWALL_NAME_%1\$s", churchId))
        }

        @JvmStatic
        fun setUsername(churchId: String?, username: String) {
            val application = LibApplication.getInstance()
            // The old name is read before the edit so the two can be compared afterwards.
            val existingUsername = getUsername(churchId)
            val settingsEdit = application.settings.edit()
            restoreUsername(settingsEdit, churchId, username)
            settingsEdit.apply()
            // If the name is unchanged, no upload happens. The upload runs in GlobalScope on the
            // IO dispatcher, is not awaited, and is not tied to any lifecycle.
            if (username != existingUsername) {
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        AppsUserDataRepository.saveAppData();
                    }
                }
            }
        }
    }
}
