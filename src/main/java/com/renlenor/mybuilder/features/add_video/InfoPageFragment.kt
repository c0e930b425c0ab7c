/*
 * Collects a title, description, language and market for a video and passes them, with the
 * recorded actions, to the activity-scoped TrimViewModel when Save is tapped. The arguments choose
 * the video source (a local path or a remote URL) and may carry an asset id; with an id, the
 * header switches to the edit title, the stored title and description are loaded, and a delete
 * control appears. onCreate must obtain both view models before onCreateView reads the asset id. A
 * first frame is read off the UI thread through RxJava for the thumbnail strip, and every
 * subscription sits in one CompositeDisposable that is cleared in onDestroyView. Picker results
 * arrive in onActivityResult and overwrite the selected market and language ids that createVideo
 * sends.
 */
package com.renlenor.mybuilder.features.add_video

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding2.widget.RxTextView
import com.renlenor.mybuilder.App
import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseFragment
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.managers.ThemeManager
import com.renlenor.mybuilder.extensions.afterMeasured
import com.renlenor.mybuilder.extensions.gone
import com.renlenor.mybuilder.extensions.isVisible
import com.renlenor.mybuilder.extensions.show
import com.renlenor.mybuilder.features.add_video.adapters.ThumbnailAdapter
import com.renlenor.mybuilder.features.add_video.viewmodels.ActionsViewModel
import com.renlenor.mybuilder.features.add_video.viewmodels.TrimViewModel
import com.renlenor.mybuilder.features.localization_settings.Language
import com.renlenor.mybuilder.helpers.LanguagePickActivity
import com.renlenor.mybuilder.helpers.MarketHelper
import com.renlenor.mybuilder.helpers.MarketPickActivity
import com.renlenor.mybuilder.interfaces.ItemClickListener
import com.renlenor.mybuilder.utils.Utils
import com.renlenor.mybuilder.utils.transformation.CircleTransform
import com.squareup.picasso.Picasso

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_info_page.*

class InfoPageFragment : BaseFragment() {

    // Taken from the PATH argument; used as the thumbnail source only when no URL argument is
    // present.
    private var filePath: String? = null
    // Holds the text-watch and thumbnail subscriptions so that onDestroyView can drop them
    // together.
    private val disposable = CompositeDisposable()
    // Set by updateMarket in onViewCreated; the market click handler and the language picker read
    // it, so it must be assigned before either can run.
    private lateinit var mSelectedMarketId: String
    private lateinit var mSelectedLanguageId: String
    // Both are fetched from the activity in onCreate, so other fragments of the same activity
    // share these instances.
    private lateinit var viewModel: TrimViewModel
    private lateinit var actionsViewModel: ActionsViewModel


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_info_page, container, false)
        val title = LocalizationManager.translate(getString(R.string.record_or_add_video))
        // With an asset id the header reads the translated edit title; otherwise it falls back to
        // the record-or-add title.
        val header = if (viewModel.getAssetId() != null) {
            LocalizationManager.translate(getString(R.string.edit_video))
        } else title
        updateMenu(view, header,
            backgroundColor = Color.parseColor(ThemeManager.M_HEADER_BACKGROUND()),
            textColor = Color.parseColor(ThemeManager.M_TITLE_TEXT()))
        return view
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing PATH argument leaves filePath null, which is acceptable only when a URL
        // argument is given.
        arguments?.getString(PATH)?.let {
            filePath = it
        }
        // An asset id makes the form prefill from stored data, and the delete control appears
        // further down.
        arguments?.getString(ASSET)?.let {
            initAsset(it)
        }


        main_content.setBackgroundColor(Color.parseColor(ThemeManager.M_APP_BACKGROUND()))
        bSave.setOnClickListener { createVideo() }
        bSave.setTextColor(Color.parseColor(ThemeManager.ACCENT_COLOR()))
        rlAdvancedContainer.setOnClickListener { openAdvancedPanel() }
        rlMarketContainer.setOnClickListener {
            MarketPickActivity.startActivityForResult(this@InfoPageFragment, mSelectedMarketId)
        }
        tvLanguage.setOnClickListener {
            startPickingLanguage()
        }
        getBitmaps()
        // Until the listener's first emission runs, the Save button's enabled state comes from the
        // layout.
        listenChanges(etTitle, etDescription)

        // The configured language name is replaced by its translation when a language id is set
        var name = AppConfigManager.MEDIA_LANGUAGE_NAME()
        if (name != null) {
            val languageId = AppConfigManager.MEDIA_LANGUAGE_ID()
            // If no translation exists for the id, name becomes null and the label is left empty.
            if (languageId != null) name = App.dataManager.getTranslation(languageId)?.title
        }
        mSelectedLanguageId = AppConfigManager.MEDIA_LANGUAGE_ID()
        tvLanguage.text = name
        updateMarket(MarketHelper(AppConfigManager.MARKET_ID(), AppConfigManager.MARKET_NAME(), AppConfigManager.MARKET_URL()))

        // Tags are added only once the container is measured; "My Tools" is always shown and
        // "Brightool" only when recorded actions exist.
        msllTagsContainer.afterMeasured {
            val tags = mutableListOf<String>()
            tags.add("My Tools")
            if (actionsViewModel.hasActions)
                tags.add("Brightool")
            for (tag in tags) {
                val tagView = LayoutInflater.from(this@afterMeasured.context).inflate(R.layout.item_video_tag, msllTagsContainer, false) as TextView
                tagView.setBackgroundResource(if (ThemeManager.isDarkTheme()) R.drawable.bg_video_tag_dark else R.drawable.bg_video_tag_light)
                tagView.setTextColor(Color.parseColor(ThemeManager.TEXT_COLOR()))
                tagView.text = tag
                msllTagsContainer.addItemView(tagView)
            }
        }

        if (ThemeManager.isDarkTheme()) {
            // getDrawable with a Theme argument needs API 21, so older devices use the
            // single-argument overload.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ivCarat.setImageDrawable(resources.getDrawable(R.drawable.ic_carat_down_dark))
            } else {
                ivCarat.setImageDrawable(resources.getDrawable(R.drawable.ic_carat_down_dark, activity!!.theme))
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ivCarat.setImageDrawable(resources.getDrawable(R.drawable.ic_carat_down_light))
            } else {
                ivCarat.setImageDrawable(resources.getDrawable(R.drawable.ic_carat_down_light, activity!!.theme))
            }
        }

        // Delete is offered only for an existing asset; a new video has nothing to remove.
        if (viewModel.getAssetId() != null) {
            delete.visibility = View.VISIBLE
            delete.setOnClickListener {
                viewModel.removeVideo()
            }
        }
    }

    private fun startPickingLanguage() {
        // Request code 1301 matches the language branch of onActivityResult.
        startActivityForResult(LanguagePickActivity.createIntent(activity, mSelectedMarketId, mSelectedLanguageId), 1301)
    }
    internal fun createVideo() {
        val name = etTitle.text.toString()
        val desc = etDescription.text.toString()
        val actions = actionsViewModel.actions
        // Reached only while bSave is enabled, which listenChanges allows only when both fields
        // are non-empty.
        viewModel.createVideo(activity!!, name, desc, mSelectedLanguageId, mSelectedMarketId, actions, actionsViewModel.video)
    }

    @SuppressLint("SetTextI18n")
    private fun initAsset(assetId: String) {
        // The observer is tied to the fragment's lifecycle, and a null asset leaves the fields
        // untouched.
        actionsViewModel.getAsset(assetId).observe(this, Observer { asset ->
            asset?.let {
                etDescription.setText(it.description)
                etTitle.setText(it.title)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(activity!!).get(TrimViewModel::class.java)
        actionsViewModel = ViewModelProviders.of(activity!!).get(ActionsViewModel::class.java)
    }

    // Toggles the panel; the carat turns to -180 degrees when the panel opens and back to 0 when
    // it closes.
    fun openAdvancedPanel() {
        if (llAdvancedOptionsContainer.isVisible) {
            llAdvancedOptionsContainer.gone()
            rotateCarat(0f)
        } else {
            llAdvancedOptionsContainer.show()
            rotateCarat(-180f)
        }
    }

    fun rotateCarat(rotation: Float) {
        // The rotation is absolute, so repeated taps always settle at the target angle over 250
        // ms.
        ivCarat.animate().rotation(rotation)
            .setDuration(250)
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled pickers are ignored, so the previous market and language stay selected.
        if (resultCode == Activity.RESULT_OK) {
            // 1300: market picker, 1301: language picker
            when (requestCode) {
                // The market result also carries a language id, so both selections change; a
                // missing intent or language extra throws.
                1300 -> {
                    val market = data!!.getParcelableExtra<MarketHelper>("market")
                    val languageId = data.getStringExtra("tool_language_id")

                    updateMarket(market)
                    updateLanguage(languageId!!)
                }
                1301 -> {
                    val language = data!!.getParcelableExtra<Language>("language")
                    updateLanguage(language.id)
                }
            }
        }
    }

    // Updates the id that createVideo and the pickers send, and the flag and name shown.
    fun updateMarket(market: MarketHelper) {
        mSelectedMarketId = market.id
        // Without a valid flag URL, a world icon is shown, cropped to a circle like real flags.
        if (Utils.isValidString(market.flagUrl)) {
            Picasso.get().load(market.flagUrl).transform(CircleTransform()).into(ivMarketFlag)
        } else {
            Picasso.get().load(R.drawable.ic_flag_world).transform(CircleTransform()).into(ivMarketFlag)
        }
        tvMarket.text = market.name
    }

    fun updateLanguage(languageId: String) {
        mSelectedLanguageId = languageId
        // Throws if the data manager has no translation for the id.
        tvLanguage.text = App.dataManager.getTranslation(languageId)!!.title
    }

    fun listenChanges(etTitle: EditText, etDescription: EditText) {
        // textChanges emits the current text on subscribe, so combineLatest fires at once: a title
        // "A" with an empty description gives true && false = false, and Save starts disabled.
        val nameObservable = RxTextView.textChanges(etTitle).map { f -> f.isNotEmpty() }
        val descriptionObservable = RxTextView.textChanges(etDescription).map { f -> f.isNotEmpty() }
        disposable.add(
            Observable.combineLatest(nameObservable, descriptionObservable,
                BiFunction<Boolean, Boolean, Boolean> { f, s -> f && s })
                .distinctUntilChanged()
                .subscribe {
                    enableButton(it)
                }
        )
    }

    fun enableButton(enable: Boolean) {
        // A disabled button is dimmed to a quarter of full opacity as well as made unclickable.
        bSave.alpha = if (enable) 1f else 0.25f
        bSave.isEnabled = enable
    }

    // Handed to the adapter; it accepts every click and does nothing else.
    private var mBitmapClickListener: ItemClickListener.OnOneClickListener<Bitmap> =
        object : ItemClickListener.OnOneClickListener<Bitmap> {
            override fun onItemClicked(item: Bitmap?): Boolean {
                return true
            }
        }

    // Runs synchronously on the calling thread; getBitmaps defers it so that the decoding happens
    // on a background thread.
    fun getThumbnails(): Observable<ArrayList<Bitmap>> {
        val bitmapArray: ArrayList<Bitmap> = ArrayList()
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            val url = arguments?.getString(URL)
            if (url != null) {
                // The URL argument takes priority over filePath; an empty header map is passed for
                // the remote request.
                mediaMetadataRetriever.setDataSource(url, HashMap())
            } else {
                mediaMetadataRetriever.setDataSource(context, Uri.parse(filePath))
            }
            var i = 0
            // The loop runs once, for i = 0, so only the frame at 0 microseconds (nearest sync
            // frame) is requested.
            while (i < 1) {
                val bitmap =
                    mediaMetadataRetriever.getFrameAtTime(i * 10000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                if (bitmap != null)
                    bitmapArray.add(bitmap)
                i++
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // A video that cannot be read gives no thumbnail: the empty list is still emitted.
        } finally {
            // Released in finally, so the retriever is freed on success and on failure alike.
            mediaMetadataRetriever.release()
        }
        // fromArray with one argument emits the whole list as a single item, possibly empty.
        return Observable.fromArray(bitmapArray)
    }

    private lateinit var thumbAdapter: ThumbnailAdapter

    @SuppressLint("CheckResult")
    private fun getBitmaps() {

        // Deferred, so that the frames are read on the new thread and not on the UI thread.
        disposable.add(Observable.defer { getThumbnails() }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { res: ArrayList<Bitmap> ->
                rvThumbnails.layoutManager = LinearLayoutManager(rvThumbnails.context, RecyclerView.HORIZONTAL, false)
                thumbAdapter = ThumbnailAdapter(res, mBitmapClickListener)
                rvThumbnails.adapter = thumbAdapter
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, keeps the container usable for subscriptions made when a new view
        // is created.
        disposable.clear()
    }


    companion object {
        /**
         * Bundle keys shared by the factory methods and the argument reads in onViewCreated and
         * getThumbnails.
         */
        const val PATH = "filepath"
        const val URL = "url"
        const val ASSET = "asset"

        /**
         * Local video with no asset id: create mode, no delete control.
         */
        fun newInstance(videoUri: String): InfoPageFragment {
            val fragment = InfoPageFragment()
            val args = Bundle()
            args.putString(PATH, videoUri)
            fragment.arguments = args
            return fragment
        }

        /**
         * Remote video for an existing asset: thumbnails come from the URL and the form opens in
         * edit mode.
         */
        fun newInstanceUrl(videoUri: String, assetId: String): InfoPageFragment {
            val fragment = InfoPageFragment()
            val args = Bundle()
            args.putString(URL, videoUri)
            args.putString(ASSET, assetId)
            fragment.arguments = args
            return fragment
        }

        /**
         * Local video for an existing asset: edit mode with frames read from the local path.
         */
        fun newInstanceLocal(videoUri: String, assetId: String): InfoPageFragment {
            val fragment = InfoPageFragment()
            val args = Bundle()
            args.putString(PATH, videoUri)
            args.putString(ASSET, assetId)
            fragment.arguments = args
            return fragment
        }
    }
}
