/*
 * Callback that receives the integer position of a selected navigation drawer item.
 */
package com.selrinix.tellygo.interfaces;

public interface NavigationDrawerCallbacks {
    public void onNavigationDrawerItemSelected(int position);
}
