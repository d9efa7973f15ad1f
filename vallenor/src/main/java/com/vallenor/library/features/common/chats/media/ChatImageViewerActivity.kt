/*
 * Full-screen viewer for a chat image message. showImage puts the URL and source of the message's
 * first media item, plus the message text, into an Intent. onCreate loads that URL with Glide into
 * a zoomable PhotoView. A giphy source loads as an animated GIF and shows the Giphy logo. Any
 * other source first loads without headers and, if that fails, retries through a second request
 * that carries the bearer token. The download button and the emoji reactions are set up from the
 * same extras.
 */
package com.vallenor.library.features.common.chats.media

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.vallenor.library.ImageViewerActivity
import com.vallenor.library.R
import com.vallenor.library.features.common.chats.ChatDownloadUtil
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.ChatMessage
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.button.MaterialButton

class ChatImageViewerActivity : ImageViewerActivity() {
  private var downloadButton: MaterialButton? = null

  @SuppressLint("MissingSuperCall")
  override fun onCreate(savedInstanceState: Bundle?) {
    // Uses the base initialization in place of super.onCreate, which is why the missing-super-call
    // lint check is suppressed.
    super.initActivity(savedInstanceState, true)

    setContentView(R.layout.activity_chat_image_viewer)

    setUpIndicator()

    val photoView = findViewById<PhotoView>(R.id.image)
    photoView.setOnPhotoTapListener(mOnPhotoTapListener)
    photoView.setOnOutsidePhotoTapListener(mOnOutsidePhotoTapListener)

    val title = intent.getStringExtra("com.vallenor.library.ImageViewerActivity.XTRA_IMAGE_TITLE")
    setTitle(title)

    // The !! throws when the extra is absent. showImage stores null here when the message's media
    // list is null or its first item has no url.
    val imageUrl = intent.getStringExtra("com.vallenor.library.ImageViewerActivity.XTRA_IMAGE_URL")!!
    // The literal is compared first, so a missing source extra is treated as a non-giphy image.
    if ("giphy" == intent.getStringExtra(XTRA_CHAT_IMAGE_SOURCE)) {
      findViewById<View>(R.id.giphyLogo).visibility = View.VISIBLE
      Glide.with(this).asGif().load(imageUrl)
        .placeholder(ColorDrawable(Color.GRAY))
        .transition(withCrossFade(250))
        .error(ColorDrawable(Color.GRAY)).into(photoView)

    } else {
      findViewById<View>(R.id.giphyLogo).visibility = View.GONE
      // Fallback request that retries the image with the authorization header
      val errorBuilder = Glide
        .with(this)
        .load(
          GlideUrl(
            imageUrl, LazyHeaders.Builder()
              .addHeader("Authorization", THubManager.getBearerToken()).build()
          )
        )
        .placeholder(ColorDrawable(Color.GRAY))
        .transition(withCrossFade(250))
        .error(ColorDrawable(Color.GRAY))
      // The image is loaded without headers first. Its error request is the header-carrying
      // builder above, so the Authorization header is sent only after the plain load fails.
      Glide.with(this).load(imageUrl)
        .placeholder(ColorDrawable(Color.GRAY))
        .transition(withCrossFade(250))
        .error(errorBuilder).into(photoView)

    }

    downloadButton = findViewById(R.id.downloadButton)
    // The null check lets a layout without a downloadButton still open.
    if (null != downloadButton) {
      downloadButton!!.setOnClickListener {
        ChatDownloadUtil.downloadFile(
          this@ChatImageViewerActivity,
          imageUrl
        )
      }
    }
    val emoji_container = findViewById<LinearLayout>(R.id.emoji_container)

    // The extras are non-null when the activity is started through showImage, because it always
    // puts extras on the Intent.
    ChatVideoPlayerActivity.showMessageEmojis(this, emoji_container, intent.extras!!)
  }

  companion object {
    private val TAG: String = ChatImageViewerActivity::class.java.simpleName
    private const val DEBUG = false

    const val XTRA_CHAT_IMAGE_SOURCE = "ChatImageViewerActivity.XTRA_CHAT_IMAGE_SOURCE"

    /**
     * first() throws on an empty media list, while a null list makes both the URL and source
     * extras null.
     */
    fun showImage(activity: Activity, message: ChatMessage) {
      val intent = Intent(activity, ChatImageViewerActivity::class.java)
      ChatVideoPlayerActivity.putMessageExtra(intent, message)
      intent.putExtra(
        "com.vallenor.library.ImageViewerActivity.XTRA_IMAGE_URL",
        message.media?.first()?.url
      )
      intent.putExtra("com.vallenor.library.ImageViewerActivity.XTRA_IMAGE_TITLE", message.text)
      intent.putExtra(XTRA_CHAT_IMAGE_SOURCE, message.media?.first()?.source)
      activity.startActivity(intent)
    }
  }
}
