/*
 * Declares an empty support fragment with no layout or behaviour of its own.
 */
package com.selrinix.tellygo.fragment;

import android.support.v4.app.Fragment;

public class TagYourLocationFragment extends Fragment {

}
