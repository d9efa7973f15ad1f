package com.vallenor.library

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.model.Entry
import com.vallenor.library.repository.ChurchRepository
import com.vallenor.library.util.ThemeHelper

/**
 * Base of the activities of the application: resolves the church (and area) named by the intent,
 * and offers dialogs, toasts, URL opening and click-target handling.
 *
 * Subclasses call [initActivity] from their onCreate instead of super.onCreate.
 */
abstract class LibAbstractActivity<A : LibApplication> : AppCompatActivity() {

    /**
     * The application, typed as the subclass expects it. It is a field (not a property) so it does
     * not clash with the final Activity.getApplication().
     */
    @Suppress("UNCHECKED_CAST")
    @JvmField
    protected var application: A = LibApplication.getInstance() as A

    @JvmField
    protected var mActionBar: ActionBar? = null

    /**
     * Backing field; subclasses change it only through setChurch.
     */
    private var _church: Church? = null

    /**
     * The church this activity shows, null until it has been loaded.
     */
    val church: Church?
        get() = _church

    private var _area: AbstractArea? = null

    /**
     * The area this activity shows, if any.
     */
    open fun getArea(): AbstractArea? = _area

    private var _themeHelper: ThemeHelper? = null

    val themeHelper: ThemeHelper
        get() {
            // Created on first use and kept for the life of the activity.
            if (_themeHelper == null) {
                _themeHelper = ThemeHelper(this)
            }
            return _themeHelper!!
        }

    /**
     * Kept for the activity's life because the pending action must still be there when
     * onRequestPermissionsResult reaches this same instance.
     */
    val permissionsUtils: PermissionsUtils by lazy { PermissionsUtils(this) }

    /**
     * The root view of the content of this activity.
     */
    open val rootLayout: ViewGroup
        get() {
            val content = findViewById<ViewGroup>(android.R.id.content)
            // The first child of android.R.id.content is the inflated layout. When there is none,
            // or it is not a ViewGroup, the content frame itself is returned.
            return (content.getChildAt(0) as? ViewGroup) ?: content
        }

    /**
     * Stands in for super.onCreate. When [loadChurch] is true, the church named by the intent (or the
     * home church) is selected and observed: each value is passed to [setChurch], and the area named
     * by the intent, once found, to [setArea].
     */
    protected open fun initActivity(savedInstanceState: Bundle?, loadChurch: Boolean) {
        // super.onCreate has to run before anything else here, since subclasses skip calling it
        // themselves.
        super.onCreate(savedInstanceState)
        if (loadChurch) {
            val churchViewModel = ChurchRepository.churchViewModel
            // LiveData delivers values once the activity is started and again on every change,
            // each time passing through setChurch.
            churchViewModel.church.observe(this) { newChurch ->
                setChurch(newChurch)
                // A null church clears the church but leaves any area already set.
                if (newChurch != null) {
                    resolveAreaFromIntent(newChurch)
                }
            }
            churchViewModel.selectChurch(intent.extras)
        }
    }

    private fun resolveAreaFromIntent(church: Church) {
        val areaId = intent.getStringExtra(LibApplication.XTRA_AREA_ID)
        // The area is set at most once, so later church updates never replace it. A blank or
        // absent id means no area.
        if (areaId.isNullOrBlank() || _area != null) return
        val area = church.getAreaById(areaId)
        if (area != null) {
            setArea(area)
        } else {
            // An unknown id is only logged; the area stays null and the next church value tries
            // again.
            Log.w(TAG, "resolveAreaFromIntent() no area with id $areaId")
        }
    }

    open fun setChurch(church: Church?) {
        _church = church
    }

    open fun setArea(newArea: AbstractArea) {
        _area = newArea
    }

    /**
     * Tells whether the toolbar shows the up button.
     */
    open fun shouldDisplayHomeUp(): Boolean = false

    /**
     * Uses the layout's toolbar (id toolbar), if any, as the action bar and shows the up button
     * when [shouldDisplayHomeUp] asks for it.
     */
    fun setUpIndicator() {
        val toolbar = findViewById<View>(R.id.toolbar)
        // Without a Toolbar with id toolbar, the theme's action bar (if any) is used, and
        // mActionBar may stay null.
        if (toolbar is Toolbar) {
            setSupportActionBar(toolbar)
        }
        mActionBar = supportActionBar
        mActionBar?.let {
            val showHomeUp = shouldDisplayHomeUp()
            it.setDisplayHomeAsUpEnabled(showHomeUp)
            it.setHomeButtonEnabled(showHomeUp)
        }
    }

    /**
     * Hides (true) or shows (false) the system bars.
     */
    fun setImmersiveMode(immersive: Boolean) {
        // While immersive, the content draws behind the system bars; a swipe shows them only
        // temporarily.
        WindowCompat.setDecorFitsSystemWindows(window, !immersive)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        if (immersive) {
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Shows the dialog built by [builder] unless the activity is finishing; the dialog is returned
     * in both cases.
     */
    fun showDialog(builder: MaterialAlertDialogBuilder): AlertDialog {
        val dialog = builder.create()
        // Showing on a finishing or destroyed activity can throw BadTokenException. The caller
        // still gets the dialog object either way.
        if (!isFinishing && !isDestroyed) {
            dialog.show()
        }
        return dialog
    }

    /**
     * Lets the dialog use the full height of the window.
     */
    fun maximizeDialogHeight(dialog: Dialog) {
        val window = dialog.window ?: return
        val params = WindowManager.LayoutParams()
        // Copying the current attributes keeps gravity, flags and animations; only the size
        // changes, and assigning attributes applies it.
        params.copyFrom(window.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = params
    }

    fun showNoConnectivityDialog() {
        showDialog(
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.dialog_no_connectivity_title)
                .setMessage(R.string.dialog_no_connectivity_message)
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
        )
    }

    fun showErrorSnackbar(view: View, title: String, message: String?) {
        // Title and message are read as HTML, so markup in them is interpreted. For example
        // "Error" and "Timeout" become "<b>Error</b><br/>Timeout".
        val text = if (message.isNullOrBlank()) title else "<b>$title</b><br/>$message"
        Snackbar.make(view, HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY), Snackbar.LENGTH_LONG).show()
    }

    fun infoToast(@StringRes message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun infoToast(message: String?) {
        // A null message shows an empty toast rather than failing.
        Toast.makeText(this, message ?: "", Toast.LENGTH_SHORT).show()
    }

    fun warningToast(@StringRes message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun warningToast(message: String?) {
        Toast.makeText(this, message ?: "", Toast.LENGTH_LONG).show()
    }

    /**
     * Opens the home church and closes this activity.
     */
    protected open fun openHomeChurch() {
        val intent = Intent(this, ChurchActivity::class.java)
        intent.putExtra(LibApplication.XTRA_CHURCH_ID, application.getHomeChurchId())
        // With CLEAR_TOP and SINGLE_TOP, an existing ChurchActivity in the task is reused and the
        // activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        // Finishing also covers the case where no ChurchActivity was below this one for CLEAR_TOP
        // to close it.
        finish()
    }

    /**
     * Opens a URL: in an external browser when [useExternalBrowser] is set, otherwise inside the app
     * through [openUrlInApp]. [source] is the id of the area the link comes from.
     */
    @JvmOverloads
    fun goUrl(
        url: String?,
        source: String?,
        sourceSection: AbstractArea?,
        title: String? = null,
        useExternalBrowser: Boolean = false,
        extras: Bundle? = null,
        loginRequired: Boolean = false
    ) {
        if (url.isNullOrBlank()) {
            Log.w(TAG, "goUrl() empty url from $source")
            return
        }
        if (DEBUG) Log.d(TAG, "goUrl() $url source: $source section: ${sourceSection?.id} title: $title login: $loginRequired")
        // Sign-in is checked only for loginRequired URLs with nobody identified; the URL is
        // dropped only when onLoginRequired returns true.
        if (loginRequired && !THubManager.isIdentified && onLoginRequired(source, extras)) {
            return
        }
        if (useExternalBrowser) {
            openExternalUrl(url)
        } else {
            openUrlInApp(url, source, sourceSection, title, extras)
        }
    }

    /**
     * Called by [goUrl] when the URL needs a signed-in user and nobody is signed in.
     *
     * @return true when the sign-in was started instead of opening the URL; false opens it anyway
     */
    protected open fun onLoginRequired(source: String?, extras: Bundle?): Boolean = false

    /**
     * Opens a URL in an external application, waiting for its result with [requestCode].
     */
    fun goUrl(url: String?, requestCode: Int) {
        if (url.isNullOrBlank()) return
        // When no app can open the URL it is only logged, and no result comes back for
        // requestCode.
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "goUrl() no activity for $url", e)
        }
    }

    /**
     * Opens a URL inside the app; by default in a custom tab.
     */
    protected open fun openUrlInApp(url: String, source: String?, sourceSection: AbstractArea?, title: String?, extras: Bundle?) {
        try {
            CustomTabs().openUri(this, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            openExternalUrl(url)
        }
    }

    protected fun openExternalUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "openExternalUrl() no activity for $url", e)
        }
    }

    /**
     * Acts on a click target. This base opens web URLs itself and hands areas and area items to
     * ChurchActivity (people groups to PeopleGroupDetailsActivity); ChurchActivity handles all
     * kinds.
     */
    open fun handleClick(target: ClickTarget?) {
        handleClick(target, null)
    }

    open fun handleClick(target: ClickTarget?, extras: Bundle?) {
        if (target == null) return
        when (target.gotoItemType) {
            ClickTarget.GOTOITEMTYPE.WebUrl ->
                goUrl(target.gotoUrl, target.areaId, null, target.title, target.isUseExternalBrowser, extras)
            ClickTarget.GOTOITEMTYPE.Area, ClickTarget.GOTOITEMTYPE.AreaItem -> {
                val isItem = target.gotoItemType == ClickTarget.GOTOITEMTYPE.AreaItem
                val args = Bundle()
                (target as? Entry)?.arguments?.let { args.putAll(it) }
                church?.let { args.putString(LibApplication.XTRA_CHURCH_ID, it.id) }
                target.areaId?.let { args.putString(LibApplication.XTRA_AREA_ID, it) }
                // Only AreaItem targets carry an entry id.
                if (isItem) target.gotoItemId?.let { args.putString(LibApplication.XTRA_ENTRY_ID, it) }
                extras?.let { args.putAll(it) }
                // People-group items open the details activity stacked on this one. Everything
                // else reuses a ChurchActivity through the clear-top flags.
                val intent = if (isItem && target.areaType == PEOPLE_GROUPS_AREA_TYPE) {
                    Intent(this, PeopleGroupDetailsActivity::class.java)
                } else {
                    Intent(this, ChurchActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                startActivity(intent.putExtras(args))
            }
            else -> Log.w(TAG, "handleClick() ${target.gotoItemType} is not handled by ${javaClass.simpleName}")
        }
    }

    /**
     * Runs actions that need a runtime permission once it has been granted.
     */
    class PermissionsUtils(private val activity: LibAbstractActivity<*>) {

        private var pendingWriteStorageAction: Runnable? = null

        /**
         * Runs [action] now when writing to shared storage needs no permission (API 29+) or it is
         * granted; otherwise asks for it and runs [action] when granted.
         */
        fun checkWriteStoragePermission(action: Runnable) {
            // The action runs synchronously on the calling thread when no request is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                action.run()
            } else {
                // Only one action is held, so a second request before the result replaces the
                // first.
                pendingWriteStorageAction = action
                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_WRITE_STORAGE
                )
            }
        }

        fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
            if (requestCode == REQUEST_WRITE_STORAGE) {
                val action = pendingWriteStorageAction
                // Cleared before checking, so a denied or cancelled request (empty grantResults)
                // drops the action and it never runs twice.
                pendingWriteStorageAction = null
                if (action != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    action.run()
                }
            }
        }

        companion object {
            const val REQUEST_WRITE_STORAGE = 0x5752
        }
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The superclass keeps its own dispatch of the result; the pending storage action runs
        // after it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionsUtils.onRequestPermissionsResult(requestCode, grantResults)
    }

    companion object {
        private val TAG = LibAbstractActivity::class.java.simpleName
        /**
         * Guards the debug log so its message is built only when set to true.
         */
        private const val DEBUG = false
        private const val PEOPLE_GROUPS_AREA_TYPE = "peoplegroups"

        /**
         * Opens [church] in ChurchActivity, on top of the existing task (used after the user's app data
         * changed the home church).
         */
        fun goChurch(activity: android.app.Activity, church: Church) {
            val intent = Intent(activity, ChurchActivity::class.java)
            intent.putExtra(LibApplication.XTRA_CHURCH_ID, church.id)
            // Same flags as openHomeChurch, but the calling activity is not finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    }
}
