/*
 * Downloads a file from a server path into the public Downloads folder on a background thread,
 * with toasts for progress and outcome. downloadFile is the entry point: it checks for
 * write-storage permission and only then calls doDownloadFile. A shared downloading flag turns
 * away a second request while one is running. The flag is cleared half a second after the transfer
 * finishes or fails.
 */
package com.vallenor.library.features.common.chats

import android.os.Environment
import android.widget.Toast
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.R
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.repository.HttpClientFactory
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import java.util.TimerTask

object ChatDownloadUtil {

    /**
     * Set before the worker thread starts and cleared by a timer after it ends. While it is true,
     * a new request only gets the waiting toast.
     */
    private var downloading = false

    private fun doDownloadFile(activity: LibAbstractActivity<*>, url: String) {

        if (downloading) {
            showToast(activity, R.string.chat_download_waiting)
            return
        }

        downloading = true
        showToast(activity, R.string.chat_download_downloading)

        var conn: HttpURLConnection? = null
        Thread(Runnable {
            try {
                // The url argument is passed through serverUrl here, but the raw url is used later
                // to build the file name.
                val download = URL(HttpClientFactory.serverUrl(url))
                conn = download.openConnection() as HttpURLConnection

                conn?.requestMethod = "GET"

                var statusCode = conn?.responseCode

                // Retry once with the bearer token when the server asks for authorization
                if (statusCode == 401) {
                    conn?.disconnect()
                    conn = download.openConnection() as HttpURLConnection
                    conn?.requestMethod = "GET"
                    conn?.setRequestProperty("Authorization",
                        THubManager.getBearerToken())
                    statusCode = conn?.responseCode
                }

                // Any non-200 status, including a second 401 after the retry, ends in the
                // IOException handler and the error toast.
                if (statusCode != 200) {
                    throw IOException("HTTP Request did not return a 200 response.")
                }

                // Takes the text after the last slash, so 'files/a/report.pdf' gives 'report.pdf'.
                // A url without a slash keeps its whole text, because lastIndexOf returns -1.
                val fileName: String = url.substring(url.lastIndexOf("/") + 1, url.length)
                val destinationFile = File(
                    "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path}/$fileName"
                )
                val fo = DataOutputStream(FileOutputStream(destinationFile))

                fo.use {
                    conn?.inputStream?.copyTo(fo)
                }

                fo.flush()
                fo.close()

                // Toasts must be shown on the UI thread, so each result is posted back from the
                // worker.
                activity.runOnUiThread {
                    showToast(activity, R.string.chat_download_complete)
                }
            } catch (ce: FileNotFoundException) {
                ce.printStackTrace()
                activity.runOnUiThread {
                    showToast(activity, R.string.chat_download_error)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                activity.runOnUiThread {
                    showToast(activity, R.string.chat_download_error)
                }
            } finally {
                conn?.disconnect()
                // Allow a new download shortly after this one ends
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        downloading = false
                    }
                }, 500)
            }
        }).start()
    }

    private fun showToast(activity: LibAbstractActivity<*>, toastMessageID: Int) {
        Toast.makeText(activity.applicationContext, toastMessageID, Toast.LENGTH_LONG).show()
    }

    fun downloadFile(activity: LibAbstractActivity<*>, url: String) {
        activity.permissionsUtils.checkWriteStoragePermission {
            doDownloadFile(activity, url)
        }
    }
}
