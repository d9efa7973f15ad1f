package com.vallenor.library.features.livestream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment

/**
 * The legacy live-stream chat (TalkJS, in a web view) for streams without an apps chat.
 * Only its frame is here: the web view is shown empty.
 */
class TalkJSChatFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return WebView(inflater.context)
    }

    companion object {
        fun newInstance(args: Bundle): TalkJSChatFragment {
            val fragment = TalkJSChatFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
