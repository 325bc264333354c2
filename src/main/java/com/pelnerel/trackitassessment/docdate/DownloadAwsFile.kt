/*
 * Downloads a stored document through a presigned URL into the app's external Downloads folder,
 * shows the percentage in a modal dialog, then opens the file in a viewer app. The work starts as
 * soon as the class is constructed. The coroutine first builds the dialog on the main thread,
 * which sets the lateinit views. It then copies the stream on the IO dispatcher, updating those
 * views, and finally returns to the main thread to show an error toast or launch the viewer. The
 * cancel button or the back key cancels the job.
 */
package com.pelnerel.trackitassessment.docdate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.pelnerel.trackitassessment.EventLogger.S3FileTransferHelper
import com.pelnerel.trackitassessment.R
import com.pelnerel.trackitassessment.docdate.model.db.Document
import com.pelnerel.trackitassessment.utilities.FirebasePostException
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadAwsFile(context: Activity, awsFilePath: String, doc: Document, awsUploader: S3FileTransferHelper) {
    /**
     * User-facing text for the error toast, set together with downloadError.
     */
    var errorMessage: String? = null
    lateinit var mDialog: AlertDialog
    /**
     * Non-null only when a caught MalformedURLException or IOException ended the download; it
     * decides between the error toast and opening the file.
     */
    private var downloadError: Exception? = null
    var downloadedFile: File? = null
    private lateinit var progressDialog: ProgressBar
    private lateinit var btnCancel: Button
    private var defaultText: String = ""
    private lateinit var downloadPercent: TextView
    /**
     * Launched during construction on the main dispatcher. showProgressDialog must run before the
     * IO block, because that block writes to progressDialog and downloadPercent, which are
     * lateinit and throw if read while unset.
     */
    private val downloadJob: Job = CoroutineScope(Dispatchers.Main).launch {
        showProgressDialog(context, doc.docName)
        withContext(Dispatchers.IO) {
            var fileOutputStream: FileOutputStream? = null
            var urlConnection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            try {
                val url = awsUploader.getPresignedUrl(awsFilePath)
                urlConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.connect()
                val directory = ContextWrapper(context).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                // The file name comes from docLink, so downloading the same document again
                // truncates and overwrites the earlier copy.
                downloadedFile = File(directory, doc.docLink!!)
                fileOutputStream = FileOutputStream(downloadedFile)
                inputStream = urlConnection.inputStream
                // The size comes from the response header and is only used as the denominator of
                // the percentage.
                val totalSize = urlConnection.contentLength
                val buffer = ByteArray(1024)
                var bufferLength: Int
                var downloadedFileSize = 0
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 1024 bytes.
                while (inputStream.read(buffer).also { bufferLength = it } > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength)
                    downloadedFileSize += bufferLength
                    // For example, 3072 of 10240 bytes gives 0.3 * 100, so 30.
                    val percent = (downloadedFileSize.toFloat() / totalSize.toFloat() * 100).toInt()
                    progressDialog.progress = percent
                    // The text view is changed on the main thread rather than on the IO thread.
                    withContext(Dispatchers.Main) {
                        downloadPercent.text = "$percent%"
                    }
                }
            } catch (mue: MalformedURLException) {
                FirebasePostException.postException(mue)
                downloadError = mue
                errorMessage = "Invalid file path."
            } catch (ie: IOException) {
                FirebasePostException.postException(ie)
                downloadError = ie
                errorMessage = "Please check internet connection"
            } finally {
                // Each close has its own try, so a failure closing the output still lets the input
                // close and the connection disconnect.
                try {
                    fileOutputStream?.close()
                } catch (e: IOException) {
                    FirebasePostException.postException(e)
                }
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    FirebasePostException.postException(e)
                }
                urlConnection?.disconnect()
            }
        }
        // Reached only when the job was not cancelled; the dialog is dismissed on both success and
        // error.
        if (mDialog.isShowing) mDialog.dismiss()
        if (downloadError != null) {
            val toast = Toast.makeText(context, "Download Error: $errorMessage", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        } else {
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(doc.docLink))
            val newIntent = Intent(Intent.ACTION_VIEW)
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val apkURI = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                        context,
                        "com.pelnerel.trackitassessment.provider",
                        downloadedFile!!)
            } else Uri.fromFile(downloadedFile!!)
            // Falls back to any type when the extension is not recognized, so the system can match
            // any installed app.
            newIntent.setDataAndType(apkURI, mimeType ?: "*/*")
            try {
                context.startActivity(newIntent)
            } catch (e: ActivityNotFoundException) {
                FirebasePostException.postException(e)
                val toast = Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }
    }

    /**
     * Builds the dialog and binds the views that the download loop updates. It also connects the
     * cancel button and the dialog's cancel event to the download job.
     */
    fun showProgressDialog(context: Context, fileName: String?) {
        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitle("Downloading")
        builder.setCancelable(false)
        val layoutInflater = (context as Activity).layoutInflater
        val view = layoutInflater.inflate(R.layout.dialog_download_file, null)
        builder.setView(view)
        mDialog = builder.create()
        btnCancel = view.findViewById(R.id.btn_Cancel)
        val tv_FileName = view.findViewById<TextView>(R.id.tv_FileName)
        tv_FileName.text = fileName
        downloadPercent = view.findViewById(R.id.tv_progressPercent)
        progressDialog = view.findViewById(R.id.fileDownloadProgressBar)
        btnCancel.setOnClickListener { view1 -> cancelDownload(view1) }
        mDialog.setCanceledOnTouchOutside(false)
        // Left cancelable so the back key still triggers the cancel listener below, while taps
        // outside are ignored.
        mDialog.setCancelable(true)
        mDialog.setOnCancelListener { downloadJob.cancel() }
        mDialog.show()
    }

    /**
     * Cancellation takes effect at the next suspension in the read loop; the finally block still
     * closes both streams and disconnects, and neither the toast nor the viewer runs.
     */
    private fun cancelDownload(view: View) {
        downloadJob.cancel()
        mDialog.dismiss()
    }

}
