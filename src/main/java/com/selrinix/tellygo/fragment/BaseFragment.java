/*
 * Base fragment whose helpers set a title view's text and show a badge with the incomplete count
 * stored in shared preferences.
 */
package com.selrinix.tellygo.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selrinix.tellygo.R;

import in.nortavan.utils.NortavanUtils;

public class BaseFragment extends Fragment{

    public void setTitle(TextView titleTV,String titleName){
        titleTV.setText(titleName);
    }

    public void setIncompleteCount(View view) {
        final String count = NortavanUtils.getInstance().getFromSharedPreference(getActivity(),"INCOMPLETE_COUNT");
        final TextView countTV = (TextView) view.findViewById(R.id.countTextView);
        // The badge starts hidden but keeps its layout space. It is shown only when the stored
        // text parses above zero, so "0" or a missing value keeps it hidden, and non-numeric text
        // makes parseInt throw.
        countTV.setVisibility(View.INVISIBLE);
        if(!TextUtils.isEmpty(count)) {
            if(Integer.parseInt(count) > 0) {
                countTV.setVisibility(View.VISIBLE);
                countTV.setText(count);
            }
        }
    }
}
