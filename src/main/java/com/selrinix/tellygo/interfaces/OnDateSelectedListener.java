/*
 * Callback that receives a date as a long, plus an int argument named which.
 */
package com.selrinix.tellygo.interfaces;

public interface OnDateSelectedListener {
    void setDate(long date, int which);
}
