/*
 * Shows one magazine entry (title, HTML content in a WebView, thumbnail) and plays its audio file.
 * onViewCreated asks AudioViewModel for the entry by the id argument and the current language, and
 * the LiveData observer passes the first result to getData. getData renders the entry and, when it
 * has audio, calls downloadMp3. downloadMp3 requests storage permissions if they are missing, then
 * plays a file already in Downloads/myAudio or downloads it first. playMp3(File) builds the
 * MediaPlayer and wires the seek bar, the play button and a once-a-second tick. The language id
 * arrives through a sticky EventBus event, and the player is released in onDetach.
 */
package com.pritatra.baotang.ui.audio

import android.Manifest
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.pritatra.baotang.MainActivity
import com.pritatra.baotang.R
import com.pritatra.baotang.eventbus.LanguageEvent
import com.pritatra.baotang.network.response.DetailMagazine
import com.pritatra.baotang.service.AudioService
import com.pritatra.baotang.ui.base.BaseFragment

import java.io.File
import java.net.URL
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.apache.commons.io.FilenameUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.EasyPermissions

class AudioFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {
    private lateinit var viewModel: AudioViewModel
    private var mediaPlayer: MediaPlayer? = null
    // Bound to the looper of the thread that creates the fragment, the main thread, so every tick
    // of the seek bar runs on the UI thread.
    private val mHandler = Handler()
    /**
     * Default language used until a LanguageEvent arrives; it is read only when onViewCreated
     * requests data, so a later change does not refetch the shown view.
     */
    private var idLanguage = "1"
    /**
     * Starts empty and is replaced by getData; its title and thumb name the file and fill the
     * service intent, and its audio is read again after permission is granted.
     */
    private var detailMagazine: DetailMagazine = DetailMagazine()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_audio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model is scoped to the fragment, so when the view is rebuilt the LiveData hands its
        // last list to the new observer and getData runs again.
        viewModel = ViewModelProvider(this).get(AudioViewModel::class.java)
        viewModel.detailMagazine.observe(viewLifecycleOwner, object : Observer<List<DetailMagazine>> {
            override fun onChanged(t: List<DetailMagazine>) {
                // An empty list leaves the screen blank; only the first entry of a longer list is
                // shown.
                if (t.isNotEmpty()) {
                    getData(t[0])
                }
            }

        })
        arguments?.apply {

            // Bundle.getInt yields 0 when the ID key is absent, so newInstance must be used to
            // pass a real id.
            viewModel.getById(getInt(ID),idLanguage)
            requireView().findViewById<TextView>(R.id.txt_id).text =  getInt(ID).toString()
        }
        (activity as MainActivity).findViewById<ImageView>(R.id.ivMenu)
            .setImageResource(R.drawable.ic_arrow_back)
    }

    private fun getData(magazine: DetailMagazine) {
        detailMagazine = magazine
        requireView().findViewById<TextView>(R.id.txt_name).text = magazine.title

        // A null content loads an empty page; the null base URL gives relative links in the HTML
        // no base.
        requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, magazine.content ?: "", "text/html", "utf-8", null);
        requireView().findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)
        requireView().findViewById<WebView>(R.id.webView).settings.setBuiltInZoomControls(true)
        requireView().findViewById<WebView>(R.id.webView).settings.setDisplayZoomControls(false)
        requireView().findViewById<WebView>(R.id.webView).settings.setLoadWithOverviewMode(true)
        requireView().findViewById<WebView>(R.id.webView).settings.setUseWideViewPort(true)

        Glide.with(requireActivity())
            .load(magazine.thumb)
            .into(requireView().findViewById<ImageView>(R.id.img_background))
        // An entry without audio shows its text only.
        magazine.audio?.let { downloadMp3(it) }
    }

    private fun downloadMp3(url: String) {
        //create dir path and audio file name
        if (hasStoragePermission()) {
            FilenameUtils.getName(URL(url).path)
            // The entry title becomes the file name, so an entry whose title is already on disk is
            // played without downloading; a null title falls back to audioguide.
            val title = detailMagazine.title ?: "audioguide"
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

            val dirPath: String = dir.absolutePath + "/myAudio"
            val name = fileNameInDir(dirPath, title)
            val file = File(dirPath, name)

            if (!file.exists()) {
                // Creates myAudio, and any subfolder a title with separators adds, before the
                // download writes into it.
                file.parentFile?.mkdirs()
                // The progress view stays visible until onDownloadComplete hides it.
                view?.findViewById<View>(R.id.progressView)?.visibility = View.VISIBLE
                downloadMp3FromInternet(url, dirPath, name)
            } else {
                playMp3(file)
            }
        } else {
            // After the user answers, onRequestPermissionsResult forwards to EasyPermissions,
            // which calls onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(
                this,
                "Vui lòng chấp nhận quyền để thực hiện tính năng",
                REQUEST_CODE_WRITE_STORAGE_PERMISION,
                *ACCESS_READ_WRITE_STORAGE
            );
        }
    }

    /**
     * Returns a name whose canonical path stays under dirPath. With dirPath /d/myAudio, title
     * Hall/Room is kept as a subfolder path, ../x resolves to /d/x and is cut to x, and .. or an
     * empty title gives audioguide.
     */
    private fun fileNameInDir(dirPath: String, title: String): String {
        // The trailing separator stops a sibling such as /d/myAudioX from passing the prefix test.
        val base = File(dirPath).canonicalPath + File.separator
        if (File(dirPath, title).canonicalPath.startsWith(base)) return title
        val last = FilenameUtils.getName(title)
        return if (last.isNotEmpty() && last != "." && last != ".." &&
            File(dirPath, last).canonicalPath.startsWith(base)
        ) last else "audioguide"
    }

    private fun downloadMp3FromInternet(url: String, dirPath: String, fileName: String) {

        PRDownloader.download(url, dirPath, fileName).build()
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress?) {
                    // Long arithmetic, multiplied before dividing so small fractions are not
                    // truncated to zero: 250 of 1000 bytes gives 25.
                    val percent = (progress!!.currentBytes * 100 / progress.totalBytes)
                    view?.findViewById<TextView>(R.id.txt_progress)?.text = "$percent%"
                }
            }).start(
                object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        // With the view gone nothing plays, but the file stays on disk, and the
                        // next opening finds it through the exists branch of downloadMp3.
                        if (view != null) {
                            view?.findViewById<View>(R.id.progressView)?.visibility = View.GONE
                            val file = File(dirPath, fileName)
                            playMp3(file)
                        }
                    }

                    override fun onError(error: com.downloader.Error?) {
                        // As with completion, a fragment that has left its activity shows nothing.
                        if (context != null)
                            Toast.makeText(context, "Error in downloading file : $error", Toast.LENGTH_LONG)
                                .show()
                    }
                }
            )
    }


    /**
     * Hands the file to AudioService as a foreground service, with empty strings standing in for a
     * null title or thumb.
     */
    private fun playMp3(dirPath: String, fileName: String) {

        val callingIntent = AudioService.getCallingIntent(
            requireContext(),
            dirPath,
            fileName,
            detailMagazine.title ?: "",
            detailMagazine.thumb ?: ""
        )
        ContextCompat.startForegroundService(requireContext(), callingIntent)
    }

    //play mp3 from file locally
    private fun playMp3(file: File) {
        // Data delivered again, as when the view is rebuilt, replaces the player and its ticks.
        mediaPlayer?.release()
        mHandler.removeCallbacksAndMessages(null)
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setDataSource(file.absolutePath)
        // prepare is synchronous, so the duration read just below is already known.
        mediaPlayer?.prepare()
        mediaPlayer?.start()

        requireView().findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_pause)
        // Example: a track of 185400 ms gets a seek bar max of 185 seconds and an end label of
        // 03:05.
        val duration = mediaPlayer?.duration ?: 0
        requireView().findViewById<TextView>(R.id.tvEndTime).text = getDateFromMillis(duration.toLong())

        requireView().findViewById<SeekBar>(R.id.seekbar).max = duration / 1000
        // The first tick runs at once, and each tick reposts itself every 1000 ms until the view is
        // destroyed; ticks while paused only reschedule.
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                // When the view is gone the tick skips every UI update but still reposts itself.
                if (view?.findViewById<SeekBar>(R.id.seekbar) != null) {

                    if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                        requireView().findViewById<SeekBar>(R.id.seekbar).progress =
                            mediaPlayer?.currentPosition?.div(1000) ?: 0
                        requireView().findViewById<TextView>(R.id.tvStartTime).text =
                            getDateFromMillis(mediaPlayer?.currentPosition?.toLong() ?: 0)
                    }
                }
                // Reposting through mHandler is what lets onDestroyView and the next playMp3
                // cancel the loop; the first run goes through runOnUiThread, which runs at once on
                // the UI thread.
                mHandler.postDelayed(this, 1000)
            }
        })

        requireView().findViewById<SeekBar>(R.id.seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only drags by the user seek, so the tick setting progress does not loop back
                    // into the player; progress 42 seeks to 42000 ms.
                    if (mediaPlayer != null && fromUser) mediaPlayer?.seekTo(progress * 1000)
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                }

            })

        requireView().findViewById<ImageView>(R.id.ivPlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Toggles between pause and start and swaps the icon to match; when playback has
                // finished, isPlaying is false and start plays again.
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    mediaPlayer?.pause()
                    requireView().findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_play)
                } else {
                    mediaPlayer?.start()
                    requireView().findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_pause)
                }
            }
        })

        mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(p0: MediaPlayer?) {
                // Playback ends on its own, so the button returns to the play icon, if it is shown.
                view?.findViewById<ImageView>(R.id.ivPlay)?.setImageResource(R.drawable.ic_play)
            }

        })
    }


    /**
     * True only when both the read and the write permission are held.
     */
    private fun hasStoragePermission(): Boolean {
        return EasyPermissions.hasPermissions(requireActivity(), *ACCESS_READ_WRITE_STORAGE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwarding to EasyPermissions is what routes the answer to onPermissionsGranted or
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Acts only when both storage permissions arrive in this request, then retries the
        // download with the audio of the stored entry.
        if (requestCode == REQUEST_CODE_WRITE_STORAGE_PERMISION && perms.size == 2) {

            downloadMp3(detailMagazine.audio.toString())
        }
    }

    /**
     * A refusal leaves the entry shown without audio.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Formats the millisecond count as a time of day on the epoch in GMT, so no zone offset shifts
     * it: 65000 gives 01:05.
     */
    private fun getDateFromMillis(d: Long): String {
        val formatter: DateFormat = SimpleDateFormat("mm:ss")
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        return formatter.format(Date(d))
    }


    /**
     * Stops the seek bar's ticks with the view; playMp3 starts them again when the view is rebuilt.
     */
    override fun onDestroyView() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Clearing the field lets the tick and the play button see there is no player.
     */
    override fun onDetach() {
        mediaPlayer?.apply {
            release()
        }
        mediaPlayer = null
        super.onDetach()

    }

    /**
     * Sticky delivery hands over the last posted LanguageEvent as soon as onCreate registers, so
     * idLanguage is set before onViewCreated requests data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: LanguageEvent) {
        idLanguage = event.id.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment life, not just the view's, and paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy()
    }

    companion object {

        /**
         * The id is stored under ID, the key onViewCreated reads.
         */
        fun newInstance(id: Int) = AudioFragment().apply {

            arguments = Bundle().apply {
                putInt(ID, id)
            }
        }

        /**
         * Both are needed; hasStoragePermission checks them and downloadMp3 requests them
         * together.
         */
        val ACCESS_READ_WRITE_STORAGE =
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )

        var REQUEST_CODE_WRITE_STORAGE_PERMISION = 105

        const val ID = "id"
    }
}
