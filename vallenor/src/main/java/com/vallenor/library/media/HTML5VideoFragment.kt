/*
 * Plays a video in an embedded web player inside a fragment. newInstance stores the URL, preview
 * flag and start time in the arguments. onCreateView reads them back, sets up a
 * VideoEnabledWebView with a fullscreen-capable chrome client, and calls loadInitialContent to
 * load the player URL built by Media.getHTML5PlayerUrl. In preview mode a click-intercepting view
 * covers the player and a tap opens VideoPlayerActivity; otherwise the interceptor is hidden and
 * autoplay is requested. onPause and onResume forward to the web view, and onDestroyView destroys
 * it and nulls the reference.
 */
package com.vallenor.library.media

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.vallenor.library.R
import com.vallenor.library.VideoPlayerActivity
import com.vallenor.library.view.VideoEnabledWebChromeClient
import com.vallenor.library.view.VideoEnabledWebView

class HTML5VideoFragment : Fragment(), View.OnClickListener {

    companion object {

        private val DEBUG = true
        internal val TAG = HTML5VideoFragment::class.java.simpleName
        const val VIDEO_URL = "HTML5VideoFragment.VIDEO_URL"
        const val TITLE = "HTML5VideoFragment.TITLE"
        const val IS_PREVIEW = "HTML5VideoFragment.IS_PREVIEW"
        const val START_TIME = "HTML5VideoFragment.START_TIME"

        /**
         * Keeps preview off and forwards to the three-argument factory.
         */
        fun newInstance(url: String, startTime: Int): HTML5VideoFragment {
            return newInstance(url, startTime, false)
        }

        /**
         * Values go into the arguments Bundle, so they survive fragment recreation; onCreateView
         * and loadInitialContent read them from there.
         */
        fun newInstance(url: String, starttime: Int = 0, isPreview: Boolean = false): HTML5VideoFragment {
            if (DEBUG) Log.d(TAG, "getInstance() url: " + url)
            val fragment = HTML5VideoFragment()
            val args = Bundle()
            args.putString(VIDEO_URL, url)
            args.putBoolean(IS_PREVIEW, isPreview)
            args.putInt(START_TIME, starttime)
            fragment.arguments = args
            return fragment
        }

        /**
         * A start time of 0 means loadInitialContent adds no t= fragment.
         */
        fun newInstance(url: String, isPreview: Boolean): HTML5VideoFragment {
            return newInstance(url, 0, isPreview)
        }

    }

    /**
     * Filled from the arguments in onCreateView; stays null until then.
     */
    private var sourceUrl: String? = null
    private var isPreview = false
    /**
     * Null before onCreateView and after onDestroyView; onPause and onResume check it for that
     * reason.
     */
    private var mWebView: VideoEnabledWebView? = null

    /**
     * Requires onCreateView to have set mWebView, or the non-null assertion below throws. The
     * start time is read from the arguments, not from a field.
     */
    fun loadInitialContent() {
        val url = sourceUrl

        if (DEBUG) Log.d(TAG, "loadInitialContent() sourceUrl: " + url)

        val start = requireArguments().getInt(START_TIME)

        // If no player URL is returned, nothing is loaded and the web view stays empty.
        var videoUrl = Media.getHTML5PlayerUrl(sourceUrl)

        if (DEBUG) Log.d(TAG, String.format("loadInitialContent() sourceUrl: %s, videoUrl:%s, isPreview: %s", sourceUrl, videoUrl, isPreview))

        if (videoUrl != null) {

            // The URL is rebuilt only when something must be added. For example, a preview with
            // start 0 loads the player URL unchanged.
            if (!isPreview || start > 0) {
                // append Query Params

                val videoUri = Uri.parse(videoUrl)
                val builder = videoUri.buildUpon()

                // Only logs the existing parameters; buildUpon already keeps them in the builder.
                val queryParams = videoUri.queryParameterNames
                for (param in queryParams) {
                    val value = videoUri.getQueryParameter(param)
                    if (DEBUG) Log.d(TAG, "loadInitialContent() query param: $param, value: $value")
                }

                if (!isPreview) {
                    builder.appendQueryParameter("autoplay", "1")
                    if (DEBUG) Log.d(TAG, "loadInitialContent() isPreview: " + isPreview)
                }

                if (start > 0) {
                    // Sets the URL fragment, replacing any existing one. For example, player?id=5
                    // outside preview with start 90 becomes player?id=5&autoplay=1#t=90.
                    builder.encodedFragment("t=" + start)
                    if (DEBUG)
                        Log.d(TAG, "loadInitialContent() Start time: " + start + ", final url: " + videoUrl)
                }

                videoUrl = builder.build().toString()

            }

            if (DEBUG) Log.d(TAG, "loadInitialContent() final url: " + videoUrl)

            mWebView!!
                    .loadUrl(videoUrl)

        }
    }

    /**
     * Wired only in preview mode. It passes the original source URL, not the derived player URL,
     * to the full player.
     */
    override fun onClick(view: View) {
        val url = sourceUrl
        if (DEBUG) Log.d(TAG, String.format("onClick() sourceUrl: %s, isPreview: %s", url, isPreview))
        val intent = Intent(activity, VideoPlayerActivity::class.java)
        intent.putExtra("com.vallenor.library.VideoPlayerActivity.XTRA_VIDEO_URL", sourceUrl)
        requireActivity().startActivity(intent)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.mediaplayer_html5, container, false)

        // Throws if the fragment was not created through newInstance, since no arguments exist
        // then.
        val bundle = arguments!!

        sourceUrl = bundle.getString(VIDEO_URL)
        isPreview = bundle.getBoolean(IS_PREVIEW, false)

        val clickInterceptor = view.findViewById<View>(R.id.clickInterceptor)
        // In preview the overlay takes every tap and opens the full player. Otherwise it is
        // removed from layout so touches reach the web view.
        if (isPreview) {
            clickInterceptor.setOnClickListener(this)
        } else {
            clickInterceptor.setOnClickListener(null)
            clickInterceptor.visibility = View.GONE
        }

        val nonVideoLayout = view.findViewById<ViewGroup>(R.id.nonVideoLayout)
        // The cast throws if the layout's webView element is not a VideoEnabledWebView.
        mWebView = nonVideoLayout.findViewById<View>(R.id.webView) as VideoEnabledWebView
        val videoLayout = view.findViewById<ViewGroup>(R.id.videoLayout)
        // Inflated without a parent; the chrome client below decides where it is shown.
        val loadingView = inflater.inflate(R.layout.mediaplayer_video_loading_progress, null)

        val webSettings = mWebView!!.settings
        webSettings.domStorageEnabled = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        if (!isPreview) {
            // Only non-preview playback may start without a user gesture, which lets the
            // autoplay=1 parameter take effect.
            webSettings.mediaPlaybackRequiresUserGesture = false
        }

        // Remote debugging of the page only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled(0 != requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)

        // Initialize the VideoEnabledWebChromeClient and set event handlers
        val webChromeClient = object : VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, mWebView)
        {
        }
        // The fullscreen callback only logs; layout switching is left to the chrome client.
        webChromeClient.setOnToggledFullscreen { fullscreen ->
            if (DEBUG) {
                Log.d(TAG, "ToggledFullscreenCallback.toggledFullscreen($fullscreen)")
            }
        }

        mWebView!!.webChromeClient = webChromeClient

        mWebView!!.webViewClient = object : WebViewClient() {
            // Returns whatever the base WebViewClient returns for the possibly rewritten URL.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // Facebook videos are redirected to their embeddable player URL
                var finalURL: String? = url
                if (Media.isFacebookVideo(url)) {
                    finalURL = Media.getFacebookPlayerUrl(url)
                    if (DEBUG) Log.d(TAG, String.format("WebViewClient.shouldOverrideUrlLoading() url: %s, fb url: %s", url, finalURL))
                }
                return super.shouldOverrideUrlLoading(view, finalURL)
            }
        }

        // Runs last, so settings and both clients are in place before the first load.
        loadInitialContent()

        return view
    }

    /**
     * Stops loading and detaches the chrome client, then loads a blank page to halt any playing
     * media. It then detaches the view from its parent before destroy and nulls the field so later
     * lifecycle calls skip it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mWebView != null) {
            mWebView!!.visibility = View.GONE
            mWebView!!.stopLoading()
            mWebView!!.webChromeClient = null
            mWebView!!.loadUrl("about:blank")
            mWebView!!.clearHistory()
            (mWebView!!.parent as ViewGroup).removeView(mWebView)
            mWebView!!.destroy()
            mWebView = null
        }
    }

    /**
     * Pauses the web view before the base call; onResume mirrors this by resuming it after the
     * base call.
     */
    override fun onPause() {
        if (DEBUG) Log.d(TAG, "onPause() mWebView? " + (mWebView != null))
        if (mWebView != null) {
            mWebView!!.onPause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (DEBUG) Log.d(TAG, "onResume() mWebView? " + (mWebView != null))
        super.onResume()
        if (mWebView != null) {
            mWebView!!.onResume()
        }
    }

}
