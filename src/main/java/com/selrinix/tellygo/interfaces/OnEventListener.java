/*
 * Callback that receives an integer event code, with or without an untyped payload.
 */
package com.selrinix.tellygo.interfaces;

public interface OnEventListener {
    void onEvent(int what);
    void onEvent(int what, Object object);
}
