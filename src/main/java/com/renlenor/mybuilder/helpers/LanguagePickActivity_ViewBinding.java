/*
 * Fills LanguagePickActivity's two view fields by id when ButterKnife.bind(activity) constructs
 * it. unbind clears them again and is called by the activity from onDestroy.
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

public class LanguagePickActivity_ViewBinding implements Unbinder {
  private LanguagePickActivity target;

  @UiThread
  public LanguagePickActivity_ViewBinding(LanguagePickActivity target) {
    // With no explicit root, views are looked up in the window's decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LanguagePickActivity_ViewBinding(LanguagePickActivity target, View source) {
    this.target = target;

    target.mLanguagesList = Utils.findRequiredViewAsType(source, R.id.language_list, "field 'mLanguagesList'", ListView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, com.renlenor.monat.R.id.main_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LanguagePickActivity target = this.target;
    // A second unbind throws instead of passing silently, because the target was nulled on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLanguagesList = null;
    target.mToolbar = null;
  }
}
