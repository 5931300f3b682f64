/*
 * Supplies the pages of a swipeable how-to tutorial: the pager asks getCount for the page total
 * and getItem for a new TutorialItemFragment per page, and each fragment is given its page index
 * through its arguments.
 */
package com.selrinix.tellygo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.fragment.TutorialItemFragment;

public class HowToUsePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Only the length of this array is read here, so its eight entries set the page count.
     */
    private int[] resource = {R.mipmap.tallygo_howtouse_inapp_1,
            R.mipmap.tallygo_howtouse_inapp_2,
            R.mipmap.tallygo_howtouse_inapp_3,
            R.mipmap.tallygo_howtouse_inapp_4,
            R.mipmap.tallygo_howtouse_inapp_5,
            R.mipmap.tallygo_howtouse_inapp_6,
            R.mipmap.tallygo_howtouse_inapp_7,
            R.mipmap.tallygo_howtouse_inapp_8};


    public HowToUsePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The page index goes in under the "DATA" key and runs from 0 to 7 for the eight pages.
        args.putInt("DATA", position);

        // create a new fragment instance
        Fragment fragment = new TutorialItemFragment();
        // attach the args bundle to the fragment
        fragment.setArguments(args);
        // return the fragment
        return fragment;
    }

    @Override
    public int getCount() {
        return resource.length;
    }
}
