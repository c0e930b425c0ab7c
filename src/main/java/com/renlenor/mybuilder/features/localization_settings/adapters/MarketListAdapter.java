/*
 * Shows markets as checkable rows with their flags, loaded by Picasso. The check is kept by market
 * id rather than by position, so it follows the market wherever it sits, and setSelected redraws
 * every row to move it.
 */
package com.renlenor.mybuilder.features.localization_settings.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.data.remote.markets.Market;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of markets, each with its flag; the selected market is checked.
 */
public class MarketListAdapter extends ArrayAdapter<Market> {

    /**
     * Id of the checked market; null, or an id absent from the list, leaves every row unchecked.
     */
    private String mSelectedMarket;

    public MarketListAdapter(Context context, int resource, List<Market> markets, String preselectedMarket) {
        super(context, resource, R.id.market_name, markets);
        mSelectedMarket = preselectedMarket;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The parent inflates or reuses the row and writes toString into the name view; the name
        // set below replaces that text.
        View view = super.getView(position, convertView, parent);
        Market market = getItem(position);
        CheckedTextView name = view.findViewById(R.id.market_name);
        name.setText(market.getName());
        name.setChecked(market.getId().equals(mSelectedMarket));
        // A market without a flag gets the world flag (a null path only shows the placeholder).
        String flagUrl = TextUtils.isEmpty(market.getFlagUrl()) ? null : market.getFlagUrl();
        // The world flag also stands in when the download fails.
        Picasso.get().load(flagUrl).placeholder(R.drawable.ic_flag_world).error(R.drawable.ic_flag_world)
                .into((ImageView) view.findViewById(R.id.market_flag));
        return view;
    }

    public void setSelected(String marketId) {
        mSelectedMarket = marketId;
        notifyDataSetChanged();
    }
}
