package com.vallenor.library.viewmodel

import androidx.lifecycle.AndroidViewModel

import com.vallenor.library.LibApplication

/**
 * Application-wide holder of the podcast playback state, created once by LibApplication. No class
 * reads or writes a member of it yet, so it holds no state of its own.
 */
class PlayingPodcastViewModel(application: LibApplication) : AndroidViewModel(application)
