/*
 * Looks up MarketPickActivity's market list and toolbar by id when ButterKnife binds the activity.
 * unbind nulls those fields and is called from the activity's onDestroy.
 */
package com.renlenor.mybuilder.helpers;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renlenor.mybuilder.R;

public class MarketPickActivity_ViewBinding implements Unbinder {
  private MarketPickActivity target;

  @UiThread
  public MarketPickActivity_ViewBinding(MarketPickActivity target) {
    // Lookups use the window's decor view, which holds the layout set in onCreate just before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MarketPickActivity_ViewBinding(MarketPickActivity target, View source) {
    this.target = target;

    target.mMarketList = Utils.findRequiredViewAsType(source, R.id.market_list, "field 'mMarketList'", ListView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, com.renlenor.monat.R.id.main_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketPickActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind reaches the exception above.
    this.target = null;

    target.mMarketList = null;
    target.mToolbar = null;
  }
}
