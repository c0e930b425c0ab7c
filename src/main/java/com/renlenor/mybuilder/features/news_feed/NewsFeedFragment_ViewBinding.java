/*
 * Binds the fragment's annotated view fields: the constructor looks up each id in the inflated
 * root and casts it to the field's declared type, and unbind sets every field back to null.
 * NewsFeedFragment keeps the returned Unbinder and calls unbind from onDestroyView, so each
 * inflated view gets one binding and one unbind.
 */
package com.renlenor.mybuilder.features.news_feed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.renlenor.mybuilder.R;

public class NewsFeedFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; this marks the binding as cleared.
   */
  private NewsFeedFragment target;

  @UiThread
  public NewsFeedFragment_ViewBinding(NewsFeedFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has a different type, and names the field in the
    // message.
    target.mNewsFeedToolbar = Utils.findRequiredViewAsType(source, R.id.news_feed_toolbar, "field 'mNewsFeedToolbar'", Toolbar.class);
    target.mNewsFeedRecyclerView = Utils.findRequiredViewAsType(source, R.id.news_feed_recycler_view, "field 'mNewsFeedRecyclerView'", RecyclerView.class);
    // No cast is needed, since the field is declared as a plain View.
    target.mEmptyView = Utils.findRequiredView(source, R.id.news_feed_empty, "field 'mEmptyView'");
    target.mNewsFeedTabLayout = Utils.findRequiredViewAsType(source, R.id.news_feed_tab_layout, "field 'mNewsFeedTabLayout'", TabLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.news_feed_loading, "field 'mLoading'", ProgressBar.class);
    target.mEmptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'mEmptyTitle'", TextView.class);
    target.mEmptySubtitle = Utils.findRequiredViewAsType(source, R.id.empty_subtitle, "field 'mEmptySubtitle'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.news_feed_swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mMediaButton = Utils.findRequiredViewAsType(source, R.id.media_button, "field 'mMediaButton'", TextView.class);
    target.mBaseView = Utils.findRequiredViewAsType(source, R.id.view_base, "field 'mBaseView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsFeedFragment target = this.target;
    // A second unbind on the same binding throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding holds no reference to the fragment after unbinding.
    this.target = null;

    target.mNewsFeedToolbar = null;
    target.mNewsFeedRecyclerView = null;
    target.mEmptyView = null;
    target.mNewsFeedTabLayout = null;
    target.mLoading = null;
    target.mEmptyTitle = null;
    target.mEmptySubtitle = null;
    target.mSwipeRefreshLayout = null;
    target.mMediaButton = null;
    target.mBaseView = null;
  }
}
