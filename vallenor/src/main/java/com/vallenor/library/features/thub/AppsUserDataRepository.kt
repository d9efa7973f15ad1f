/*
 * Keeps the app's local user state (home church, favorites, per-church settings, playback
 * progress, Bible position and saved notes) in step with a remote user-data service. buildAppData
 * and buildChurchData gather local state into an AppData snapshot that saveAppData uploads.
 * loadAppData fetches a snapshot, and restoreAppData wipes local state and rewrites it from that
 * snapshot, calling restoreChurchData for each church. Network calls are suspend functions
 * returning Either, where Left carries an ErrorResult. Loading and saving both require THubManager
 * to report an identified user.
 */
package com.vallenor.library.features.thub

import android.app.Activity
import android.content.SharedPreferences
import android.util.Log
import arrow.core.Either
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.PodCastAudioPlayerActivity
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.area.NotesArea
import com.vallenor.library.area.PrayerWallArea
import com.vallenor.library.area.SermonSeriesArea
import com.vallenor.library.area.ServicesArea
import com.vallenor.library.downloadManager.db.DownloadItem
import com.vallenor.library.features.notes.db.SavedNote
import com.vallenor.library.features.notes.db.SavedNoteDao
import com.vallenor.library.features.prayerwall.PrayerWallRepository
import com.vallenor.library.model.FavChurch
import com.vallenor.library.model.Service
import com.vallenor.library.repository.ChurchRepository
import com.vallenor.library.repository.ChurchRepository.createChurch
import com.vallenor.library.repository.ChurchRepository.loadChurchInfo
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.IOUtils
import com.google.common.util.concurrent.ListenableFuture
import com.cyvaro.kmm.apps.userdata.ENV
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.Alerts
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.AppData
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.Bible
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.ChurchData
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.LiveStream
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.MediaPlayer
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.Notes
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.PrayerWall
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.SermonNotes
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.SermonProgress
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.SermonSeries
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.SermonSeriesContinueListening
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.Sermons
import com.cyvaro.kmm.apps.userdata.TCMAppsUserDataService.UserDataResponse
import com.cyvaro.kmm.core.net.fromJSON
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.statement.bodyAsText
import korlibs.time.DateTimeTz
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.guava.asListenableFuture
import java.util.Date

object AppsUserDataRepository {
    // A place to sync between the local data and the things serverside
    private val TAG: String = AppsUserDataRepository::class.java.simpleName
    /**
     * Schema version sent as the first AppData field on every upload.
     */
    private const val VERSION = 1
    /**
     * Status string the account-creation response must carry for createAccount to report success.
     */
    private const val SUCCESS = "success"
    /**
     * Captured once when the object is first touched, so the application instance must exist
     * before any member here is used.
     */
    private val app: LibApplication = LibApplication.getInstance()

    private const val DEBUG = false

    /**
     * Single service client bound to the production environment, shared by every network call in
     * this object.
     */
    private val DATA_SERVICE = TCMAppsUserDataService(ENV.PRODUCTION)

    /**
     * Builds the upload snapshot from live app state. It reads favorites, the home church id, the
     * global push flag, per-church data and saved notes, and does no network upload itself.
     */
    private fun buildAppData(): AppData {
        val settingsUtils = app.settingsUtils
        val favChurches = app.favorites

        // Favorite ids keep the order of app.favorites and include every favorite, even ones whose
        // ChurchData fails to build below.
        val favorites: MutableList<String> = ArrayList()
        for (fav in favChurches) {
            favorites.add(fav.churchId)
        }

        val appsData = AppData(
            VERSION,
            DateTimeTz.nowLocal(),
            app.homeChurchId,
            null,
            favorites,
            settingsUtils.isPushNotificationsEnabled()
        )

        // A favorite whose buildChurchData returns null is dropped, so the churches list can be
        // shorter than the favorites list.
        val updates: MutableList<ChurchData> = ArrayList()
        for (fav in favChurches) {
            val build = buildChurchData(fav)
            if (build != null) {
                updates.add(build)
            }
        }
        appsData.churches = updates

        val database = app.database

        val savedNoteDao: SavedNoteDao = database.savedNoteDao()
        val all: List<SavedNote>? = savedNoteDao.getAll()
        // A null or empty note list leaves appsData.notes as the constructor set it, rather than
        // assigning an empty list.
        if (!all.isNullOrEmpty()) {
            val notes: MutableList<Notes> =
                ArrayList(all.size)
            for (note in all) {
                notes.add(Notes(note.url, note.note))
            }
            appsData.notes = notes
        }

        return appsData
    }

    /**
     * Collects one church's settings, alerts, prayer wall, playback rate, sermon progress, Bible
     * position and area usernames into a ChurchData. Any exception along the way makes it return
     * null.
     */
    private fun buildChurchData(fav: FavChurch): ChurchData? {
        try {
            val churchId = fav.churchId
            // The !! turns a null church load into an exception, which the catch below converts
            // into skipping this church.
            val church = createChurch(churchId).let { church ->
                loadChurchInfo(church, IOUtils.SOURCE.ANY_CACHED_THEN_NETWORK_CONTENT)
            }!!
            val settingsUtils = app.settingsUtils

            // The favorite date is passed as its epoch milliseconds and converted to a local
            // DateTimeTz.
            val data = ChurchData(
                churchId, church.name, DateTimeTz.fromUnixLocal(
                    fav.date.getTime()
                ), church.logoURL, church.fullAddress, ServicesArea.getPreferedService(churchId),
                settingsUtils.getChurchGroupNotifications(churchId).toList(),
                settingsUtils.getAllMembersPushNotificationsStatus(churchId).toList()
            )

            data.alerts = Alerts(
                app.alertsNotificationUtils.getReadAlerts(churchId),
                app.alertsNotificationUtils.getArchivedAlerts(churchId)
            )

            data.prayerWall = PrayerWall(
                PrayerWallArea.getUsername(churchId),
                PrayerWallRepository.getAllCommitedPrayerWallPosts(churchId)
            )

            // The playback rate is global rather than per church, so every ChurchData carries the
            // same value. It defaults to the 1x rate when unset.
            val speed = app.settings.getFloat(
                "com.vallenor.library.PodCastAudioPlayerActivity.XTRA_SPEED",
                PodCastAudioPlayerActivity.RATE.RATE_1x.playSpeed
            )
            data.mediaPlayer = MediaPlayer(speed)

            val progress: MutableList<SermonProgress> = ArrayList()
            val seriesProgress: MutableList<SermonProgress> = ArrayList()

            val downloadItems = app.downloadManager.getPlayedItems(churchId)
            var mostRecentProgress: DownloadItem? = null
            for (downloadItem in downloadItems) {
                // Only items with both progress and duration above zero are sent. An item with
                // playProgress 0 is ignored even if it has a duration.
                if (downloadItem.playProgress > 0 && downloadItem.playDuration > 0) {
                    val sermonSeriesRoot = SermonSeriesArea.getSermonSeriesAreaIds(downloadItem.areaId)
                    val sermonProgress = SermonProgress(
                        downloadItem.itemId.toLong(),
                        downloadItem.url,
                        downloadItem.playProgress,
                        downloadItem.playDuration
                    )
                    // Items whose area resolves to sermon-series ids go to seriesProgress, with
                    // appfeedId taken from index 0 and seriesId from index 1. Items in any other
                    // area go to the plain list with their areaId, which restoreChurchData uses to
                    // rebuild each kind.
                    if (sermonSeriesRoot != null) {
                        sermonProgress.appfeedId = sermonSeriesRoot[0].toLong()
                        sermonProgress.seriesId = sermonSeriesRoot[1].toLong()
                        seriesProgress.add(sermonProgress)
                        // check for the most recent media progress
                        if (!downloadItem.isPlaying && downloadItem.isPlayInProgress) {
                            if (mostRecentProgress == null ||
                                downloadItem.lastPlayUpdate.after(mostRecentProgress.lastPlayUpdate)
                            ) {
                                mostRecentProgress = downloadItem
                            }
                        }
                    } else {
                        progress.add(sermonProgress)
                        sermonProgress.areaId = downloadItem.areaId
                    }
                }
            }
            data.sermons = Sermons(progress)

            // mostRecentProgress is only assigned inside the non-null series branch, so this
            // repeat lookup on the same areaId is expected to be non-null for the !! below.
            val mostRecentSeriesRoot =
                if (mostRecentProgress != null) SermonSeriesArea.getSermonSeriesAreaIds(mostRecentProgress.areaId) else null
            data.sermonSeries = SermonSeries(
                if (mostRecentProgress != null) (SermonSeriesContinueListening(
                    mostRecentProgress.itemId.toLong(),
                    mostRecentSeriesRoot!![0].toLong(),
                    mostRecentSeriesRoot[1].toLong()
                )) else null, seriesProgress
            )

            // The Bible book and chapter come from global keys, so every church in the snapshot
            // gets the same position.
            val book = app.settings.getString(
                "com.vallenor.library.fragment.bible.BibleFragment.XTRA_BOOK_ID", "John"
            )
            val chapter = app.settings.getInt(
                "com.vallenor.library.fragment.bible.BibleFragment.XTRA_CHAPTER_ID", 1
            )
            data.bible = Bible(book, chapter)

            data.sermonNotes = SermonNotes(NotesArea.getEmail(churchId))

            data.liveStream = LiveStream(LiveStreamVideoArea.getUsername(churchId))

            return data
        } catch (e: Exception) {
            // a church whose data cannot be built is left out
        }
        return null
    }

    /**
     * Applies one church's snapshot. It writes preference values into the caller's editor without
     * applying it, so the caller's later apply commits them. It returns false only when the church
     * id is not valid for this app; otherwise it returns true.
     */
    private fun restoreChurchData(
        editor: SharedPreferences.Editor,
        data: ChurchData,
        favChurches: List<FavChurch>
    ): Boolean {
        // mandatory info
        val churchId = data.churchId

        if (!app.isValidHomeChurch(churchId)) {
            Log.w(
                TAG,
                "restoreChurchData() church with id $churchId is not a valid church in this app."
            )
            return false
        }

        val church = createChurch(churchId)

        var value = data.name
        // A null or blank name keeps whatever name createChurch produced.
        if (!value.isNullOrBlank()) {
            church.name = value
        }

        // Updates the date on every matching FavChurch in the caller's list in place. The caller
        // persists that list afterwards with setFavorite.
        if (data.date != null) {
            for (fav in favChurches) {
                if (fav.churchId == churchId) {
                    fav.date = Date(data.date?.local!!.unixMillisLong)
                }
            }
        }

        value = data.logoUrl
        if (value != null) {
            church.logoURL = value
        }
        // optional info
        ServicesArea.restorePreferedService(editor, churchId, data.service)

        val settingsUtils = app.settingsUtils

        // Null lists become empty sets, so a snapshot without groups leaves this church with no
        // subscribed groups.
        settingsUtils.restoreGroupPushNotificationsEnabled(
            churchId,
            HashSet<String?>(data.subscribedNotificationGroups ?: emptyList())
        )
        settingsUtils.restoreMemberPushNotificationsEnabled(
            churchId,
            HashSet<String?>(data.enabledNotificationChurches ?: emptyList())
        )

        if (data.alerts != null) {
            app.alertsNotificationUtils.restoreAlertsRead(
                churchId, HashSet<String>(
                    data.alerts!!.read ?: emptyList()
                ), HashSet<String>(
                    data.alerts!!.archived ?: emptyList()
                )
            )
        }

        if (data.prayerWall != null) {
            val prayers = data.prayerWall!!.prayers
            if (prayers != null) {
                PrayerWallRepository.restoreCommitedPrayerWallPost(churchId, prayers)
            }
            PrayerWallArea.restoreUsername(editor, churchId, data.prayerWall!!.username)
        }

        if (data.mediaPlayer != null) {
            // A null rate falls back to the 1x speed.
            val value1 = data.mediaPlayer!!.rate
            editor.putFloat(
                "com.vallenor.library.PodCastAudioPlayerActivity.XTRA_SPEED",
                value1 ?: PodCastAudioPlayerActivity.RATE.RATE_1x.playSpeed
            )
        }

        val downloadManager = app.downloadManager

        // The download manager is pointed at this church before its progress entries are restored.
        downloadManager.setCurrentChurch(churchId)

        // Each entry is restored in its own try, so one failing entry does not stop the rest.
        // Missing URL or area are replaced by placeholder strings, and missing durations by -1.
        if (data.sermons != null && data.sermons!!.progress != null) {
            for (progress in data.sermons!!.progress!!) {
                try {
                    downloadManager.restoreDownloadStatus(
                        null, progress.mediaUrl ?: "FAKE_URL", churchId,
                        progress.areaId ?: "FAKE_AREA", progress.mediaId.toString(), "", false,
                        progress.totalSeconds ?: -1, progress.listenedSeconds ?: -1, null
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Only non-default values are written, because restoreAppData already reset the keys to
        // John and 1. The keys are global, so with several churches the last non-default one wins.
        // For example, church A with Mark 3 followed by church B with John 1 leaves Mark 3.
        if (data.bible != null) {
            var book: String
            var bible1 = data.bible!!
            book = bible1.book ?: "John"
            if ("John" != book) {
                editor.putString("com.vallenor.library.fragment.bible.BibleFragment.XTRA_BOOK_ID", book)
            }
            var chapter: Int
            bible1 = data.bible!!
            chapter = bible1.chapter ?: 1
            if (1 != chapter) {
                editor.putInt("com.vallenor.library.fragment.bible.BibleFragment.XTRA_CHAPTER_ID", chapter)
            }
        }

        if (data.sermonNotes != null) {
            NotesArea.restoreEmail(editor, churchId, data.sermonNotes!!.email)
        }

        // lastPlayedSermon identifies the single progress entry that should be marked as just
        // listened.
        if (data.sermonSeries != null) {
            val lastPlayedSermon = data.sermonSeries!!.lastPlayedSermon
            val nowPlayingSermonId = lastPlayedSermon?.mediaId
            val nowPlayingAppfeedId = lastPlayedSermon?.appfeedId
            val nowPlayingSeriesId = lastPlayedSermon?.seriesId

            if (data.sermonSeries!!.progress != null) {
                for (progress in data.sermonSeries!!.progress!!) {
                    try {
                        // lastListen is set to the current time only when mediaId, appfeedId and
                        // seriesId all match lastPlayedSermon, and is null otherwise.
                        val lastListen =
                            if (nowPlayingSermonId != null && nowPlayingSermonId == progress.mediaId && nowPlayingAppfeedId == progress.appfeedId && nowPlayingSeriesId == progress.seriesId) Date() else null
                        // Rebuilds the series area path from the two ids; appfeedId 12 and
                        // seriesId 34 give "appfeed/serieslist/series/12/34".
                        val format = String.format(
                            "appfeed/serieslist/series/%1\$s/%2\$s",
                            progress.appfeedId,
                            progress.seriesId
                        )
                        downloadManager.restoreDownloadStatus(
                            null, progress.mediaUrl ?: "FAKE_URL", churchId, format,
                            progress.mediaId.toString(), "", false,
                            progress.totalSeconds ?: -1, progress.listenedSeconds ?: -1, lastListen
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        if (data.liveStream != null) {
            // A null username is restored as an empty string.
            LiveStreamVideoArea.restoreUsername(
                editor, churchId,
                data.liveStream!!.username ?: ""
            )
        }
        return true
    }

    /**
     * Registers a new account. It returns Right(true) only when the response has its success flag,
     * non-null data and status "success". Any other response gives an account-creation Left with
     * the server message, and any exception gives a connection-error Left.
     */
    suspend fun createAccount(
        email: String,
        password: String,
        firstname: String,
        lastname: String,
        pin: String
    ): Either<ErrorResult, Boolean> {
        try {
            val let = DATA_SERVICE.createAccount(firstname, lastname, email, password, pin)
            StringBuilder().append("createAccount() res: ")
                .append(let)
            if (let.success && let.data != null) {
                if (SUCCESS == let.data?.status) {
                    return Either.Right(true)
                }
            }
            return Either.Left(
                ErrorResult("Account creation error", let.message)
            )
        } catch (ie: Exception) {
            ie.printStackTrace()
            return Either.Left(ErrorResult("Connection Error", ie.localizedMessage))
        }
    }

    /**
     * Fetches the stored snapshot without changing local state. Right holds the AppData, and Left
     * covers unidentified users, server errors, empty responses and exceptions.
     */
    suspend fun loadAppData(): Either<ErrorResult, AppData> {
        if (!THubManager.isIdentified()) {
            return Either.Left(ErrorResult("Authorization Error", "User is not identified."))
        }

        var res: UserDataResponse? = null
        try {
            try {
                res = DATA_SERVICE.getAppsData()
            } catch (cre: ClientRequestException) {
                val response = cre.response
                val httpStatusCode = response.status
                val responseTextBody = response.bodyAsText(Charsets.UTF_8)

                val status = httpStatusCode.value
                // A 4xx response is parsed as a normal UserDataResponse so its error reason
                // reaches the caller; a 401 is handled here. Any other status, such as 500, is
                // rethrown and ends in the connection-error branch.
                if (status / 100 == 4) { // Error is available on the body, lets parse errors and return parsed value
                    res = fromJSON(UserDataResponse.serializer(), responseTextBody)
                } else {
                    throw cre // Unexpected error, let normal catch handle it
                }
            }

            if (res != null) {
                // When a response has both appData and an error, appData wins.
                if (res.data?.appData != null) {
                    return Either.Right<AppData>(res.data!!.appData!!)
                }
                // If the error has no reason, the !! throws, and the outer catch reports it as a
                // connection error.
                if (res.error != null) {
                    return Either.Left(
                        ErrorResult(
                            res.error!!.reason!!,
                            res.error!!.message
                        )
                    )
                }
            }
            Log.e(TAG, "loadAppData() No response body from Apps Data endpoint!!")
            return Either.Left(
                ErrorResult(
                    "Indeterminate error",
                    "An unknown error has occurred."
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return Either.Left<ErrorResult>(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * Replaces local user state with the snapshot and, when an activity is given, opens the new
     * home church. It returns false before changing anything if no valid home church can be found.
     */
    fun restoreAppData(activity: Activity?, data: AppData): Boolean {
        val settingsUtils = app.settingsUtils

        val churchsToCleanup: MutableList<FavChurch> = ArrayList()

        var newHomeChurchId = data.homeChurchId
        var validHomeChurchFound = app.isValidHomeChurch(newHomeChurchId)
        if (!validHomeChurchFound) {
            Log.w(
                TAG, "restoreAppData() incoming new home church with id " + data.homeChurchId +
                        " is not a suitable one for this app. Trying to find a new one among favorites"
            )
        }

        // Only favorites valid for this app are kept. The first valid one replaces an invalid home
        // id; for example, home x invalid and favorites [a invalid, b, c] gives home b and
        // favorites [b, c].
        for (fav in data.favorites) {
            if (app.isValidHomeChurch(fav)) {
                churchsToCleanup.add(FavChurch(fav))
                if (!validHomeChurchFound) {
                    Log.w(
                        TAG,
                        "restoreAppData() found church with id $fav as a suitable new home"
                    )
                    newHomeChurchId = fav
                    validHomeChurchFound = true
                }
            }
        }

        if (!validHomeChurchFound) {
            Log.w(
                TAG, "restoreAppData() No suitable home church id "
                        + "found on the incoming user data."
            )
            return false
        }

        // remove all favorites and start fresh. All entities must be valid.
        app.setFavorite(churchsToCleanup)

        val editor = app.settings.edit()

        var value = data.globalNotificationsEnabled
        // A missing global flag is restored as enabled.
        settingsUtils.restorePushNotificationsEnabled(editor, value ?: true)

        // clean up current feeds before restoring the new backup
        settingsUtils.deleteAllGroupNotifications()

        settingsUtils.deleteAllMembersPushNotificationsStatus()

        val alertsNotificationUtils = app.alertsNotificationUtils
        alertsNotificationUtils.deleteAllReadAlerts()

        PrayerWallRepository.deletePrayerWallPostCommits()

        editor.putFloat(
            "com.vallenor.library.PodCastAudioPlayerActivity.XTRA_SPEED",
            PodCastAudioPlayerActivity.RATE.RATE_1x.playSpeed
        )

        val downloadManager = app.downloadManager
        downloadManager.deleteAll()

        editor.putString("com.vallenor.library.fragment.bible.BibleFragment.XTRA_BOOK_ID", "John")
        editor.putInt("com.vallenor.library.fragment.bible.BibleFragment.XTRA_CHAPTER_ID", 1)

        // Commits the resets. The same editor is reused by restoreChurchData, so the second apply
        // below is needed to commit those later writes.
        editor.apply()

        if (data.churches != null) {
            for (churchData in data.churches!!) {
                // The boolean result is ignored, so a church that is not valid is simply skipped.
                restoreChurchData(editor, churchData, churchsToCleanup)
            }
        }

        app.setFavorite(churchsToCleanup)
        val savedNoteDao = app.database.savedNoteDao()
        val updates: MutableList<SavedNote> = ArrayList()
        // Notes are always deleted, so a snapshot with null notes leaves no saved notes.
        savedNoteDao.deleteAll()
        if (data.notes != null) {
            for (notes in data.notes!!) {
                updates.add(SavedNote(notes.key, notes.notes))
            }
            savedNoteDao.insertAll(*updates.toTypedArray())
        }

        editor.apply()

        // The church cache is cleared after all church data has been restored.
        ChurchRepository.clearChurchCache()

        // The !! relies on a valid home id having been found above, since otherwise the method
        // already returned false.
        val newHome = createChurch(newHomeChurchId!!)

        // With a null activity the restore finishes without any navigation.
        if (activity != null) {
            LibAbstractActivity.goChurch(activity, newHome)
        }

        return true
    }

    /**
     * Uploads a snapshot built from current local state. buildAppData runs in the caller's
     * coroutine context before the request. Right(true) is returned only when the response echoes
     * appData back.
     */
    suspend fun saveAppData(): Either<ErrorResult, Boolean> {
        if (!THubManager.isIdentified()) {
            return Either.Left(ErrorResult("Authorization Error", "User is not identified."))
        }

        try {
            val let = DATA_SERVICE.updateAppsData(buildAppData())
            if (let != null) {
                if (let.data?.appData != null) {
                    return Either.Right<Boolean>(true)
                }
                if (let.error != null) {
                    return Either.Left(
                        ErrorResult(
                            let.error!!.reason,
                            let.error!!.message
                        )
                    )
                }
            }
            Log.e(TAG, "loadAppData() No response body from Apps Data endpoint!!")
            return Either.Left(
                ErrorResult(
                    "Indeterminate error",
                    "An unknown error has occurred."
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return Either.Left<ErrorResult>(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * Runs saveAppData in GlobalScope, so it is not tied to any screen's lifecycle, and exposes
     * the result as a Guava ListenableFuture for non-coroutine callers.
     */
    fun saveAppDataAsync(): ListenableFuture<Either<ErrorResult, Boolean>> {
        return GlobalScope.async { saveAppData() }.asListenableFuture()
    }

    /**
     * Stores the preferred service locally first, then uploads the whole snapshot on the IO
     * dispatcher in a fire-and-forget way; the upload result is ignored.
     */
    fun setPreferredService(churchId: String, service: Service) {
        ServicesArea.setPreferedService(churchId, service)
        GlobalScope.launch {
            withContext(Dispatchers.IO)
            { saveAppData() }
        }
    }
}
