/*
 * Loads one Bible chapter and publishes it together with a network status. Both selectChapter
 * overloads launch loadChapter in viewModelScope. loadChapter posts RUNNING first, then either
 * SUCCESS with the chapter or FAILED with a one-shot error.
 */
package com.vallenor.library.features.bible

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.vallenor.library.area.BibleArea
import com.vallenor.library.model.BibleBook
import com.vallenor.library.model.BibleChapter
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.NetworkResultLiveData
import com.vallenor.library.viewmodel.SingleLiveEvent
import arrow.core.Either
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads a Bible chapter and exposes it for observation once it is loaded.
 */
class BibleChapterViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val DEBUG = false
        private val TAG = BibleChapterViewModel::class.java.simpleName
    }

    /**
     * Starts at IDLE before any load.
     */
    val networkStatus = MutableLiveData<NetworkState.Status>(NetworkState.Status.IDLE)

    val error = SingleLiveEvent<ErrorResult>()

    private val _selectedChapter = MutableLiveData<BibleChapter>()
    val selectedChapter = NetworkResultLiveData(networkStatus, _selectedChapter)

    fun selectChapter(area: BibleArea, chapter: BibleChapter?) {
        // A null chapter launches nothing and leaves the status unchanged.
        if (chapter != null) {
            viewModelScope.launch {
                loadChapter(area, chapter.book, chapter)
            }
        }
    }

    fun selectChapter(area: BibleArea, reqBookId: String?, reqChapterId: Int) {
        var book: BibleBook? = null
        var chapter: BibleChapter? = null
        var chapterId = reqChapterId
        // A null book id defaults to "John" and a chapter of -1 defaults to 1, so (area, null, -1)
        // loads John chapter 1.
        val bookId = reqBookId ?: "John"
        if (chapterId == -1) {
            chapterId = 1
        }
        book = area.getEntryById(bookId)
        chapter = book?.getChapter(chapterId)
        // If the book or the chapter is not found, nothing is launched and no error is posted.
        if (book != null && chapter != null) {
            viewModelScope.launch {
                loadChapter(area, book, chapter)
            }
        }
    }

    private suspend fun loadChapter(area: BibleArea, book: BibleBook, chapter: BibleChapter) {
        networkStatus.postValue(NetworkState.Status.RUNNING)
        // A chapter that is already loaded is posted straight away without switching to the IO
        // dispatcher.
        if (!chapter.isLoaded) {
            withContext(Dispatchers.IO) {
                when (val loadedChapter = area.loadChapter(chapter)) {
                    is Either.Left -> postError(loadedChapter.value)
                    is Either.Right -> {
                        // The chapter object itself is posted, not the Right value.
                        _selectedChapter.postValue(chapter)
                        networkStatus.postValue(NetworkState.Status.SUCCESS)
                    }
                }
            }
        } else {
            _selectedChapter.postValue(chapter)
            networkStatus.postValue(NetworkState.Status.SUCCESS)
        }
    }

    internal fun postError(err : ErrorResult) {
        // The status turns to FAILED before the single error event is posted.
        networkStatus.postValue(NetworkState.Status.FAILED)
        error.postValue(err)
    }
}
