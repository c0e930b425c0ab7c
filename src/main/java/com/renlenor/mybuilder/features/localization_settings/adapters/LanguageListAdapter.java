/*
 * Shows languages as checkable rows with one checked row at most, tracked by position; the owner
 * moves the check with setSelected and reads the result with getSelectedLanguage.
 */
package com.renlenor.mybuilder.features.localization_settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import com.renlenor.mybuilder.R;
import com.renlenor.mybuilder.features.localization_settings.Language;

import java.util.List;

/**
 * Rows of language titles; the selected language is checked, at first the one marked selected.
 */
public class LanguageListAdapter extends ArrayAdapter<Language> {

    /**
     * Position of the checked row, -1 when none is; if several languages are marked selected, the
     * last one wins.
     */
    private int mSelected = -1;

    public LanguageListAdapter(Context context, int resource, List<Language> languages) {
        super(context, resource, R.id.language_label, languages);
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getSelected()) mSelected = i;
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The parent inflates or reuses the row and fills the label with toString; the title set
        // below replaces that text.
        View view = super.getView(position, convertView, parent);
        CheckedTextView label = view.findViewById(R.id.language_label);
        label.setText(getItem(position).getTitle());
        label.setChecked(position == mSelected);
        return view;
    }

    public void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    public Language getSelectedLanguage() {
        return getItem(mSelected);
    }
}
