/*
 * Callback that receives untyped results, optionally with an int status, and untyped errors.
 */
package com.selrinix.tellygo.interfaces;

public interface ResultCallBack {
    void onResultListener(Object object);
    void onResultListener(Object object, int status);
    void onErrorListener(Object object);
}
