/*
 * Chat version of ExoPlayerFragment that uses a chat layout and streams media over HTTP with a
 * bearer token. It also adds close, download and emoji-reaction controls to the inherited view.
 * buildDataSourceFactory wraps an authenticated HTTP source in a read-only cache data source
 * backed by the download cache. onCreateView reads the fragment arguments, set through
 * newInstance, to get the download URL and the message emojis.
 */
package com.vallenor.library.features.common.chats.media

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.common.chats.ChatDownloadUtil
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.media.ExoPlayerFragment
import com.vallenor.library.media.exoplayer.DemoUtil
import com.google.android.material.button.MaterialButton

@UnstableApi
class ChatExoPlayerFragment : ExoPlayerFragment() {
  companion object {
    /**
     * args must contain the ExoPlayerFragment.VIDEO_URL string, because the download button reads
     * it with !!.
     */
    fun newInstance(args: Bundle): ChatExoPlayerFragment {
      val instance = ChatExoPlayerFragment()
      instance.arguments = args
      return instance
    }
  }

  override val layoutId: Int
    get() = R.layout.chat_mediaplayer_exoplayer

  override fun buildDataSourceFactory(): DataSource.Factory {
    val context = LibApplication.getInstance()

    // Connect and read timeouts are both 16000 ms, and redirects that switch protocol, such as
    // http to https, are followed. The bearer token is read once, when the factory is built.
    val dataSourceAdapter = DefaultHttpDataSource.Factory()

      .setUserAgent("Cl.Android")
      .setReadTimeoutMs(16000)
      .setConnectTimeoutMs(16000)
      .setAllowCrossProtocolRedirects(true)
      .setDefaultRequestProperties(
        mapOf(
          "Authorization" to THubManager.getBearerToken()
        )
      )

    // DefaultDataSource serves non-HTTP URIs itself and sends http(s) URIs to the configured HTTP
    // factory.
    val upstreamFactory = DefaultDataSource.Factory(context, dataSourceAdapter)
    // Wraps the upstream factory with the download cache obtained from this fragment's context.
    return DemoUtil.buildReadOnlyCacheDataSource(
      upstreamFactory, DemoUtil.getDownloadCache(this.context)
    )
  }


  @SuppressLint("ClickableViewAccessibility")
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    val b = requireArguments()

    // The base view is asserted non-null. Its layout must contain closeButton, downloadButton and
    // emoji_container, because the lookups below have no null checks.
    val fragmentView = super.onCreateView(inflater, container, savedInstanceState)!!

    val closeButton = fragmentView.findViewById<MaterialButton>(R.id.closeButton)
    closeButton.setOnClickListener { activity?.finish() }

    val downloadButton = fragmentView.findViewById<MaterialButton>(R.id.downloadButton)
    downloadButton.setOnClickListener {
      val libActvity = requireActivity() as LibAbstractActivity<*>
      // The URL is read when the button is clicked, from the arguments captured above.
      val downloadUrl = b.getString("ExoPlayerFragment.VIDEO_URL")!!
      ChatDownloadUtil.downloadFile(libActvity, downloadUrl)
    }

    val emoji_container = fragmentView.findViewById<LinearLayout>(R.id.emoji_container)

    ChatVideoPlayerActivity.showMessageEmojis(requireActivity(), emoji_container, b)

    return fragmentView
  }

}
