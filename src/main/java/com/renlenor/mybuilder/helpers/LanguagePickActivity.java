/*
 * Shows the languages the presenter loads for one market and returns the one the user taps as the
 * activity result. onCreate binds the views, styles the toolbar and asks
 * LocalizationMediaPresenter for languages, using the market id and the optional preselected
 * language from the launching intent. The presenter answers through showLanguages or showError. A
 * tap stores the chosen Language under EXTRA_LANGUAGE with RESULT_OK and closes the screen;
 * backing out sets no result.
 */
package com.renlenor.mybuilder.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.base.BaseActivity;
import com.renlenor.mybuilder.data.managers.LocalizationManager;
import com.renlenor.mybuilder.data.managers.ThemeManager;
import com.renlenor.mybuilder.features.localization_settings.Language;
import com.renlenor.mybuilder.features.localization_settings.adapters.LanguageListAdapter;
import com.renlenor.mybuilder.features.localization_settings.contracts.LocalizationMediaContract;
import com.renlenor.mybuilder.features.localization_settings.presenters.LocalizationMediaPresenter;

import java.util.List;

public class LanguagePickActivity extends BaseActivity implements LocalizationMediaContract.View {

    /**
     * Intent extra keys: the first two are read in onCreate, and EXTRA_LANGUAGE carries the
     * parcelable Language back to the caller.
     */
    public static final String EXTRA_MARKET_ID = "market_id";
    public static final String EXTRA_PRESELECT_LANGUAGE = "preselect_language";
    public static final String EXTRA_LANGUAGE = "language";

    @BindView(R.id.language_list)
    ListView mLanguagesList;
    @BindView(com.renlenor.monat.R.id.main_toolbar)
    Toolbar mToolbar;

    private LocalizationMediaPresenter mPresenter;
    private ProgressDialog mProgressDialog;
    Unbinder mUnbinder;

    /**
     * Either string may be null; MarketPickActivity passes null for preselectLanguage, and
     * getStringExtra then yields null in onCreate.
     */
    public static Intent createIntent(Context context, String marketId, String preselectLanguage) {
        Intent intent = new Intent(context, LanguagePickActivity.class);
        intent.putExtra(EXTRA_MARKET_ID, marketId);
        intent.putExtra(EXTRA_PRESELECT_LANGUAGE, preselectLanguage);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_localization_languages);
        // Binding must come before initToolbar, which dereferences mToolbar; the Unbinder is kept
        // so onDestroy can release the views.
        mUnbinder = ButterKnife.bind(this);
        initToolbar();

        String marketId = getIntent().getStringExtra(EXTRA_MARKET_ID);
        String preselectedLanguage = getIntent().getStringExtra(EXTRA_PRESELECT_LANGUAGE);

        mPresenter = new LocalizationMediaPresenter(this);
        mPresenter.attachView(this);
        mPresenter.getLanguages(marketId, preselectedLanguage);
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here rather than null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(LocalizationManager.translate(getString(R.string.media_language)));
        // Color.parseColor throws IllegalArgumentException if the theme string is not a valid
        // color.
        mToolbar.setBackgroundColor(Color.parseColor(ThemeManager.HEADER_BACKGROUND()));
        // SRC_ATOP tints only the icon's drawn pixels with the accent color; the null check skips
        // a toolbar that has no navigation icon.
        if (mToolbar.getNavigationIcon() != null)
            mToolbar.getNavigationIcon().setColorFilter(Color.parseColor(ThemeManager.ACCENT_COLOR()), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void showLanguages(List<Language> languages) {
        final String title_color = ThemeManager.TITLE_TEXT();
        // On later calls the existing adapter is refilled in place, so the click listener and the
        // title color captured when the adapter was first built stay unchanged.
        if (mLanguagesList.getAdapter() != null) {
            LanguageListAdapter adapter = ((LanguageListAdapter) mLanguagesList.getAdapter());
            adapter.clear();
            adapter.addAll(languages);
            adapter.notifyDataSetChanged();
        } else {
            final LanguageListAdapter adapter = new LanguageListAdapter(LanguagePickActivity.this, R.layout.list_item_language, languages) {
                @NonNull
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The base view is reused and only its label is restyled:
                    // TextView.setTextSize(float) takes scaled pixels, so 20 means 20sp, with the
                    // text in the theme's title color.
                    View v = super.getView(position, convertView, parent);

                    ((TextView) v.findViewById(R.id.language_label)).setTextSize(20);
                    ((TextView) v.findViewById(R.id.language_label)).setTextColor(Color.parseColor(title_color));

                    return v;
                }
            };
            mLanguagesList.setAdapter(adapter);
            mLanguagesList.setOnItemClickListener((adapterView, view1, position, l) -> {
                // The tapped position goes to the adapter before updateToolLanguage asks it for
                // the selected language, and finish runs after setResult so the caller receives
                // the result.
                adapter.setSelected(position);
                updateToolLanguage(adapter);
                finish();
            });
        }
    }

    private void updateToolLanguage(LanguageListAdapter adapter) {
        Language language = adapter.getSelectedLanguage();

        Intent extras = new Intent();
        extras.putExtra(EXTRA_LANGUAGE, language);
        setResult(RESULT_OK, extras);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before the bound view fields are cleared.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        mUnbinder.unbind();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showError() {
        // Any earlier dialog is dismissed so only one is on screen; this class dismisses the error
        // dialog again only on the next error or in onDestroy.
        if (mProgressDialog != null) mProgressDialog.dismiss();

        mProgressDialog = new ProgressDialog(LanguagePickActivity.this);
        mProgressDialog.setMessage(LocalizationManager.translate(getString(R.string.error)));
        mProgressDialog.show();
    }
}
