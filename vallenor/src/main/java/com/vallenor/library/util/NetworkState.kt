package com.vallenor.library.util

/** The state of a network load, as the view models report it. */
class NetworkState {
    /**
     * The enclosing class holds no fields, so only Status carries meaning.
     */
    enum class Status { IDLE, RUNNING, SUCCESS, FAILED, NO_CONNECTION }
}
