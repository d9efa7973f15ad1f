/*
 * Hosts a WebView with JavaScript and DOM storage on, passes its navigation and page events to
 * overridable methods of this fragment, and shows loading progress in a bar. The page comes from
 * url; loadPage runs from onCreateView when loadFromChurch is false and from bindChurch for each
 * non-null church, and loadedUrl keeps a repeat call for the same address from reloading.
 * Subclasses can change the layout, the url, when it loads, how links are handled and which
 * JavaScript interfaces are added. Back walks the page history before the fragment's own back
 * handling.
 */
package com.vallenor.library.features

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church

/**
 * Shows a web page inside the app. The page is the [url] (by default the ARG_URL argument); it is
 * loaded when the view is made, or, when [loadFromChurch] is true, once the church is known.
 */
open class WebBrowserFragment<A : AbstractArea> : AbstractFragment<A, ChurchActivity>() {

    /**
     * Null outside the view's life; every use goes through ?., so late callbacks do nothing.
     */
    private var webView: WebView? = null
    private var progress: ProgressBar? = null
    /**
     * The url last handed to the WebView; reset in onCreateView because a new WebView has loaded
     * nothing yet.
     */
    private var loadedUrl: String? = null

    protected open val layoutId: Int
        get() = R.layout.fragment_pageview

    /**
     * ARG_URL is read first, then XTRA_URL; null when there are no arguments or neither key is
     * set.
     */
    open val url: String?
        get() = arguments?.getString(ARG_URL) ?: arguments?.getString(XTRA_URL)

    /** True: the page waits for the church before it loads. */
    open val loadFromChurch: Boolean = true

    /**
     * True when the argument is absent or the fragment has no arguments.
     */
    private val setPageTitle: Boolean
        get() = arguments?.getBoolean(SET_PAGE_TITLE, true) ?: true

    fun getWebView(): WebView? = webView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId, container, false)
        progress = view.findViewById(R.id.progress)
        // A layout without R.id.webView leaves webView null, and loadPage then loads nothing.
        webView = view.findViewById<WebView>(R.id.webView)?.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // The string form and the WebResourceRequest form of shouldOverrideUrlLoading both
            // lead to the fragment's one string version, so subclasses override a single method.
            webViewClient = object : WebViewClient() {
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                    this@WebBrowserFragment.shouldOverrideUrlLoading(view, url)

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
                    this@WebBrowserFragment.shouldOverrideUrlLoading(view, request?.url?.toString())

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    this@WebBrowserFragment.onPageStarted(view, url)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    this@WebBrowserFragment.onPageFinished(view, url)
                }
            }
            webChromeClient = object : WebChromeClient() {
                // newProgress runs from 0 to 100 and is written straight into the bar.
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    this@WebBrowserFragment.progress?.progress = newProgress
                }
            }
        }
        // Runs after webView is set, so an override can reach it through getWebView().
        addJavaScriptInterfaces()
        // Cleared before any load so a recreated view loads the url again instead of taking it as
        // already shown.
        loadedUrl = null
        // Otherwise the first load waits for bindChurch.
        if (!loadFromChurch) {
            loadPage()
        }
        return view
    }

    override fun onDestroyView() {
        // The WebView is not reused once the view goes, so loading stops and it is destroyed
        // before the fields are nulled.
        webView?.apply {
            stopLoading()
            destroy()
        }
        webView = null
        progress = null
        super.onDestroyView()
    }

    override fun bindChurch(newChurch: Church?) {
        super.bindChurch(newChurch)
        // Also loads a page whose url needed the area, which the church change has just set.
        if (newChurch != null) {
            loadPage()
        }
    }

    /** Loads [url] unless it is already the page shown. */
    protected fun loadPage() {
        val pageUrl = url
        // Null or blank urls are skipped, and loadedUrl is set only when a web view exists, so a
        // call before the view is made does not block the later load; binding twice with the same
        // url loads it once.
        if (!pageUrl.isNullOrBlank() && pageUrl != loadedUrl) {
            webView?.let {
                loadedUrl = pageUrl
                it.loadUrl(pageUrl)
            }
        }
    }

    /** Hook to add JavaScript interfaces to the web view; called once the view is made. */
    open fun addJavaScriptInterfaces() {
    }

    /**
     * Pages on the web stay in the view; other schemes (mailto:, tel:, market:...) go to the app
     * that handles them.
     */
    open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Returning false lets the WebView load the url itself.
        if (url == null) return false
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        // A url with no scheme, such as a relative path, also stays in the view.
        if (scheme == null || scheme == "http" || scheme == "https" || scheme == "about" || scheme == "data" || scheme == "file") {
            return false
        }
        return try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    open fun onPageStarted(view: WebView, url: String) {
        progress?.visibility = View.VISIBLE
    }

    open fun onPageFinished(view: WebView, url: String) {
        progress?.visibility = View.GONE
        // The page title goes to the owner only when enabled, the fragment is live, the title is
        // not blank and there is no area, so an area's title is kept.
        if (setPageTitle && isLiveFragment) {
            view.title?.takeIf { it.isNotBlank() && getArea() == null }?.let { owner?.title = it }
        }
    }

    /**
     * The base title comes first; the page title is the fallback, null once the view is gone.
     */
    override fun getTitle(): String? = super.getTitle() ?: webView?.title

    override fun onBackPressed(): Boolean {
        webView?.let {
            // Back first goes back through the page history; only at the first page does the
            // fragment's own back handling run.
            if (it.canGoBack()) {
                it.goBack()
                return true
            }
        }
        return super.onBackPressed()
    }

    companion object {
        private const val DEBUG = false
        private val TAG = WebBrowserFragment::class.java.simpleName

        /**
         * Argument keys; url reads XTRA_URL when ARG_URL is missing.
         */
        const val ARG_URL = "com.vallenor.library.fragment.WebBrowserFragment.ARG_URL"
        const val SET_PAGE_TITLE = "com.vallenor.library.fragment.WebBrowserFragment.SET_PAGE_TITLE"
        const val XTRA_URL = "com.vallenor.library.WebBrowserActivity.XTRA_URL"

        @JvmStatic
        fun newInstance(url: String?, areaId: String?): WebBrowserFragment<*> {
            val fragment = WebBrowserFragment<AbstractArea>()
            fragment.arguments = Bundle().apply {
                putString(ARG_URL, url)
                if (areaId != null) putString("com.vallenor.XTRA_AREA_ID", areaId)
            }
            return fragment
        }
    }
}
