// Stand-in for the PRDownloader library (com.mindorks.android:prdownloader), which no registry
// here serves: only the members that AudioFragment calls, written from that caller. It fetches the
// url over HTTP with OkHttp into dirPath/fileName, reporting progress and the outcome on the main
// thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

object PRDownloader {
    internal val client = OkHttpClient()

    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)
}

class DownloadRequestBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
    fun build() = DownloadRequest(url, dirPath, fileName)
}

class DownloadRequest(private val url: String, private val dirPath: String, private val fileName: String) {
    private var onProgressListener: OnProgressListener? = null

    fun setOnProgressListener(listener: OnProgressListener): DownloadRequest {
        onProgressListener = listener
        return this
    }

    /**
     * Downloads on a thread of its own into a temporary file, renamed to fileName once complete,
     * so a failed download leaves no partial file behind.
     */
    fun start(listener: OnDownloadListener) {
        // Here start returns nothing, while the library's start returns the int id of the
        // download.
        val main = Handler(Looper.getMainLooper())
        Thread {
            val temp = File(dirPath, "$fileName.temp")
            try {
                PRDownloader.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
                    val body = response.body() ?: throw IOException("No body for $url")
                    File(dirPath).mkdirs()
                    var current = 0L
                    body.byteStream().use { input ->
                        temp.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val count = input.read(buffer)
                                if (count < 0) break
                                output.write(buffer, 0, count)
                                current += count
                                val progress = Progress(current, body.contentLength())
                                main.post { onProgressListener?.onProgress(progress) }
                            }
                        }
                    }
                    if (!temp.renameTo(File(dirPath, fileName))) throw IOException("Cannot write $fileName in $dirPath")
                }
                main.post { listener.onDownloadComplete() }
            } catch (e: IOException) {
                temp.delete()
                main.post { listener.onError(Error(e.message ?: e.toString())) }
            }
        }.start()
    }
}

class Progress(val currentBytes: Long, val totalBytes: Long)

interface OnProgressListener {
    fun onProgress(progress: Progress?)
}

interface OnDownloadListener {
    fun onDownloadComplete()

    fun onError(error: Error?)
}

/**
 * This Error carries only a message, while the library's Error also reports isServerError and
 * isConnectionError.
 */
class Error(private val message: String) {
    override fun toString() = message
}
