/*
 * Lists every video file under the public DCIM and Movies folders in a two-column grid, once
 * storage may be read. A pick, or an asset key in the intent, hands a path and a uuid to
 * TrimViewModel. The view model's LiveData then drive which fragment fills add_video_container,
 * and whether the activity finishes. For a pick, a CreateVideoManager record is stored first and
 * an ffmpeg transcode is queued. The actions screen opens at once and does not wait for the
 * transcode to end.
 */
package com.renlenor.mybuilder.features.add_video

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseActivity
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.remote.Asset
import com.renlenor.mybuilder.features.add_video.adapters.VideoAdapter
import com.renlenor.mybuilder.features.add_video.models.CreateVideoManager
import com.renlenor.mybuilder.features.add_video.models.Video
import com.renlenor.mybuilder.features.add_video.services.TranscodeService
import com.renlenor.mybuilder.features.add_video.viewmodels.TrimViewModel
import com.renlenor.mybuilder.interfaces.ItemClickListener
import com.renlenor.mybuilder.utils.LocalizationUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

/**
 * Adds a video: lists the device's videos (under DCIM and Movies); the one picked is transcoded
 * while its calls to action are placed (ActionsFragment) and its info is filled (InfoPageFragment).
 * With EXTRA_ASSET_KEY it edits that asset instead. It finishes once the video is saved,
 * edited or removed.
 */
class AddVideoActivity : BaseActivity(), ItemClickListener.OnOneClickListener<Video> {

    private lateinit var viewModel: TrimViewModel
    private lateinit var videoAdapter: VideoAdapter
    /**
     * Holds the asset fetch; onDestroy disposes it, so a late response calls neither edit nor
     * finish on a gone activity.
     */
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_video)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = LocalizationManager.translate(getString(R.string.record_or_add_video))

        viewModel = ViewModelProviders.of(this).get(TrimViewModel::class.java)
        // The actions fragment is not put on the back stack, so it is the root; info pages are, so
        // Back returns to the actions screen.
        viewModel.startActionsFragment().observe(this, Observer { show(ActionsFragment.newInstance(it), false) })
        viewModel.startInfoPageFragment().observe(this, Observer { show(InfoPageFragment.newInstance(it), true) })
        // These two variants pass along the asset id that edit() set through setAssetId.
        viewModel.startInfoPageFragmentUrl().observe(this, Observer {
            show(InfoPageFragment.newInstanceUrl(it, viewModel.getAssetId()!!), true)
        })
        viewModel.startInfoPageFragmentLocal().observe(this, Observer {
            show(InfoPageFragment.newInstanceLocal(it, viewModel.getAssetId()!!), true)
        })
        // A failed edit or removal (false) keeps the screen open and says so.
        val done = Observer<Boolean> {
            // A null value is treated like false and shows the error toast.
            if (it == true) finish()
            else Toast.makeText(this, LocalizationManager.translate(getString(R.string.error)), Toast.LENGTH_LONG).show()
        }
        // All three outcomes share the one observer: true finishes, anything else shows the toast.
        viewModel.isVideoSaved().observe(this, done)
        viewModel.isVideoEdited().observe(this, done)
        viewModel.isVideoRemoved().observe(this, done)

        val rvVideos = findViewById<RecyclerView>(R.id.rvVideos)
        rvVideos.layoutManager = GridLayoutManager(this, 2)
        // Starts empty; loadVideos fills it, and taps reach onItemClicked through this activity as
        // listener.
        videoAdapter = VideoAdapter(ArrayList(), this)
        rvVideos.adapter = videoAdapter

        val assetKey = intent.getStringExtra(EXTRA_ASSET_KEY)
        // An asset key wins: editing never lists device videos, so no storage permission is
        // checked or asked.
        when {
            assetKey != null -> edit(assetKey)
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED -> loadVideos()
            else -> ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_READ)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, such as a cancelled request, leaves the list empty.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) loadVideos()
    }

    /**
     * Gives the picked video a uuid and a stored CreateVideoManager, and starts transcoding it.
     */
    override fun onItemClicked(item: Video): Boolean {
        // One uuid names the stored record, the transcoded file and the job passed to
        // TranscodeService.
        val uuid = UUID.randomUUID().toString()
        val manager = CreateVideoManager(uuid, "nfusz_$uuid")
        // The transcode writes into app-private storage as <uuid>.mp4.
        manager.videoPath = File(filesDir, "$uuid.mp4").path
        // Stored before the transcode is queued, so the record and its videoPath exist whatever
        // the transcode does next.
        App.dataManager.addObject(manager)
        // Rounds up to whole seconds: 61001 ms gives (61001 + 999) / 1000 = 62, 60000 ms gives 60,
        // and 0 ms (an unknown duration) gives no -t limit.
        val seconds = (item.durationMillis + 999) / 1000
        val limit = if (seconds > 0) " -t $seconds" else ""
        // -y overwrites an existing output; video is re-encoded with libx264 at the ultrafast
        // preset, audio as AAC.
        TranscodeService.enqueueWork(this, Intent()
                .putExtra("command", "-y -i ${item.path}$limit -c:v libx264 -preset ultrafast -c:a aac ${manager.videoPath}")
                .putExtra("uuid", uuid))
        // The source path, not the transcoded file, goes to the actions screen, so it can show
        // before the transcode ends.
        start(item.path, uuid)
        return true
    }

    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }

    /**
     * A local asset is still on its way up, from its transcoded file; any other is read from its
     * upload. A video not stored here is fetched and stored under its key first.
     */
    private fun edit(key: String) {
        // An asset not stored yet is fetched; fetch stores it and calls edit again, which then
        // finds it.
        val asset = App.dataManager.getItem(Asset::class.java, "key", key) ?: return fetch(key)
        // An asset with no nfuszId gets an empty uuid.
        val uuid = asset.nfuszId ?: ""
        // A local asset is known by its key, an uploaded one by its server id.
        viewModel.setAssetId(if (asset.isLocalNfusz) asset.key else asset.id)
        // The base url's {uuid} is replaced and video.mp4 appended; for example, "{uuid}/" with
        // uuid abc gives "abc/video.mp4".
        start(if (asset.isLocalNfusz) asset.previewUrl
              else AppConfigManager.getInstance().nfuszData?.baseUrl?.replace("{uuid}", uuid) + "video.mp4", uuid)
    }

    private fun fetch(key: String) {
        disposable.add(App.apiManager.apiService.getAssetDetails(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Stored under the same key as type "video", so the following edit(key) finds
                    // it.
                    App.dataManager.addObject(Asset(key, it.id, it.title, "video", it.description, it.previewUrl, nfuszId = it.nfuszId))
                    edit(key)
                }, { finish() }))
    }

    private fun start(path: String?, uuid: String) {
        // Hiding the list leaves the screen to the fragment container.
        findViewById<View>(R.id.llVideos).visibility = View.GONE
        viewModel.setActionsFragment(path, uuid)
        viewModel.listenForUploadFinish()
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        // replace removes whatever fragment the container held.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.add_video_container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun loadVideos() {
        val videos = ArrayList<Video>()
        for (dir in arrayOf(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES)) {
            // walk() goes through every subfolder, top-down.
            Environment.getExternalStoragePublicDirectory(dir).walk()
                    .filter { it.isFile && it.extension.toLowerCase() in EXTENSIONS }
                    .forEach { videos.add(video(it)) }
        }
        // The found videos replace whatever the adapter held.
        videoAdapter.setData(videos)
    }

    private fun video(file: File): Video {
        val retriever = MediaMetadataRetriever()
        // Duration in milliseconds from the file's metadata; a missing or non-numeric value, or a
        // file that cannot be opened, gives 0.
        val millis = try {
            retriever.setDataSource(file.path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            0
        } finally {
            // Released on success and on failure alike.
            retriever.release()
        }
        return Video(file.path, LocalizationUtils.getFormattedTimeMinutesSeconds(millis.toLong()), millis)
    }

    companion object {
        /**
         * The key of a stored Asset to edit.
         */
        const val EXTRA_ASSET_KEY = "asset_key"
        /**
         * The request code of the one storage permission request.
         */
        private const val REQUEST_READ = 1
        /**
         * Kept lowercase to match the lowercased extension in loadVideos.
         */
        private val EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm", "mov")
    }
}
