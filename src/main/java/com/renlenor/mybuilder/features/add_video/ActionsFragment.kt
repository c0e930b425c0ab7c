/*
 * Builds the list of calls to action for one video and keeps it in ActionsViewModel, which, like
 * TrimViewModel, is scoped to the activity. The video's metadata is read once, when the view is
 * created, and three adapters report their picks back through listeners. Every change to the list
 * goes through showActions, which redraws the story list and the icons on the overlay. Tap
 * positions are kept as fractions of the video view, so icons are placed again from the same
 * numbers at any view size. The Next button pauses playback and asks TrimViewModel for the info
 * page of a new, remote or local video.
 */
package com.renlenor.mybuilder.features.add_video

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseFragment
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.remote.ContactDetail
import com.renlenor.mybuilder.extensions.afterMeasured
import com.renlenor.mybuilder.extensions.setShow
import com.renlenor.mybuilder.features.add_video.adapters.ActionsAdapter
import com.renlenor.mybuilder.features.add_video.adapters.DurationAdapter
import com.renlenor.mybuilder.features.add_video.adapters.StoryAdapter
import com.renlenor.mybuilder.features.add_video.viewmodels.ActionsViewModel
import com.renlenor.mybuilder.features.add_video.viewmodels.TrimViewModel
import com.renlenor.mybuilder.interfaces.ItemClickListener
import com.renlenor.mybuilder.utils.Utils

/**
 * Places calls to action on the video: pick a type, fill its content and duration, then tap the
 * video where it goes; it starts at the playing position. A tap with no type picked shows the
 * player's controls, and a tap on a listed action removes it.
 */
class ActionsFragment : BaseFragment() {

    private lateinit var viewModel: TrimViewModel
    private lateinit var actionsViewModel: ActionsViewModel
    private lateinit var storyAdapter: StoryAdapter
    private lateinit var video: VideoView
    private lateinit var overlay: FrameLayout
    private lateinit var etContent: EditText
    private lateinit var controller: MediaController
    private var path = ""
    /**
     * The length given to each new action, one of DurationAdapter's constants; it starts at
     * REMAINDER, which runs the action until the video ends.
     */
    private var duration = DurationAdapter.REMAINDER
    /**
     * Set when the stored actions of an existing asset first arrive, so later emissions do not
     * overwrite actions added or removed since.
     */
    private var loaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(activity!!).get(TrimViewModel::class.java)
        actionsViewModel = ViewModelProviders.of(activity!!).get(ActionsViewModel::class.java)
        path = arguments?.getString(PATH) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_actions, container, false)
        updateMenu(view, LocalizationManager.translate(getString(R.string.actions)))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before the adapters are built, because DurationAdapter takes the length in ms as an
        // Int, and the view model keeps the result for later taps.
        val attributes = readAttributes(path)
        actionsViewModel.video = attributes
        video = view.findViewById(R.id.video)
        overlay = view.findViewById(R.id.overlay)
        etContent = view.findViewById(R.id.etContent)
        controller = MediaController(context)
        video.setMediaController(controller)
        video.setVideoPath(path)

        val detector = GestureDetector(context, SingleTapConfirm())
        overlay.setOnTouchListener { _, event ->
            if (detector.onTouchEvent(event)) onVideoTapped(event.x, event.y)
            // The touch is always consumed, so the video view below never receives it; an action
            // is placed only when the detector reports the gesture.
            true
        }
        // Icons are positioned from video.left and video.width, which are 0 before layout, so the
        // icons are drawn again once the overlay has a size.
        overlay.afterMeasured { showActions() }

        // The market name is turned into a country code first, so "United States", "USA" and "us"
        // all count as the US market for ActionsAdapter.
        val usMarket = "us".equals(ContactDetail.tryToFormatCountry(AppConfigManager.MARKET_NAME()), true)
        view.findViewById<RecyclerView>(R.id.rvActions).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = ActionsAdapter(actionListener, usMarket)
        }
        // An unreadable file gives a length of 0.
        val durationAdapter = DurationAdapter(durationListener, attributes.duration.toInt())
        durationAdapter.setDuration(duration)
        view.findViewById<RecyclerView>(R.id.rvDurations).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = durationAdapter
        }
        storyAdapter = StoryAdapter(storyListener)
        view.findViewById<RecyclerView>(R.id.rvStory).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = storyAdapter
        }
        showActions()

        val contentContainer = view.findViewById<View>(R.id.llContentContainer)
        actionsViewModel.getActionState().observe(viewLifecycleOwner, Observer { state ->
            contentContainer.setShow(state != ActionsViewModel.ActionState.IDLE)
            if (state != null && state != ActionsViewModel.ActionState.IDLE)
                etContent.hint = LocalizationManager.translate(getString(ActionsViewModel.ActionState.getStateTitleId(state)))
        })
        actionsViewModel.closeKeyboard().observe(viewLifecycleOwner, Observer {
            val keyboard = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            keyboard?.hideSoftInputFromWindow(view.windowToken, 0)
        })

        // An existing asset brings the actions already placed on it, once.
        viewModel.getAssetId()?.let { assetId ->
            actionsViewModel.getAsset(assetId).observe(viewLifecycleOwner, Observer { asset ->
                actionsViewModel.getActions(asset).observe(viewLifecycleOwner, Observer {
                    // The actions LiveData may emit more than once; only its first list replaces
                    // the actions held in memory.
                    if (!loaded) {
                        loaded = true
                        actionsViewModel.actions = it
                        showActions()
                    }
                })
            })
        }

        view.findViewById<View>(R.id.bNext).setOnClickListener {
            video.pause()
            // With no asset id the video is new; otherwise, a path starting with http marks a
            // remote video, and any other path a local file.
            when {
                viewModel.getAssetId() == null -> viewModel.setInfoPageFragment(path)
                path.startsWith("http") -> viewModel.setInfoPageFragmentUrl(path)
                else -> viewModel.setInfoPageFragmentLocal(path)
            }
        }
    }

    private val actionListener = object : ItemClickListener.OnOneClickListener<Int> {
        override fun onItemClicked(item: Int): Boolean {
            // Picking a type only sets a blank action with a fresh id; its position and times are
            // filled in at the tap. An index outside TYPES throws.
            actionsViewModel.setAction(CallToAction(CallToAction.id, CallToAction.TYPES[item], 0f, 0f, 0, 0, "", null))
            return true
        }
    }

    private val durationListener = object : ItemClickListener.OnOneClickListener<Int> {
        override fun onItemClicked(item: Int): Boolean {
            duration = item
            return true
        }
    }

    private val storyListener = object : ItemClickListener.OnOneClickListener<CallToAction> {
        override fun onItemClicked(item: CallToAction): Boolean {
            // CallToAction defines no equals, so the list is matched by identity and only the
            // tapped instance is removed.
            actionsViewModel.actions = actionsViewModel.actions - item
            showActions()
            return true
        }
    }

    private fun onVideoTapped(x: Float, y: Float) {
        val picked = actionsViewModel.getCurrentAction()
        if (picked == null) {
            controller.show()
            return
        }
        val content = etContent.text.toString().trim()
        if (content.isEmpty()) {
            etContent.error = LocalizationManager.translate(getString(R.string.required))
            return
        }
        // The video length in ms, 0 when the file could not be read.
        val total = actionsViewModel.video?.duration ?: 0
        // ALL_VIDEO starts at 0; every other choice starts at the playing position.
        val start = if (duration == DurationAdapter.ALL_VIDEO) 0L else video.currentPosition.toLong()
        // For example, at 12000 ms with SECONDS_5 the end is 17000; REMAINDER and ALL_VIDEO both
        // end at total.
        val end = when (duration) {
            DurationAdapter.SECONDS_20 -> start + 20000
            DurationAdapter.SECONDS_10 -> start + 10000
            DurationAdapter.SECONDS_5 -> start + 5000
            else -> total
        }
        // The end is capped at the length: at 55000 ms with SECONDS_10 in a 60000 ms video it
        // becomes 60000. With total 0, the uncapped end is kept.
        val action = CallToAction(picked.id, picked.typeTextForJson ?: "",
                fraction(x, video.left, video.width, overlay.width), fraction(y, video.top, video.height, overlay.height),
                start.toInt(), (if (total > 0) minOf(end, total) else end).toInt(), "", null)
        action.value = content
        actionsViewModel.actions = actionsViewModel.actions + action
        etContent.setText("")
        // Clearing the pick makes the next tap show the player's controls again until another type
        // is picked.
        actionsViewModel.setAction(null)
        showActions()
    }

    /**
     * Where a tap falls across the video, from 0 to 1; the whole overlay stands for a video not yet
     * laid out.
     */
    private fun fraction(tap: Float, videoStart: Int, videoSize: Int, overlaySize: Int): Float = when {
        // For example, a tap at 300 on a video laid out from 100 with width 400 gives 0.5; taps in
        // the overlay's margins clamp to 0 or 1.
        videoSize > 0 -> ((tap - videoStart) / videoSize).coerceIn(0f, 1f)
        overlaySize > 0 -> (tap / overlaySize).coerceIn(0f, 1f)
        else -> 0.5f
    }

    /**
     * Lists the actions and draws each one's icon where it sits on the video.
     */
    private fun showActions() {
        val actions = actionsViewModel.actions
        actionsViewModel.hasActions = actions.isNotEmpty()
        storyAdapter.setData(actions)
        overlay.removeAllViews()
        val size = Utils.dpToPx(ICON_SIZE_DP)
        for (action in actions) {
            val icon = ImageView(context)
            icon.setImageResource(getCallToActionImage(action.type))
            icon.setBackgroundResource(getCallToActionBackgroundGray())
            val params = FrameLayout.LayoutParams(size, size)
            // Turns the fraction back into pixels from the video's current bounds and takes off
            // half the icon size, so the icon is centred on its point.
            params.leftMargin = (video.left + action.x * video.width).toInt() - size / 2
            params.topMargin = (video.top + action.y * video.height).toInt() - size / 2
            overlay.addView(icon, params)
        }
    }

    /**
     * The video's size and length, all 0 where the file cannot be read.
     */
    private fun readAttributes(path: String): VideoAttributes {
        val retriever = MediaMetadataRetriever()
        return try {
            // A remote path needs the overload that takes headers; the empty map sends none.
            if (path.startsWith("http")) retriever.setDataSource(path, HashMap()) else retriever.setDataSource(path)
            // Missing or non-numeric metadata reads as 0.
            fun read(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0
            VideoAttributes(read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt(),
                    read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt(),
                    read(MediaMetadataRetriever.METADATA_KEY_DURATION))
        } catch (e: Exception) {
            e.printStackTrace()
            VideoAttributes(0, 0, 0)
        } finally {
            // Released on every path, including the failing one.
            retriever.release()
        }
    }

    /**
     * A call to action on the video: its type (an index of TYPES) at x, y (fractions of the video's
     * width and height), shown from startTime to endTime (ms), with its content (value).
     */
    class CallToAction(val id: Int, interactionType: String, val x: Float, val y: Float, start: Int, end: Int,
                       val interactionId: String, val assetId: String?) {

        /**
         * An unknown type gives -1: typeTextForJson is then null, getTypeText gives R.string.error
         * and getCallToActionImage the website icon.
         */
        val type: Int = TYPES.indexOf(interactionType)
        val typeTextForJson: String? = TYPES.getOrNull(type)
        val startTime: Long = start.toLong()
        val endTime: Long = end.toLong()
        var value: String? = null
        val content: String? get() = value

        /**
         * The length in whole seconds, for TIME_LENGTH in durationText.
         */
        val durationSecondsText: String get() = if (endTime > startTime) ((endTime - startTime) / 1000).toString() else ""

        @StringRes
        val durationText: Int = R.string.seconds

        companion object {
            /**
             * The interaction types of metadata.json, in the order of ActionsAdapter's constants.
             */
            val TYPES = arrayOf("website", "cart", "phone", "email", "facebook", "instagram", "twitter", "linkedin")
            private val TYPE_TEXTS = intArrayOf(R.string.website, R.string.cart, R.string.call, R.string.email,
                    R.string.facebook, R.string.instagram, R.string.twitter, R.string.linkedin)
            /**
             * Shared by every CallToAction and never reset, so ids grow from 1 for as long as the
             * process lives.
             */
            private var counter = 0

            /**
             * A new id on every read.
             */
            val id: Int get() = ++counter

            @StringRes
            fun getTypeText(type: Int): Int = TYPE_TEXTS.getOrElse(type) { R.string.error }
        }
    }

    /**
     * The picked video's size in pixels and length in ms.
     */
    class VideoAttributes(val width: Int, val height: Int, val duration: Long)

    companion object {
        const val PATH = "path"
        private const val ICON_SIZE_DP = 32
        /**
         * In the same order as TYPES, so a type index selects its icon.
         */
        private val IMAGES = intArrayOf(R.drawable.ic_call_to_action_website, R.drawable.ic_call_to_action_cart,
                R.drawable.ic_call_to_action_phone, R.drawable.ic_call_to_action_email, R.drawable.ic_call_to_action_facebook,
                R.drawable.ic_call_to_action_instagram, R.drawable.ic_call_to_action_twitter, R.drawable.ic_call_to_action_linkedin)

        fun newInstance(path: String): ActionsFragment {
            val fragment = ActionsFragment()
            val args = Bundle()
            args.putString(PATH, path)
            fragment.arguments = args
            return fragment
        }

        @DrawableRes
        fun getCallToActionImage(type: Int): Int = IMAGES.getOrElse(type) { IMAGES[0] }

        @DrawableRes
        fun getCallToActionBackgroundGray(): Int = R.drawable.bg_call_to_action_gray
    }
}
