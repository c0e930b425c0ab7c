/*
 * Binds a list of string arrays to list rows, inflating the layout resource given at construction
 * and reusing recycled row views. For each row, element 0 fills the type label and element 1 the
 * value, and element 1 is also what the click callbacks receive. Which clicks are wired depends
 * only on the layout resource: the phone layout routes its SMS icon and phone container to the
 * phone listener, and the contact-detail layout routes the whole row to the email listener. Any
 * other layout gets text only. Listeners are set through setters and read at click time.
 */
package com.renlenor.mybuilder.features.contacts.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlenor.monat.R;
import com.renlenor.mybuilder.interfaces.OnEmailClicked;
import com.renlenor.mybuilder.interfaces.OnPhoneClicked;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {

    /**
     * Each array needs at least two entries, because getView reads indexes 0 and 1
     * unconditionally; a shorter array throws when its row is bound.
     */
    private final List<String[]> mData;
    private final int mLayoutRes;

    private OnEmailClicked mListener;
    private OnPhoneClicked mPhoneListener;

    public ContactListAdapter(List<String[]> data, int layoutRes) {
        mData = data;
        this.mLayoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as-is, so every view passed in is assumed to come from the
        // same layout resource.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false);
        }

        String[] item = (String[]) getItem(position);
        ((TextView) convertView.findViewById(R.id.list_item_contact_type)).setText(item[0]);
        ((TextView) convertView.findViewById(R.id.list_item_contact_value)).setText(item[1]);


        // The layout id is fixed for the adapter's lifetime, so every row in one adapter takes the
        // same branch.
        if (mLayoutRes == com.renlenor.mybuilder.R.layout.list_item_detail_phone) {

            // Listeners are re-set on each bind, so a recycled view drops the lambdas that
            // captured the previous row's item.
            convertView.findViewById(com.renlenor.mybuilder.R.id.sms_icon).setOnClickListener(v -> {
                // The null check runs at click time, so setPhoneListener can be called after rows
                // are already drawn.
                if (mPhoneListener != null) {
                    mPhoneListener.onMessageClick(item[1]);
                }
            });

            convertView.findViewById(com.renlenor.mybuilder.R.id.llPhoneContainer).setOnClickListener(v -> {
                if (mPhoneListener != null) {
                    mPhoneListener.onPhoneClick(item[1]);
                }
            });

        } else if (mLayoutRes == com.renlenor.mybuilder.R.layout.list_item_contact_detail) {

            convertView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onEmailClick(item[1]);
                }
            });

        }

        return convertView;
    }

    public void setEmailListener(OnEmailClicked listener) {
        mListener = listener;
    }

    public void setPhoneListener(OnPhoneClicked listener) {
        mPhoneListener = listener;
    }
}
