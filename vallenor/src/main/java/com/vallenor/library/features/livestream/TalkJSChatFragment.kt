package com.vallenor.library.features.livestream

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.repository.HttpClientFactory

/**
 * The legacy live-stream chat for streams without an apps chat: the TalkJS conversation of the
 * stream ([com.vallenor.library.model.LiveStream.talkJsChatId]) in a web view. Its arguments are
 * the live stream page's own (the area).
 */
class TalkJSChatFragment : AbstractFragment<LiveStreamVideoArea, LibAbstractActivity<*>>() {

    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val web = WebView(inflater.context)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        webView = web
        return web
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // With no live stream or no TalkJS id, the web view keeps whatever it shows.
        val chatId = area?.liveStream?.talkJsChatId ?: return
        // Encoding keeps the id as one path segment, e.g. "a/b" becomes "a%2Fb".
        val url = HttpClientFactory.serverUrl(TALKJS_CHAT_URL + Uri.encode(chatId))
        // Reloads only for a different URL, so repeated church changes do not restart the open
        // conversation. With no view, nothing is loaded.
        webView?.let { web -> if (web.url != url) web.loadUrl(url) }
    }

    override fun onDestroyView() {
        // Once cleared, later church changes find no view and skip the load.
        webView = null
        super.onDestroyView()
    }

    companion object {
        /** The page of a TalkJS conversation, by its id. */
        const val TALKJS_CHAT_URL = "https://talkjs.com/chat/"

        fun newInstance(args: Bundle): TalkJSChatFragment {
            val fragment = TalkJSChatFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
