/*
 * Shows a swipeable quick-tip tutorial in a ViewPager, in one of two flavors chosen by a boolean
 * intent extra: four add-tools pages or three Brightool pages, each an AddToolsTutorialFragment.
 * The companion starters either set or omit the extra, and onCreate reads it and builds the pager.
 * A background Observable then auto-advances the pager until the user drags it or the activity is
 * destroyed. The CompositeDisposable is the shared state: it is created in onCreate, disposed by
 * the first drag and disposed again in onDestroy.
 */
package com.renlenor.mybuilder.features.asset_detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseActivity
import com.renlenor.mybuilder.base.BaseFragment
import com.renlenor.mybuilder.data.managers.ThemeManager
import com.renlenor.mybuilder.features.terms_conditions.adapters.PolicyAdapter
import com.renlenor.mybuilder.ui.widgets.AccentedText
import com.viewpagerindicator.CirclePageIndicator

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class AddToolsTutorialActivity : BaseActivity() {
    /**
     * Holds the auto-swipe subscription; lateinit, so it is usable only after onCreate assigns it.
     */
    private lateinit var disposable: CompositeDisposable

    companion object {
        /**
         * Intent key for the Brightool flavor; when it is absent it reads as false, which selects
         * the add-tools pages.
         */
        const val BRIGHTOOL_EXTRA = "brightool_extra"

        @JvmStatic
        fun startAddToolsQuickTip(context: Context) {
            context.startActivity(Intent(context, AddToolsTutorialActivity::class.java))
        }

        @JvmStatic
        fun startBrightoolsQuickTip(context: Context) {
            val intent = Intent(context, AddToolsTutorialActivity::class.java)
            intent.putExtra(BRIGHTOOL_EXTRA, true)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_tools_tutorial)

        // Must be assigned before initPager, whose drag listener disposes it, and before
        // initSwiping adds to it.
        disposable = CompositeDisposable()

        initToolbar()

        val brightoolExtra = intent.getBooleanExtra(BRIGHTOOL_EXTRA, false)
        initPager(brightoolExtra)
        // Tapping the button closes the tutorial with no result set.
        findViewById<AccentedText>(R.id.got_it_button).setOnClickListener { finish() }

        initSwiping()
    }

    // Advances the pager automatically every 2.5 seconds until the user starts dragging
    private fun initSwiping() {
        // Emits 0, 1, 2, 3, one every 2500 ms, so page 0 is re-selected at 2.5 s, the first
        // visible move is to page 1 at 5 s, and the last tick comes at 10 s.
        disposable.add(Observable.create<Int> {
            try {
                for (i in 0..3) {
                    Thread.sleep(2500)
                    it.onNext(i)
                }
                it.onComplete()
            } catch (e: Exception) {
                if (!it.isDisposed) {
                    it.onError(e)
                } else {
                    e.printStackTrace()
                }
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Int>() {
                    override fun onComplete() {}
                    override fun onNext(position: Int) {
                        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(position, true)
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                }))
    }

    /**
     * If a fragment sits in R.id.fragment, back is handed to its BaseFragment.onBackPressed and
     * the default handling is skipped; otherwise the activity's default back behavior runs.
     */
    override fun onBackPressed() {
        supportFragmentManager.findFragmentById(R.id.fragment)?.let {
            (it as BaseFragment).onBackPressed()
        } ?: super.onBackPressed()
    }

    private fun initToolbar() {
        // Tints the existing navigation icon with the theme accent; the ?. call skips tinting when
        // the toolbar has no icon.
        findViewById<Toolbar>(R.id.main_toolbar).navigationIcon?.apply {
            setColorFilter(
                    Color.parseColor(ThemeManager.ACCENT_COLOR()),
                    PorterDuff.Mode.SRC_ATOP)
        }

        setSupportActionBar(findViewById(R.id.main_toolbar))
    }

    private fun initPager(brightools:Boolean = false) {
        val adapter = PolicyAdapter(supportFragmentManager)
        adapter.apply {

            // Builds three Brightool pages or four add-tools pages, and passes the flag through
            // newInstance so each fragment knows which text set to show.
            if (brightools){
                addFragment(AddToolsTutorialFragment.newInstance(AddToolsTutorialFragment.FIRST,true))
                addFragment(AddToolsTutorialFragment.newInstance(AddToolsTutorialFragment.SECOND,true))
                addFragment(AddToolsTutorialFragment.newInstance(AddToolsTutorialFragment.THIRD,true))
            }
            else if (!brightools){
                addFragment(AddToolsTutorialFragment.newInstance(AddToolsTutorialFragment.FIRST))
                addFragment(AddToolsTutorialFragment.newInstance(AddToolsTutorialFragment.SECOND))
                addFragment(AddToolsTutorialFragment.newInstance(AddToolsTutorialFragment.THIRD))
                addFragment(AddToolsTutorialFragment.newInstance(AddToolsTutorialFragment.FOURTH))
            }

        }

        findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        // Sets the limit to the page count, for example 4 in add-tools mode, so no page is
        // destroyed while out of view.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = adapter.count

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager
        .OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // The first drag stops auto-advance for the rest of the activity's life, and a
                // disposed CompositeDisposable also disposes anything added to it later.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    disposable.dispose()
                }
            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int) {
                // no implementation
            }

            override fun onPageSelected(position: Int) {
                // no implementation
            }

        })


        // Bound after the adapter is set so the indicator sees the page count; the dots are filled
        // with the accent color.
        findViewById<CirclePageIndicator>(R.id.indicator).setViewPager(findViewById(R.id.viewpager))
        findViewById<CirclePageIndicator>(R.id.indicator).fillColor = Color.parseColor(ThemeManager.ACCENT_COLOR())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the auto-swipe if it is still running; disposing again after a drag has no further
        // effect.
        disposable.dispose()
    }
}
