/*
 * Shows a tabbed feed of message items with pull-to-refresh, a loading and empty-state panel, and
 * routes item taps to other screens. onAttach builds two loaders: a main loader that the All and
 * Reminders tabs share by applying different filters, and a social loader. mFeedLoader always
 * points at the active one. onCreateView binds the views, creates the CompositeDisposable, then
 * sets up tabs, list, refresh colours and toolbar. The list setup attaches the unfiltered main
 * loader and loads page 1. Tab changes, refreshes and the initial setup all call loadPage, which
 * runs the active loader's observable off the main thread and restores the empty panel for the
 * current tab when it finishes.
 */
package com.renlenor.mybuilder.features.news_feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.base.BaseFragment;
import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.data.managers.LocalizationManager;
import com.renlenor.mybuilder.data.managers.ThemeManager;
import com.renlenor.mybuilder.features.asset_detail.AssetDetailActivity;
import com.renlenor.mybuilder.features.contacts.ContactDetailActivity;
import com.renlenor.mybuilder.features.news_feed.data.MessageItem;
import com.renlenor.mybuilder.features.samples.SendSampleActivity;
import com.renlenor.mybuilder.interfaces.ItemClickListener;
import com.renlenor.mybuilder.interfaces.OnFragmentInteractionListener;
import com.renlenor.mybuilder.ui.AnimationUtils;
import com.renlenor.mybuilder.utils.ErrorType;
import com.renlenor.mybuilder.utils.SoundUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as its own tab listener, swipe-refresh listener and item-click listener for the main
 * loader's adapter.
 */
public class NewsFeedFragment extends BaseFragment implements TabLayout.OnTabSelectedListener,
    SwipeRefreshLayout.OnRefreshListener, ItemClickListener<MessageItem, View, Integer> {

  private static final String TAG = NewsFeedFragment.class.getSimpleName();
  /**
   * Key is absent when newInstance gets a null user id, so mUserId stays null and the feed-wide
   * layout is used.
   */
  private static final String ARGS_USER_ID = "feed_args_user_id";
  public static final int POSITION_ALL_TAB = 0;
  public static final int POSITION_REMINDERS_TAB = 1;
  /**
   * Exists only when no user id was given, because initTabs adds the third tab only in that case.
   */
  public static final int POSITION_SOCIAL_TAB = 2;

  public NewsFeedFragment() {
    // Required empty public constructor
  }

  @BindView(R.id.news_feed_toolbar) Toolbar mNewsFeedToolbar;
  @BindView(R.id.news_feed_recycler_view) RecyclerView mNewsFeedRecyclerView;
  @BindView(R.id.news_feed_empty) View mEmptyView;
  @BindView(R.id.news_feed_tab_layout) TabLayout mNewsFeedTabLayout;
  @BindView(R.id.news_feed_loading) ProgressBar mLoading;
  @BindView(R.id.empty_title) TextView mEmptyTitle;
  @BindView(R.id.empty_subtitle) TextView mEmptySubtitle;
  @BindView(R.id.news_feed_swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.media_button) TextView mMediaButton;
  @BindView(R.id.view_base) RelativeLayout mBaseView;

  private Unbinder mUnbinder;
  private OnFragmentInteractionListener mListener;
  private String mUserId;
  /**
   * Active loader; set in onAttach, initList and onTabSelected, and read by every load, refresh
   * and empty check.
   */
  private FeedLoader mFeedLoader;
  /**
   * Shared by the All and Reminders tabs, so switching between them keeps the same loader and only
   * changes its filter.
   */
  private NewsFeedLoader mFilterableMainFeedLoader;

  // Load SOCIAL feed items when selecting SOCIAL tab
  private SocialFeedLoader mSocialFeedLoader;
  private PageScrollListener mPageScrollListener;
  private SoundUtil soundUtil;
  private AnimationUtils animationUtils;
  /**
   * One per view: created in onCreateView and disposed in onDestroyView, which cancels loads still
   * running.
   */
  private CompositeDisposable mDisposable;

  /**
   * Use this factory method to create a new instance of this fragment using the provided
   * parameters.
   *
   * @return A new instance of fragment NewsFeedFragment.
   */
  public static NewsFeedFragment newInstance(String userId) {
    NewsFeedFragment fragment = new NewsFeedFragment();
    Bundle args = new Bundle();
    // A null id is left out rather than stored, so getString later returns null for it.
    if (userId != null) {
      args.putString(ARGS_USER_ID, userId);
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_news_feed, container, false);
    // Must run before any view field is used; every init method below touches bound views.
    mUnbinder = ButterKnife.bind(this, view);
    mSwipeRefreshLayout.setOnRefreshListener(this);

    mBaseView.setBackgroundColor(ThemeManager.BACKGROUND_COLOR_ANDROID());
    // Created before initList, because initList calls loadPage, which adds to this container.
    mDisposable = new CompositeDisposable();

    initTabs();
    initList();
    initRefresh();
    initToolbar();

    soundUtil = new SoundUtil(getContext());
    // Tied to the view lifecycle, so the sound helper follows each view creation and destruction
    // rather than the fragment's.
    getViewLifecycleOwner().getLifecycle().addObserver(soundUtil);

    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    }

    // Loaders are built here, before onCreateView, because initList needs the main loader.
    mSocialFeedLoader = new SocialFeedLoader(context);

    if (getArguments() != null) {
      mUserId = getArguments().getString(ARGS_USER_ID);
    }
    mFilterableMainFeedLoader = new NewsFeedLoader(context, mUserId);
    // Only the main loader's adapter reports taps to onItemClicked here.
    mFilterableMainFeedLoader.getAdapter().setListener(this);
    mFeedLoader = mFilterableMainFeedLoader;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mFeedLoader != null) {
      // Re-attaches the active loader to the list and, for the main loader, applies its filter
      // again, for example after returning from FilterFeedActivity.
      mFeedLoader.initList(mNewsFeedRecyclerView);
      if (mFeedLoader instanceof NewsFeedLoader) {
        ((NewsFeedLoader) mFeedLoader).filter();
      }
    } else {
      Log.e(TAG, "onResume: somehow feed loader is null");
    }
    if (AppConfigManager.getInstance().isRefreshNewsFeed()) {
      // The flag is cleared before refreshing, so the forced refresh happens once and later
      // resumes skip it.
      AppConfigManager.getInstance().setRefreshNewsFeed(false);
      onRefresh();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (animationUtils != null) {
      animationUtils.clear();
    }
    if (mDisposable != null) {
      mDisposable.dispose();
    }
    // Nulls the bound view fields, so it comes after the steps above and before any new binding in
    // onCreateView.
    mUnbinder.unbind();
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // Kept to detect whether the tab change actually swapped loaders.
    final FeedLoader lastFeedLoader = mFeedLoader;

    switch (tab.getPosition()) {
      case POSITION_ALL_TAB:
        mFilterableMainFeedLoader.filter(null);
        mFeedLoader = mFilterableMainFeedLoader;
        break;
      case POSITION_SOCIAL_TAB:
        mFeedLoader = mSocialFeedLoader;
        // Plays a pull-to-refresh hint on the fragment's root view; onDestroyView clears the
        // helper held in animationUtils.
        animationUtils = new AnimationUtils(getView());
        animationUtils.animatePullToRefresh(getClass().getSimpleName());
        break;
      case POSITION_REMINDERS_TAB:
        mFilterableMainFeedLoader.filter(MessageItem::isReminder);
        mFeedLoader = mFilterableMainFeedLoader;
        break;
      // An unknown position leaves the active loader as it was.
      default:
        break;
    }

    // Decided before any reload, so the panel reflects what the chosen loader already holds.
    if (mFeedLoader.isEmpty()) {
      selectEmptyButton(tab.getPosition());
      mEmptyView.setVisibility(View.VISIBLE);
    } else {
      mEmptyView.setVisibility(View.GONE);
    }

    // Re-attach the list and load data only when the loader actually changed
    if (!lastFeedLoader.equals(mFeedLoader)) {
      // Example: All to Reminders keeps the same loader, so nothing is re-attached or loaded; All
      // to Social swaps loaders, so the list is re-attached, and page 1 loads only if the social
      // loader has nothing yet.
      mFeedLoader.initList(mNewsFeedRecyclerView);
      if (mFeedLoader.isEmpty()) {
        loadPage(1);
      }
    }
  }

  /**
   * Fills the empty panel's title, subtitle and button for a tab; any other position, such as -1
   * when no tab is selected, leaves the panel unchanged.
   */
  private void selectEmptyButton(int position){
    switch (position) {
      case POSITION_ALL_TAB:
      case POSITION_SOCIAL_TAB:
        // Adds the media icon; the Reminders case removes it, since the same button is reused
        // across tabs.
        initEmpty();
        mMediaButton.setText(LocalizationManager.translate(getString(R.string.tools)));
        mMediaButton.setOnClickListener(
            v -> {
              if (mListener != null) {
                mListener.onMediaButtonClick();
              }
            });
        if (position == POSITION_ALL_TAB) {
          mEmptyTitle.setText(LocalizationManager.translate(getString(R.string.news_no_actions)));
          mEmptySubtitle.setText(LocalizationManager.translate(getString(R.string.news_share)));
        } else {
          mEmptyTitle.setText(LocalizationManager.translate(getString(R.string.news_no_posts)));
          mEmptySubtitle.setText(LocalizationManager.translate(getString(R.string.news_later)));
        }
        break;
      case POSITION_REMINDERS_TAB:
        // Clears the icon that initEmpty may have set for the other tabs.
        mMediaButton.setCompoundDrawablesRelative(null, null, null, null);
        mMediaButton.setText(LocalizationManager.translate(getString(R.string.actions)));
        mMediaButton.setOnClickListener(
            v -> {
              // Selecting the tab goes through onTabSelected, which switches the main loader back
              // to no filter.
              TabLayout.Tab allTab = mNewsFeedTabLayout.getTabAt(POSITION_ALL_TAB);
              if (allTab != null) {
                allTab.select();
              }
            });
        mEmptyTitle.setText(LocalizationManager.translate(getString(R.string.no_reminders)));
        mEmptySubtitle.setText(LocalizationManager.translate(getString(R.string.swipe_right)));
        break;
    }
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
    // no op
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
    // no op
  }

  @Override
  public void onRefresh() {
    // Sound, spinner and reset happen before the load so the list starts from page 1 with a
    // cleared loader.
    soundUtil.playSoundAndVibrate(R.raw.pull);
    mSwipeRefreshLayout.setRefreshing(true);
    // Only the active loader is reset; the other one keeps its items.
    mFeedLoader.reset();
    loadPage(1);
  }

  /**
   * Public entry for loading a page of the active loader; the empty panel shows loading text while
   * the request runs.
   */
  public void loadPage(int page) {

    if (!mFeedLoader.isEmpty()) {
      mEmptyView.setVisibility(View.GONE);
    } else {
      mEmptyView.setVisibility(View.VISIBLE);
    }

    mLoading.setVisibility(View.VISIBLE);
    mMediaButton.setVisibility(View.GONE);
    mEmptyTitle.setText(LocalizationManager.translate(getString(R.string.loading)));
    mEmptySubtitle.setText(
        LocalizationManager.translate(getString(R.string.news_loading_description)));
    // Loading runs on the IO scheduler and results arrive on the main thread, where the views may
    // be touched.
    mDisposable.add(mFeedLoader.loadPageObservable(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableObserver<Boolean>() {
              @Override
              public void onNext(Boolean result) {
                // The spinner is on only for a pull-to-refresh, so the refresh sound plays just
                // for those and not for the initial load or tab loads.
                if (mSwipeRefreshLayout.isRefreshing()) {
                  mSwipeRefreshLayout.setRefreshing(false);
                  soundUtil.playSoundAndVibrate(R.raw.refresh);
                }
                hideProgress();
              }

              @Override
              public void onError(Throwable e) {
                e.printStackTrace();
                showError(ErrorType.newInstance(e));
                hideProgress();
                if (mSwipeRefreshLayout.isRefreshing()) {
                  mSwipeRefreshLayout.setRefreshing(false);
                }
              }

              // UI is updated only in onNext and onError.
              @Override
              public void onComplete() {
              }
            }));
  }

  /**
   * Brings back the tab's own empty text and button, which loadPage replaced with loading text.
   */
  private void hideProgress() {
    mLoading.setVisibility(View.GONE);
    mMediaButton.setVisibility(View.VISIBLE);
    selectEmptyButton(mNewsFeedTabLayout.getSelectedTabPosition());
    if (mFeedLoader.isEmpty()) {
      mEmptyView.setVisibility(View.VISIBLE);
    } else {
      mEmptyView.setVisibility(View.GONE);
    }
  }

  private void initList() {
    // Logs and swallows IndexOutOfBoundsException during layout instead of letting it propagate.
    LinearLayoutManager layoutManager =
        new LinearLayoutManager(getContext()) {
          @Override
          public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
              super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException ioobe) {
              Log.e(TAG, "Meet a IOOBE in RecyclerView", ioobe);
            }
          }
        };
    mNewsFeedRecyclerView.setLayoutManager(layoutManager);
    // Gets this fragment and the layout manager.
    mPageScrollListener = new PageScrollListener(this, layoutManager);
    mNewsFeedRecyclerView.addOnScrollListener(mPageScrollListener);
    // A new view starts on the All tab, so the list shows the unfiltered All/Reminders feed again.
    mFilterableMainFeedLoader.filter(null);
    mFeedLoader = mFilterableMainFeedLoader;
    mFeedLoader.initList(mNewsFeedRecyclerView);
    // First load for a new view; the CompositeDisposable must already exist.
    loadPage(1);
  }

  private void initTabs() {
    String accentColor = ThemeManager.M_ACCENT_COLOR();
    mNewsFeedTabLayout.addTab(
            mNewsFeedTabLayout.newTab().setText(LocalizationManager.translate(getString(R.string.actions))));
    mNewsFeedTabLayout.addTab(
        mNewsFeedTabLayout
            .newTab()
            .setText(LocalizationManager.translate(getString(R.string.news_tab_reminders))));
    // A user-specific feed gets only the All and Reminders tabs.
    if (getArguments().getString(ARGS_USER_ID) == null) {
      mNewsFeedTabLayout.addTab(
          mNewsFeedTabLayout
              .newTab()
              .setText(LocalizationManager.translate(getString(R.string.news_tab_social))));
    }
    // Tab colours are changed only when an accent colour exists.
    if (accentColor != null) {
      // Color.parseColor throws IllegalArgumentException if the theme string is not a colour it
      // understands.
      int tabColor = Color.parseColor(accentColor);
      mNewsFeedTabLayout.setSelectedTabIndicatorColor(tabColor);
      mNewsFeedTabLayout.setTabTextColors(tabColor, tabColor);
    }
    // Registered after the tabs are added: TabLayout selects the first added tab itself, so
    // onTabSelected does not fire for that initial choice and initList sets up the All view
    // instead.
    mNewsFeedTabLayout.addOnTabSelectedListener(this);
    mNewsFeedTabLayout.setBackgroundColor(Color.parseColor(ThemeManager.HEADER_BACKGROUND()));
  }

  private void initRefresh() {
    String accentColor = ThemeManager.M_ACCENT_COLOR();
    // Without an accent colour the spinner keeps its default colours.
    if (accentColor != null) {
      mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(accentColor));
    }
  }

  private void initEmpty() {
    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_bottom_nav_media_selected);
    // Tints the icon white before it is placed at the start of the button.
    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    mMediaButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    mMediaButton.setCompoundDrawablePadding((int) (getResources().getDimension(R.dimen.padding_default_half)));
  }


  private void initToolbar() {
    String title = LocalizationManager.translate(getString(R.string.feed));
    mNewsFeedToolbar.setTitle(title);
    mNewsFeedToolbar.setTitleTextColor(Color.parseColor(ThemeManager.CATEGORY_TEXT()));
    mNewsFeedToolbar.inflateMenu(R.menu.menu_news_feed_fragment);
    Menu menu = mNewsFeedToolbar.getMenu();
    MenuItem menuItem = menu.findItem(R.id.action_filter_done);
    // A feed-wide view shows the filter menu item; a user-specific view hides it and shows a back
    // arrow instead.
    if (mUserId == null) {
      menuItem.setTitle(LocalizationManager.translate(getString(R.string.news_filter)));
    } else {
      menuItem.setVisible(false);
      mNewsFeedToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
      mNewsFeedToolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
    }
    mNewsFeedToolbar.setOnMenuItemClickListener(
        item -> {
          if (item.getItemId() == R.id.action_filter_done) {
            // On return, onResume applies the main loader's filter again.
            startActivity(new Intent(getContext(), FilterFeedActivity.class));
            return true;
          }
          return false;
        });

    mNewsFeedToolbar.setBackgroundColor(Color.parseColor(ThemeManager.HEADER_BACKGROUND()));

    // Every menu icon and the navigation icon share one accent filter; icons that are null are
    // skipped.
    int accentColor = Color.parseColor(ThemeManager.ACCENT_COLOR());
    PorterDuffColorFilter porterDuffColorFilter =
        new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      Drawable drawable = item.getIcon();
      if (drawable != null) {
        drawable.setColorFilter(porterDuffColorFilter);
        item.setIcon(drawable);
      }
    }
    // Null in the feed-wide view, where no navigation icon is set.
    Drawable navigationIcon = mNewsFeedToolbar.getNavigationIcon();
    if (navigationIcon != null) {
      navigationIcon.setColorFilter(porterDuffColorFilter);
    }
  }

  @Override
  public void onItemClicked(MessageItem item, View view, Integer itemAction) {
    // Dispatches on the adapter's action code; codes not listed open nothing.
    switch (itemAction) {
      // Each of the adapter's action codes opens a different screen.
      case NewsFeedAdapter.ACTION_INTERACTIONS:
        // Open the interaction list for this message
        Intent intent = new Intent(getContext(), InteractionListActivity.class);
        intent.putExtra("extra::message", item.getMessage());
        startActivity(intent);
        break;
      case NewsFeedAdapter.ACTION_ASSET:
        // Open asset details by detail id
        String assetId = item.getDetailId();
        if (assetId != null) {
          AssetDetailActivity.openDetailsActivity(getActivity(), assetId, null, 0);
        }
        break;
      case NewsFeedAdapter.ACTION_CONTACT:
        // Open a sample request or the contact's details
        String remoteId = item.getDetailId() == null ? null : (item.getDetailId().split("\\|"))[0];
        if (item.getTrigger() != null && item.getTrigger().contains("request_sample_")){
          Intent sampleIntent = new Intent(getContext(), SendSampleActivity.class);
          // Swaps the prefix, so for example "request_sample_42" becomes "myship_asset_42".
          String sampleTrigger = item.getTrigger().replace("request_sample_", "myship_asset_");
          sampleIntent.putExtra("sample_extra", sampleTrigger);
          sampleIntent.putExtra("detail_contact_id", remoteId);
          startActivity(sampleIntent);
          getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out);
          // Returns early so the slide transition is not replaced by the common one below.
          return;
        } else if (remoteId != null) {
          ContactDetailActivity.openDetailedContactWithRemoteId(getContext(), remoteId);
        }
        break;
      case NewsFeedAdapter.ACTION_ASSET_BY_TRIGGER:
        // Open asset details by trigger
        String trigger = item.getTrigger();
        if (trigger != null) {
          // The trigger string itself is passed as the asset id.
          AssetDetailActivity.openDetailsActivity(getActivity(), trigger, null, 0);
        }
        break;
    }
    // Runs for every action code but a sample request, which keeps its slide transition, even when
    // nothing was opened.
    getActivity().overridePendingTransition(R.anim.activity_transition_in, R.anim.activity_transition_out);
  }
}
