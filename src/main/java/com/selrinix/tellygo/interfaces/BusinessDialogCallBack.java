/*
 * Callback that receives an untyped object after an add, update or delete.
 */
package com.selrinix.tellygo.interfaces;

public interface BusinessDialogCallBack {
    void onUpdateListener(Object object);
    void onDeleteListener(Object object);
    void onAddListener(Object object);
}
