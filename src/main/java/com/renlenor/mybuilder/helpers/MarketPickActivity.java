/*
 * Lets the user pick a market and then a tool language for it, and returns both to the calling
 * fragment. Markets load through LocalizationMarketsPresenter on creation. Tapping one records it
 * in mSelectedMarketHelper and asks the presenter for that market's tool languages.
 * pickToolLanguage opens LanguagePickActivity for a manual choice, whose answer returns through
 * onActivityResult, while autoPickToolLanguage finishes at once with the given language. Either
 * way, finishWithResult returns the MarketHelper and the language id with RESULT_OK.
 */
package com.renlenor.mybuilder.helpers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.base.BaseActivity;
import com.renlenor.mybuilder.base.BaseFragment;
import com.renlenor.mybuilder.data.managers.LocalizationManager;
import com.renlenor.mybuilder.data.managers.ThemeManager;
import com.renlenor.mybuilder.data.remote.markets.Market;
import com.renlenor.mybuilder.features.localization_settings.Language;
import com.renlenor.mybuilder.features.localization_settings.adapters.MarketListAdapter;
import com.renlenor.mybuilder.features.localization_settings.contracts.LocalizationMarketsContract;
import com.renlenor.mybuilder.features.localization_settings.presenters.LocalizationMarketsPresenter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MarketPickActivity extends BaseActivity implements LocalizationMarketsContract.View {

    /**
     * Result extras: EXTRA_MARKET holds a MarketHelper and EXTRA_TOOL_LANGUAGE_ID holds the
     * language id string; STATE_SELECTED_MARKET is used only for the saved instance state.
     */
    public static final String EXTRA_PRESELECT_MARKET = "preselect_market";
    public static final String EXTRA_MARKET = "market";
    public static final String EXTRA_TOOL_LANGUAGE_ID = "tool_language_id";
    private static final String STATE_SELECTED_MARKET = "selected_market";

    @BindView(R.id.market_list)
    ListView mMarketList;
    @BindView(com.renlenor.monat.R.id.main_toolbar)
    Toolbar mToolbar;

    private ProgressDialog mProgressDialog;
    private LocalizationMarketsPresenter mPresenter;
    /**
     * Null until a market is tapped or restored from saved state; pickToolLanguage,
     * autoPickToolLanguage and onActivityResult all read it.
     */
    private MarketHelper mSelectedMarketHelper;
    private String preselectedMarket;
    Unbinder mUnbinder;

    /**
     * The fragment, not its activity, starts the screen, so the result for code 1300 goes to the
     * fragment's onActivityResult.
     */
    public static void startActivityForResult(BaseFragment fragment, String preselectedMarket) {
        Intent intent = new Intent(fragment.getActivity(), MarketPickActivity.class);
        intent.putExtra(EXTRA_PRESELECT_MARKET, preselectedMarket);
        // request code for the market pick result
        fragment.startActivityForResult(intent, 1300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_localization_markets);
        mUnbinder = ButterKnife.bind(this);
        initToolbar();

        preselectedMarket = getIntent().getStringExtra(EXTRA_PRESELECT_MARKET);
        // A market tapped before the screen was recreated still goes with the language result.
        if (savedInstanceState != null)
            mSelectedMarketHelper = savedInstanceState.getParcelable(STATE_SELECTED_MARKET);

        // Markets are requested on every creation, including after recreation, because the list
        // itself is not saved.
        mPresenter = new LocalizationMarketsPresenter(this);
        mPresenter.attachView(this);
        mPresenter.getMarkets();
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(LocalizationManager.translate(getString(R.string.market)));
        mToolbar.setBackgroundColor(Color.parseColor(ThemeManager.HEADER_BACKGROUND()));
        if (mToolbar.getNavigationIcon() != null)
            mToolbar.getNavigationIcon().setColorFilter(Color.parseColor(ThemeManager.ACCENT_COLOR()), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void showMarkets(List<Market> markets) {
        // The existing adapter is refilled in place; the click listener set on first creation
        // keeps reading from the markets list it captured then.
        if (mMarketList.getAdapter() != null) {
            MarketListAdapter adapter = ((MarketListAdapter) mMarketList.getAdapter());
            adapter.clear();
            adapter.addAll(markets);
            adapter.notifyDataSetChanged();
        } else {
            final MarketListAdapter adapter = new MarketListAdapter(MarketPickActivity.this, R.layout.list_item_market, markets, preselectedMarket);
            mMarketList.setAdapter(adapter);
            mMarketList.setOnItemClickListener((adapterView, view1, position, l) -> {
                Market market = markets.get(position);
                // The helper is stored before the presenter call because both language callbacks
                // build the result from it; adapter.setSelected takes the market id, not the row
                // position.
                mSelectedMarketHelper = new MarketHelper(market.getId(), market.getName(), market.getFlagUrl());
                adapter.setSelected(market.getId());
                mPresenter.getToolLanguages(market.getId());
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelable requires MarketHelper to be Parcelable; if no market was tapped, null is
        // saved and later restored as null.
        outState.putParcelable(STATE_SELECTED_MARKET, mSelectedMarketHelper);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) mProgressDialog.dismiss();
        mUnbinder.unbind();
    }

    @Override
    public void pickToolLanguage() {
        // request code for the language pick result, handled in onActivityResult
        startActivityForResult(LanguagePickActivity.createIntent(MarketPickActivity.this, mSelectedMarketHelper.id, null), 1301);
    }

    @Override
    public void autoPickToolLanguage(@NotNull Language toolLanguage) {
        // Only the language id is returned, not the Language object itself.
        finishWithResult(mSelectedMarketHelper, toolLanguage.id);
    }

    private void finishWithResult(MarketHelper market, String toolLanguageId) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MARKET, market);
        intent.putExtra(EXTRA_TOOL_LANGUAGE_ID, toolLanguageId);
        // setResult is called before finish so the result is attached when the activity closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showError() {
        // Uses the same field as showProgress, so an error dialog replaces any loading dialog
        // still showing.
        if (mProgressDialog != null) mProgressDialog.dismiss();

        mProgressDialog = new ProgressDialog(MarketPickActivity.this);
        mProgressDialog.setMessage(LocalizationManager.translate(getString(R.string.error)));
        mProgressDialog.show();
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            // A new dialog is created on every show, after the previous one is dismissed.
            if (mProgressDialog != null) mProgressDialog.dismiss();
            mProgressDialog = new ProgressDialog(MarketPickActivity.this);
            mProgressDialog.setMessage(LocalizationManager.translate(getString(R.string.loading)));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } else {
            // Hiding only dismisses; the field keeps the old dialog, which the next show or error
            // dismisses again before replacing it.
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case 1301:
                // Any other result code, such as RESULT_CANCELED when the user backs out of the
                // language list, leaves this screen open so another market can be picked.
                if (resultCode == RESULT_OK) {
                    // LanguagePickActivity sets RESULT_OK only together with EXTRA_LANGUAGE, so a
                    // RESULT_OK here carries a Language.
                    Language language = data.getParcelableExtra(LanguagePickActivity.EXTRA_LANGUAGE);
                    finishWithResult(mSelectedMarketHelper, language.id);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
